/*
 * Swaps each ASCII digit and letter for a fixed substitute character, and back again, using two
 * lookup tables that are exact inverses of each other. Both methods rebuild their table on every
 * call, work one char at a time, and copy any char with no entry unchanged. Each table value is a
 * single char, so the output always has the same length as the input.
 */
package com.qualavan.sleep.utils;

import java.util.HashMap;

public class SimpleEncryption {
	/**
	 * 加密
	 * @param content
	 * @return String
	 */
	public static String encode(String content) {
		// Digits map to ASCII punctuation and letters map to single non-ASCII chars. No two keys
		// share a value, which is what lets decryption invert the table.
		HashMap<String, String> regex3 = new HashMap<String, String>();
		regex3.put("1", "!");
		regex3.put("2", "@");
		regex3.put("3", "#");
		regex3.put("4", "%");
		regex3.put("5", "^");
		regex3.put("6", "&");
		regex3.put("7", "*");
		regex3.put("8", "(");
		regex3.put("9", ")");
		regex3.put("0", ".");
		regex3.put("A", "\u2244");
		regex3.put("B", "\u2245");
		regex3.put("C", "\u2246");
		regex3.put("D", "\u2247");
		regex3.put("E", "\u2248");
		regex3.put("F", "\u2249");
		regex3.put("G", "\u224a");
		regex3.put("H", "\u224b");
		regex3.put("I", "\u224c");
		regex3.put("J", "\u224d");
		regex3.put("K", "\u224e");
		regex3.put("L", "\u224f");
		regex3.put("M", "\u2250");
		regex3.put("N", "\u2251");
		regex3.put("O", "\u2252");
		regex3.put("P", "\u2253");
		regex3.put("Q", "\u2263");
		regex3.put("R", "\u2262");
		regex3.put("S", "\u2261");
		regex3.put("T", "\u2260");
		regex3.put("U", "\u225f");
		regex3.put("V", "\u225e");
		regex3.put("W", "\u225d");
		regex3.put("X", "\u225c");
		regex3.put("Y", "\u225b");
		regex3.put("Z", "\u225a");
		regex3.put("a", "\u2259");
		regex3.put("b", "\u2258");
		regex3.put("c", "\u2257");
		regex3.put("d", "\u2256");
		regex3.put("e", "\u2255");
		regex3.put("f", "\u2254");
		regex3.put("g", "\u226c");
		regex3.put("h", "\u228c");
		regex3.put("i", "\u228d");
		regex3.put("j", "\u228e");
		regex3.put("k", "\u228f");
		regex3.put("l", "\u2290");
		regex3.put("m", "\u2291");
		regex3.put("n", "\u2292");
		regex3.put("o", "\u2293");
		regex3.put("p", "\u2294");
		regex3.put("q", "\u229e");
		regex3.put("r", "\u214b");
		regex3.put("s", "\u2295");
		regex3.put("t", "\u2296");
		regex3.put("u", "\u2297");
		regex3.put("v", "\u2298");
		regex3.put("w", "\u22a8");
		regex3.put("x", "\u22a7");
		regex3.put("y", "\u22a6");
		regex3.put("z", "\u22a5");
		
		StringBuffer res = new StringBuffer();
		
		// substring(i, i + 1) takes one UTF-16 char, so the two halves of a surrogate pair find no
		// entry and are copied as they are. A null content throws NullPointerException, and an
		// empty one returns an empty string.
		for (int i = 0; i < content.length(); i++) {
			String key = content.substring(i, i + 1);
			String value = regex3.get(key);
			if (value != null) {
				res.append(value);
			} else {
				res.append(key);
			}
		}
		
		return res.toString();
	}
	
	/**
	 * 解密
	 * @param content
	 * @return String
	 */
	public static  String decryption(String content) {
		// Same pairs as in encode with key and value swapped.
		HashMap<String, String> regex2 = new HashMap<String, String>();
		regex2.put("!", "1");		
		regex2.put("@", "2");		
		regex2.put("#", "3");		
		regex2.put("%", "4");		
		regex2.put("^", "5");		
		regex2.put("&", "6");		
		regex2.put("*", "7");		
		regex2.put("(", "8");		
		regex2.put(")", "9");		
		regex2.put(".", "0");
		regex2.put("\u2244", "A");
		regex2.put("\u2245", "B");
		regex2.put("\u2246", "C");
		regex2.put("\u2247", "D");
		regex2.put("\u2248", "E");
		regex2.put("\u2249", "F");
		regex2.put("\u224a", "G");
		regex2.put("\u224b", "H");
		regex2.put("\u224c", "I");
		regex2.put("\u224d", "J");
		regex2.put("\u224e", "K");
		regex2.put("\u224f", "L");
		regex2.put("\u2250", "M");
		regex2.put("\u2251", "N");
		regex2.put("\u2252", "O");
		regex2.put("\u2253", "P");
		regex2.put("\u2263", "Q");
		regex2.put("\u2262", "R");
		regex2.put("\u2261", "S");
		regex2.put("\u2260", "T");
		regex2.put("\u225f", "U");
		regex2.put("\u225e", "V");
		regex2.put("\u225d", "W");
		regex2.put("\u225c", "X");
		regex2.put("\u225b", "Y");
		regex2.put("\u225a", "Z");
		regex2.put("\u2259", "a");
		regex2.put("\u2258", "b");
		regex2.put("\u2257", "c");
		regex2.put("\u2256", "d");
		regex2.put("\u2255", "e");
		regex2.put("\u2254", "f");
		regex2.put("\u226c", "g");
		regex2.put("\u228c", "h");
		regex2.put("\u228d", "i");
		regex2.put("\u228e", "j");
		regex2.put("\u228f", "k");
		regex2.put("\u2290", "l");
		regex2.put("\u2291", "m");
		regex2.put("\u2292", "n");
		regex2.put("\u2293", "o");
		regex2.put("\u2294", "p");
		regex2.put("\u229e", "q");
		regex2.put("\u214b", "r");
		regex2.put("\u2295", "s");
		regex2.put("\u2296", "t");
		regex2.put("\u2297", "u");
		regex2.put("\u2298", "v");
		regex2.put("\u22a8", "w");
		regex2.put("\u22a7", "x");
		regex2.put("\u22a6", "y");
		regex2.put("\u22a5", "z");
		
		StringBuffer buffer = new StringBuffer();
		// Every punctuation key is decoded, including any that were plain text before encoding.
		// For example, "1!" encodes to "!!", which decodes to "11", because an original "!" is
		// indistinguishable from an encoded 1.
		for (int i = 0; i < content.length(); i++) {
			String key = content.substring(i, i + 1);
			String value = regex2.get(key);
			if (value != null) {
				buffer.append(value);
			} else {
				buffer.append(key);
			}
		}
		
		return buffer.toString();
	}
}
