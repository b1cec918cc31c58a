/*
 * Encodes bytes as Base64 text on a single line with Android's encoder.
 */
package com.prilalor.charge.util;

import android.util.Base64;

public class StringUtil {
	
	/* Base64 of the bytes, with no line breaks */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
