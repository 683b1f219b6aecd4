/*
 * Makes a fresh RSA key pair of the configured bit size on each call to generate, using the
 * platform's default provider.
 */
package com.zenvatra.crypto.key.rsa;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

public class RSAKeyPairGenerator {
	private final int keySize;

	public RSAKeyPairGenerator(int keySize) {
		this.keySize = keySize;
	}

	public KeyPair generate() {
		try {
			final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			// A size the provider rejects throws from initialize and is not caught here.
			generator.initialize(keySize);
			return generator.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			// every Java platform has RSA
			throw new IllegalStateException(e);
		}
	}
}
