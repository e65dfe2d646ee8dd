package com.welreno.codec;

public final class NibbleCodec {
	
	private static String[] symbols = { "0", "1", "2", "3", "4", "5", "6",
			"7", "8", "9", "A", "B", "C", "D", "E", "F", "S", "M", "Y" }; 

	private static String[] bitPatterns = { "0000", "0001", "0010", "0011",
			"0100", "0101", "0110", "0111", "1000", "1001", "1010", "1011",
			"1100", "1101", "1110", "1111" }; 

	/**
	 * Reverses the text, hex-encodes each char, then maps every hex pair to its 8-bit complement.
	 * Example: "AB" becomes "BA", hex "4241", then 0xBD and 0xBE, giving "BDBE". Empty input gives
	 * "".
	 */
	public static String encode(String str) {
		String test = "";
		String[] subStr = new String[str.length()];
		for (int i = 0; i < subStr.length; i++) {
			subStr[i] = str.substring(i, i + 1);
		}
		String[] inverseStr = new String[subStr.length];
		for (int j = 0; j < subStr.length; j++) {
			inverseStr[j] = subStr[subStr.length - 1 - j];
		}
		for (int k = 0; k < inverseStr.length; k++) {
			test = test + inverseStr[k];
		}

		String afterStr = toHex(test);
		return convertHexPairs(afterStr);
	}

	private static String convertHexPairs(String hex) {

		String hexStr = ""; 

		String[] hex2 = new String[hex.length() / 2];

		// Pairs are taken from the left; an odd trailing digit is dropped.
		for (int i = 0; i < hex.length() / 2; i++) {
			hex2[i] = hex.substring(0 + i * 2, 2 + i * 2);
			hexStr = hexStr + byteToSymbols(hex2[i]);
		}
		return hexStr;

	}

	private static String toHex(String s) {

		String str = "";
		String str2 = "";
		String str1 = "";
		if (s.equals("")) {
			return "";
		} else {
			for (int i = 0; i < s.length(); i++) {
				int c = s.charAt(i);
				str = Integer.toHexString(c);
				str2 = str2 + str;
			}
			str1 = str2;
		}

		return str1;
	}

	/**
	 * Returns two hex symbols for 0xFF minus the pair's value, e.g. "41" gives "BE".
	 */
	private static String byteToSymbols(String hex) {
		int hex3 = Integer.parseInt(hex, 16);
		String binStr = Integer.toBinaryString(hex3);
		String[] binStr2 = binStr.split("");
		String binStr3 = "";
		// Missing leading zeros are padded as 1s, so the result is always 8 bits.
		for (int i = 0; i < 8 - binStr.length(); i++) {
			binStr3 = binStr3 + "1";
		}
		if (binStr2.length == binStr.length()) {
			for (int j = 0; j < binStr.length(); j++) {
				if (binStr2[j].equals("1")) {
					binStr3 = binStr3 + "0";
				} else {
					binStr3 = binStr3 + "1";
				}
			}
		} else {
			for (int j = 1; j < binStr2.length; j++) {
				if (binStr2[j].equals("1")) {
					binStr3 = binStr3 + "0";
				} else {
					binStr3 = binStr3 + "1";
				}
			}
		}

		String finalBinStrBefore = "";
		for (int k = 0; k < bitPatterns.length; k++) {
			if (bitPatterns[k].equals(binStr3.substring(0, 4))) {
				finalBinStrBefore = symbols[k];
			}
		}

		for (int k = 0; k < bitPatterns.length; k++) {
			if (bitPatterns[k].equals(binStr3.substring(4, 8))) {
				finalBinStrBefore = finalBinStrBefore + symbols[k];
			}
		}
		return finalBinStrBefore;
	}

}
