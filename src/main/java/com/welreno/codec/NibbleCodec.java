/*
 * Encodes text by reversing it, writing each char as hex digits, and replacing every two-digit
 * pair with the two uppercase hex digits of its bitwise complement. encode drives the chain:
 * reverse, then toHex, then convertHexPairs, which calls byteToSymbols once per pair. For "AB",
 * the reversed "BA" becomes "4241" and then "BDBE".
 */
package com.welreno.codec;

public final class NibbleCodec {
	
	/**
	 * Indexed in step with bitPatterns, so a nibble's position in bitPatterns picks its symbol
	 * here.
	 */
	private static String[] symbols = { "0", "1", "2", "3", "4", "5", "6",
			"7", "8", "9", "A", "B", "C", "D", "E", "F", "S", "M", "Y" }; 

	private static String[] bitPatterns = { "0000", "0001", "0010", "0011",
			"0100", "0101", "0110", "0111", "1000", "1001", "1010", "1011",
			"1100", "1101", "1110", "1111" }; 

	public static String encode(String str) {
		String reversed = "";
		String[] subStr = new String[str.length()];
		for (int i = 0; i < subStr.length; i++) {
			subStr[i] = str.substring(i, i + 1);
		}
		String[] inverseStr = new String[subStr.length];
		for (int j = 0; j < subStr.length; j++) {
			inverseStr[j] = subStr[subStr.length - 1 - j];
		}
		for (int k = 0; k < inverseStr.length; k++) {
			reversed = reversed + inverseStr[k];
		}

		String hexText = toHex(reversed);
		return convertHexPairs(hexText);
	}

	private static String convertHexPairs(String hex) {

		String hexStr = ""; 

		// Integer division drops a trailing odd digit.
		String[] pairs = new String[hex.length() / 2];

		for (int i = 0; i < hex.length() / 2; i++) {
			pairs[i] = hex.substring(0 + i * 2, 2 + i * 2);
			hexStr = hexStr + byteToSymbols(pairs[i]);
		}
		return hexStr;

	}

	private static String toHex(String s) {

		String charHex = "";
		String hex = "";
		String result = "";
		if (s.equals("")) {
			return "";
		} else {
			for (int i = 0; i < s.length(); i++) {
				int c = s.charAt(i);
				// Digits are not padded, so a char below 0x10 adds one digit and shifts the
				// pairing of everything after it.
				charHex = Integer.toHexString(c);
				hex = hex + charHex;
			}
			result = hex;
		}

		return result;
	}

	private static String byteToSymbols(String hex) {
		int pairValue = Integer.parseInt(hex, 16);
		String binStr = Integer.toBinaryString(pairValue);
		String[] bitChars = binStr.split("");
		String complement = "";
		// toBinaryString omits leading zeros, and each one becomes its complement 1 here; 0x41 is
		// the seven bits 1000001, so one 1 comes first.
		for (int i = 0; i < 8 - binStr.length(); i++) {
			complement = complement + "1";
		}
		// When split yields a leading empty element, the lengths differ and the else branch skips
		// it.
		if (bitChars.length == binStr.length()) {
			for (int j = 0; j < binStr.length(); j++) {
				if (bitChars[j].equals("1")) {
					complement = complement + "0";
				} else {
					complement = complement + "1";
				}
			}
		} else {
			for (int j = 1; j < bitChars.length; j++) {
				if (bitChars[j].equals("1")) {
					complement = complement + "0";
				} else {
					complement = complement + "1";
				}
			}
		}

		String symbolPair = "";
		// For 0x41 the complement is 10111110, so 1011 maps to B here and 1110 to E below.
		for (int k = 0; k < bitPatterns.length; k++) {
			if (bitPatterns[k].equals(complement.substring(0, 4))) {
				symbolPair = symbols[k];
			}
		}

		for (int k = 0; k < bitPatterns.length; k++) {
			if (bitPatterns[k].equals(complement.substring(4, 8))) {
				symbolPair = symbolPair + symbols[k];
			}
		}
		return symbolPair;
	}

}
