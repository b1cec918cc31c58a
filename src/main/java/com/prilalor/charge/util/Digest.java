/*
 * Hashes bytes with MD5 into 32 lowercase hex digits.
 */
package com.prilalor.charge.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digest {
	
	/* MD5 of the bytes in lowercase hex */
	public static String digest(byte[] data) throws NoSuchAlgorithmException {
		byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
		StringBuffer sb = new StringBuffer();
		for (byte b : md5) {
			// Masking maps a negative byte into 0–255, so each byte gives exactly two digits; for
			// example, -1 gives ff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
