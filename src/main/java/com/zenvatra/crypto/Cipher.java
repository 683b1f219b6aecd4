package com.zenvatra.crypto;

import java.io.IOException;

/**
 * A transformation of a whole message, run in one of two directions.
 */
public interface Cipher {
	enum Direction {
		FORWARD,
		BACKWARD
	}

	byte[] finish(byte[] data) throws IOException;
}
