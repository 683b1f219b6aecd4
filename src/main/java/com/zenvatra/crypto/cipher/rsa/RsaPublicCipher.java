/*
 * Binds the shared RSA block cipher to a public key and its modulus.
 */
package com.zenvatra.crypto.cipher.rsa;

import java.security.interfaces.RSAPublicKey;

public class RsaPublicCipher extends RsaCipher {
	public RsaPublicCipher(RSAPublicKey key, Direction direction) {
		super(key, key.getModulus(), direction);
	}
}
