/*
 * Rejects null, blank, and the literal text "null" after trimming.
 */
package com.belrenia.mundojuridico.util;

public class StringUtil {

	public static boolean isValid(String value){
		return (value != null && !value.trim().equals("null") && !value.trim().equals(""));
	}
}
