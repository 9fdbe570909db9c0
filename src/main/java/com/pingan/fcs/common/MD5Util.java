/*
 * Delegates to Utils.encodeEncrypt with the algorithm name MD5.
 */
package com.pingan.fcs.common;

/**
 * MD5 digests as names of cached files.
 */
public class MD5Util {

	/** The MD5 of text (UTF-8) in lower-case hex. */
	public static String MD5(String text) {
		return Utils.encodeEncrypt(text, "MD5");
	}
}
