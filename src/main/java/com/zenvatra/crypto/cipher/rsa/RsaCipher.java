/*
 * Splits a message into RSA-sized pieces and runs each piece through a JCA RSA cipher with PKCS#1
 * v1.5 padding, joining the results in order. Subclasses only supply the key and its modulus.
 */
package com.zenvatra.crypto.cipher.rsa;

import com.zenvatra.crypto.Cipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;

/**
 * RSA with PKCS#1 v1.5 padding over data of any length: encrypts going BACKWARD and decrypts going
 * FORWARD, one RSA block at a time.
 */
abstract class RsaCipher implements Cipher {
	private static final int PKCS1_OVERHEAD = 11;

	private final Key key;
	private final int modulusBytes;
	private final Direction direction;

	RsaCipher(Key key, BigInteger modulus, Direction direction) {
		this.key = key;
		// Rounds the bit length up to whole bytes, so a 2048-bit modulus gives 256.
		this.modulusBytes = (modulus.bitLength() + 7) / 8;
		this.direction = direction;
	}

	public byte[] finish(byte[] data) throws IOException {
		try {
			final javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
			final int chunkSize;
			if (direction == Direction.FORWARD) {
				rsa.init(javax.crypto.Cipher.DECRYPT_MODE, key);
				chunkSize = modulusBytes;
			} else {
				rsa.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
				// PKCS#1 v1.5 takes 11 bytes of each block, so a 256-byte modulus encrypts 245
				// bytes at a time, while decryption reads whole 256-byte blocks.
				chunkSize = modulusBytes - PKCS1_OVERHEAD;
			}
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Empty input yields empty output, and the last piece may be shorter than chunkSize.
			for (int offset = 0; offset < data.length; offset += chunkSize) {
				out.write(rsa.doFinal(data, offset, Math.min(chunkSize, data.length - offset)));
			}
			return out.toByteArray();
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}
}
