/*
 * Adapts the trailing bit complement padder to the Cipher interface, picking unpad or pad by the
 * direction fixed at construction.
 */
package com.zenvatra.crypto;

import com.zenvatra.crypto.padding.tbc.TrailingBitComplementPadder;

/**
 * Removes padding going FORWARD and adds it going BACKWARD.
 */
public class PaddingCipher implements Cipher {
	private final TrailingBitComplementPadder padder;
	private final Direction direction;

	public PaddingCipher(TrailingBitComplementPadder padder, Direction direction) {
		this.padder = padder;
		this.direction = direction;
	}

	/**
	 * FORWARD strips padding, and any other direction pads.
	 */
	public byte[] finish(byte[] data) {
		if (direction == Direction.FORWARD) {
			return padder.unpad(data);
		}
		return padder.pad(data);
	}
}
