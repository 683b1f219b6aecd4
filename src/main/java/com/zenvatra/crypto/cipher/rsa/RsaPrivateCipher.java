/*
 * Binds the shared RSA block cipher to a private key and its modulus.
 */
package com.zenvatra.crypto.cipher.rsa;

import java.security.interfaces.RSAPrivateKey;

public class RsaPrivateCipher extends RsaCipher {
	public RsaPrivateCipher(RSAPrivateKey key, Direction direction) {
		super(key, key.getModulus(), direction);
	}
}
