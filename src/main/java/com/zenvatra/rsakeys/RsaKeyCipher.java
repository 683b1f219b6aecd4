/*
 * Makes an RSA key pair, writes both keys to files in the working directory, and transforms byte
 * arrays with those keys. encrypt reads the public key from the classpath and passes data through
 * an RSA public-key cipher and then a trailing-bit-complement padding cipher. decrypt reads the
 * private key from the working directory or else the classpath, and applies the padding stage
 * first and the RSA private-key stage second, the reverse order of encrypt.
 */
package com.zenvatra.rsakeys;

import com.zenvatra.crypto.Cipher;
import com.zenvatra.crypto.PaddingCipher;
import com.zenvatra.crypto.cipher.rsa.RsaPrivateCipher;
import com.zenvatra.crypto.cipher.rsa.RsaPublicCipher;
import com.zenvatra.crypto.key.rsa.RSAKeyPairGenerator;
import com.zenvatra.crypto.key.rsa.RSAKeyPairRawSerialiser;
import com.zenvatra.crypto.padding.tbc.TrailingBitComplementPadder;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public class RsaKeyCipher {
    private static final int KEY_SIZE = 2048;
    private static final int BLOCK_SIZE = 255;
    
    private static final String PUBLIC_KEY_FILE = "owlim.public.key";
    private static final String PRIVATE_KEY_FILE = "owlim.private.key";

	private static final String MAKE_KEY_COMMAND = "MAKE_KEY_PAIR";
	
	/**
	 * Keys are made only for a single argument equal, ignoring case, to MAKE_KEY_PAIR; anything
	 * else prints the usage hint.
	 */
	public static void handleArgs(String[] args) throws IOException {
		if (args.length == 1 && args[0].equalsIgnoreCase(MAKE_KEY_COMMAND)) {
			generateKeyPair();
		} else {
			System.out.println("To make a new key pair pass '"+MAKE_KEY_COMMAND+"' on the command line");
		}
	}

	public static void main(String[] args) throws IOException {
		handleArgs(args);
	}

	public byte[] decrypt(final byte[] data) throws IOException {
	    InputStream keyIn = null;
		// The file in the working directory is tried first; the classpath copy is used only if
		// opening the file throws, and an IOException is raised if neither is found.
		try {
			try {
				keyIn = new FileInputStream(PRIVATE_KEY_FILE);
			} catch (IOException fnf) {
				// fall back to the private key on the classpath
				keyIn = getClass().getClassLoader().getResourceAsStream(PRIVATE_KEY_FILE);
				if (keyIn == null) {
					throw new IOException("Unable to load private key");
				}
			}
			final byte [] keyBytes = StreamUtil.readFully(keyIn);
	        final RSAKeyPairRawSerialiser serialiser = new RSAKeyPairRawSerialiser();
	        PrivateKey privKey = serialiser.decodePrivateKey(keyBytes);
			PaddingCipher unpadding = new PaddingCipher(new TrailingBitComplementPadder(BLOCK_SIZE), Cipher.Direction.FORWARD);
			Cipher rsaCipher = new RsaPrivateCipher((RSAPrivateKey)privKey, Cipher.Direction.FORWARD);
			return rsaCipher.finish(unpadding.finish(data)); 
		} finally {
			closeQuietly(keyIn);
		}
	}

	/**
	 * Swallows any exception, including the NullPointerException raised when decrypt found no key
	 * and keyIn is still null, so the finally block never replaces the exception already thrown.
	 */
	private void closeQuietly(Closeable closeable) {
		try {
			closeable.close();
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Unlike decrypt, the public key is looked up only on the classpath, so keys just written by
	 * generateKeyPair are found here only if the working directory is on the classpath.
	 */
	public byte[] encrypt(final byte[] data) throws IOException {
	 	final InputStream keyIn = getClass().getClassLoader().getResourceAsStream(PUBLIC_KEY_FILE);
	 	if (keyIn == null) {
	 		throw new IOException("Unable to load public key");
	 	}
		try {
			final byte [] pubKeyBytes = StreamUtil.readFully(keyIn);
	        final RSAKeyPairRawSerialiser serialiser = new RSAKeyPairRawSerialiser();
	        PublicKey pubKey = serialiser.decodePublicKey(pubKeyBytes);
			Cipher rsaCipher = new RsaPublicCipher((RSAPublicKey)pubKey, Cipher.Direction.BACKWARD);
			PaddingCipher padding = new PaddingCipher(new TrailingBitComplementPadder(BLOCK_SIZE), Cipher.Direction.BACKWARD);
			return padding.finish(rsaCipher.finish(data));
	
		} finally {
			closeQuietly(keyIn);
		}
	}

	/**
	 * Writes both keys in the serialiser's raw encoding to fixed file names in the working
	 * directory, replacing any files already there.
	 */
	private static void generateKeyPair() throws IOException {
		final KeyPair keyPair = new RSAKeyPairGenerator(KEY_SIZE).generate();
		final RSAPublicKey pub = (RSAPublicKey) keyPair.getPublic(); 
		final RSAPrivateKey priv = (RSAPrivateKey) keyPair.getPrivate();
		final RSAKeyPairRawSerialiser serialiser = new RSAKeyPairRawSerialiser();
		byte []  pubBytes =  serialiser.encodePublicKey(pub);
		byte [] privBytes =  serialiser.encodePrivateKey(priv);
		FileOutputStream pubStream = new FileOutputStream(PUBLIC_KEY_FILE);
		pubStream.write(pubBytes);
		pubStream.close();
		FileOutputStream privStream = new FileOutputStream(PRIVATE_KEY_FILE);
		privStream.write(privBytes);
		privStream.close();
	}

}
