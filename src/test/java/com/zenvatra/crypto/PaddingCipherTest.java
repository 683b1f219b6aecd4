/*
 * Checks both directions of PaddingCipher over a padder with 4-byte blocks.
 */
package com.zenvatra.crypto;

import static org.junit.Assert.assertArrayEquals;

import com.zenvatra.crypto.padding.tbc.TrailingBitComplementPadder;

import org.junit.Test;

public class PaddingCipherTest {
	private final PaddingCipher padding = new PaddingCipher(new TrailingBitComplementPadder(4), Cipher.Direction.BACKWARD);
	private final PaddingCipher unpadding = new PaddingCipher(new TrailingBitComplementPadder(4), Cipher.Direction.FORWARD);

	/**
	 * Checks that padding data gives padded, and that unpadding padded gives data back.
	 */
	private void assertPadding(byte[] data, byte[] padded) {
		assertArrayEquals(padded, padding.finish(data));
		assertArrayEquals(data, unpadding.finish(padded));
	}

	@Test
	public void padsWithTheComplementOfTheLastBitUpToTheNextBlock() {
		// The byte 2 ends in a clear bit, so the padding is 0xFF, while 3 ends in a set bit, so
		// the padding is 0x00.
		assertPadding(new byte[]{1, 2}, new byte[]{1, 2, (byte)0xFF, (byte)0xFF});
		assertPadding(new byte[]{2, 3}, new byte[]{2, 3, 0, 0});
	}

	@Test
	public void addsAWholeBlockWhenTheDataIsAligned() {
		assertPadding(new byte[]{1, 2, 3, 4}, new byte[]{1, 2, 3, 4, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF});
		// Empty data has no last bit, so it is padded with 0xFF.
		assertPadding(new byte[]{}, new byte[]{(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF});
	}
}
