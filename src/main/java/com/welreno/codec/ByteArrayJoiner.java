/*
 * Joins byte arrays: copyBytes copies a run from one buffer into another at given offsets, and
 * concat packs several arrays end to end into one new array.
 */
package com.welreno.codec;

public final class ByteArrayJoiner {

	public static void copyBytes(byte[] bufSrc, int startSrc, byte[] bufDest,
			int startDest, int length) {
		for (int i = 0; i < length; i++) {
			bufDest[i + startDest] = bufSrc[i + startSrc];
		}
	}


	/**
	 * Sums all lengths first, so inputs of 2 and 3 bytes give a 5-byte result; a null entry
	 * throws.
	 */
	public static byte[] concat(byte[][] bytes) {
		int totalSize = 0;
		for (int i = 0; i < bytes.length; i++) {
			totalSize += bytes[i].length;
		}

		byte[] bytesNew = new byte[totalSize];
		int indexN = 0;

		for (int i = 0; i < bytes.length; i++) {
			for (int j = 0; j < bytes[i].length; j++) {
				bytesNew[indexN++] = bytes[i][j];
			}
		}

		return bytesNew;

	}
}
