package com.solsatra.android2d.iap.billings.google.util;

/** Base64 (standard alphabet, padded) used for CRM keys, signatures and cinfo. */
public class Base64 {

	public static String encode(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}

	public static byte[] decode(byte[] source) {
		return java.util.Base64.getMimeDecoder().decode(source);
	}
}
