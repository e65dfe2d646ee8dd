package com.welreno.codec;

public final class ByteArrayJoiner {

	static{
		byte[] dfcs = new byte[23];
		dfcs[1] = 1;
		dfcs[2] = 2;
		dfcs[3] = 3;
		dfcs[4] = 4;
		dfcs[5] = 5;
		dfcs[6] = 6;
		dfcs[7] = 7;
		dfcs[8] = 8;
		dfcs[9] = 9;
		dfcs[17] = 10;
		dfcs[18] = 11;
		dfcs[19] = 12;
		dfcs[20] = 13;
		dfcs[21] = 14;
		dfcs[22] = 15;
		char[] digits = { '0', '1', '2', '3', '4', '5', '6',
				'7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	
	}

	public static void copyBytes(byte[] bufSrc, int startSrc, byte[] bufDest,
			int startDest, int length) {
		for (int i = 0; i < length; i++) {
			bufDest[i + startDest] = bufSrc[i + startSrc];
		}
	}


	/**
	 * Joins the arrays in order into one new array sized to their summed lengths. An empty outer
	 * array gives an empty result; a null element throws.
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
