package com.zallatia.unimag.util;

/**
 * A ring of count buffers of size bytes each; get hands them out in turn, so a buffer is reused
 * after count further calls.
 */
public class ByteArrayPool {
	private final byte[][] buffers;
	private int next = 0;

	public ByteArrayPool(int count, int size) {
		// At least one buffer, so the modulo in get never divides by zero; a count of 0 acts as 1.
		buffers = new byte[Math.max(count, 1)][size];
	}

	public synchronized byte[] get() {
		byte[] b = buffers[next];
		next = (next + 1) % buffers.length;
		return b;
	}
}
