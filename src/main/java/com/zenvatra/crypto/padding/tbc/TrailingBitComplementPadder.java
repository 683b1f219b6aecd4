package com.zenvatra.crypto.padding.tbc;

/**
 * Trailing bit complement padding: the data is extended to the next multiple of the block size,
 * always by at least one byte, with bytes whose bits are the complement of the data's last bit.
 */
public class TrailingBitComplementPadder {
	private final int blockSize;

	public TrailingBitComplementPadder(int blockSize) {
		this.blockSize = blockSize;
	}

	public byte[] pad(byte[] data) {
		final int padLength = blockSize - data.length % blockSize;
		final boolean lastBitSet = data.length > 0 && (data[data.length - 1] & 1) == 1;
		final byte[] padded = new byte[data.length + padLength];
		System.arraycopy(data, 0, padded, 0, data.length);
		for (int i = data.length; i < padded.length; i++) {
			padded[i] = lastBitSet ? (byte)0x00 : (byte)0xFF;
		}
		return padded;
	}

	public byte[] unpad(byte[] data) {
		int length = data.length;
		while (length > 0 && data[length - 1] == data[data.length - 1]) {
			length--;
		}
		final byte[] unpadded = new byte[length];
		System.arraycopy(data, 0, unpadded, 0, length);
		return unpadded;
	}
}
