/*
 * Turns RSA keys into a compact byte form and back. Encoding keeps only the modulus and one
 * exponent, and decoding rebuilds a key from those two numbers through the RSA KeyFactory. Public
 * and private keys share one layout, so the caller must know which kind a byte array holds.
 */
package com.zenvatra.crypto.key.rsa;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Writes a key as its modulus and exponent, each a length followed by its big-endian bytes.
 */
public class RSAKeyPairRawSerialiser {
	public byte[] encodePublicKey(RSAPublicKey key) throws IOException {
		return encode(key.getModulus(), key.getPublicExponent());
	}

	public byte[] encodePrivateKey(RSAPrivateKey key) throws IOException {
		return encode(key.getModulus(), key.getPrivateExponent());
	}

	public PublicKey decodePublicKey(byte[] data) throws IOException {
		final BigInteger[] numbers = decode(data);
		try {
			return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(numbers[0], numbers[1]));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public PrivateKey decodePrivateKey(byte[] data) throws IOException {
		final BigInteger[] numbers = decode(data);
		try {
			return KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(numbers[0], numbers[1]));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private byte[] encode(BigInteger modulus, BigInteger exponent) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		for (BigInteger number : new BigInteger[]{modulus, exponent}) {
			// These are two's-complement bytes, so a 2048-bit modulus takes 257 bytes with a
			// leading zero, and 65537 becomes 01 00 01 with length 3.
			final byte[] numberBytes = number.toByteArray();
			out.writeInt(numberBytes.length);
			out.write(numberBytes);
		}
		// Closing flushes the data stream into the byte buffer before that buffer is read.
		out.close();
		return bytes.toByteArray();
	}

	private BigInteger[] decode(byte[] data) throws IOException {
		final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		final BigInteger[] numbers = new BigInteger[2];
		for (int i = 0; i < numbers.length; i++) {
			// Numbers are read in the order they were written, modulus then exponent. Too little
			// data throws EOFException, and any bytes after the second number are ignored.
			final byte[] numberBytes = new byte[in.readInt()];
			in.readFully(numberBytes);
			numbers[i] = new BigInteger(numberBytes);
		}
		return numbers;
	}
}
