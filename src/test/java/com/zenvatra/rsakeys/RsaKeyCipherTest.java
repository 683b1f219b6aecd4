/*
 * Drives the RSA key tool end to end through its key files in the working directory.
 */
package com.zenvatra.rsakeys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Random;

import org.junit.Test;

public class RsaKeyCipherTest {
	private final File publicKey = new File("owlim.public.key");
	private final File privateKey = new File("owlim.private.key");

	@Test
	public void printsUsageAndMakesNoKeysForOtherInput() throws Exception {
		// Deleting first lets the final check prove that these calls made no files.
		publicKey.delete();
		privateKey.delete();
		final PrintStream stdout = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			RsaKeyCipher.handleArgs(new String[]{});
			// Two arguments are rejected even when the first one is the make-pair command.
			RsaKeyCipher.handleArgs(new String[]{"MAKE_KEY_PAIR", "again"});
		} finally {
			System.setOut(stdout);
		}
		assertTrue(printed.toString().startsWith("To make a new key pair pass 'MAKE_KEY_PAIR'"));
		assertFalse(publicKey.exists() || privateKey.exists());
	}

	@Test
	public void decryptGivesBackWhatEncryptWasGivenWithTheKeysTheToolMade() throws Exception {
		// The lowercase command is expected to be accepted.
		RsaKeyCipher.handleArgs(new String[]{"make_key_pair"});
		assertTrue(publicKey.isFile() && privateKey.isFile());
		// longer than one RSA block
		final byte[] data = new byte[1000];
		// A fixed seed gives the same 1000 bytes on every run.
		new Random(7).nextBytes(data);
		final RsaKeyCipher cipher = new RsaKeyCipher();
		// Uses the key files just written, so this depends on the make-pair call above.
		assertArrayEquals(data, cipher.decrypt(cipher.encrypt(data)));
	}
}
