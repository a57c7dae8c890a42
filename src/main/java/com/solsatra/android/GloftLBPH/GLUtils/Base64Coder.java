package com.solsatra.android.GloftLBPH.GLUtils;

import java.util.Base64;

/** Standard Base64 (RFC 4648); decode skips line breaks and other non-alphabet characters. */
public class Base64Coder {
	public static char[] encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data).toCharArray();
	}

	public static byte[] decode(String text) {
		return Base64.getMimeDecoder().decode(text);
	}
}
