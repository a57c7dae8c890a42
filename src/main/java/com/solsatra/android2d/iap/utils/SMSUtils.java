package com.solsatra.android2d.iap.utils;

/**
 * Bit-string helpers for the binary order SMS: each field is its 6-bit type, an 8-bit length
 * (bytes of the value) and the value's bytes, all written as '0'/'1' characters.
 */
public class SMSUtils {

	public static String generateBinaryString(String type, String value) {
		if (value == null)
			value = "";
		byte[] bytes = value.getBytes();
		StringBuilder sb = new StringBuilder(type);
		sb.append(toBits(bytes.length & 0xFF));
		for (byte b : bytes)
			sb.append(toBits(b & 0xFF));
		return sb.toString();
	}

	private static String toBits(int v) {
		String s = Integer.toBinaryString(v);
		return "00000000".substring(s.length()) + s;
	}

	/** Field type of a device id: "011001" for an IMEI (14-16 digits), "011010" for a UUID-style id, else null. */
	public static String getIMEIType(String id) {
		if (id == null)
			return null;
		if (id.matches("[0-9]{14,16}"))
			return "011001";
		if (id.matches("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}"))
			return "011010";
		return null;
	}

	/** "0100000101000010" -> {0x41, 0x42}; the string length must be a multiple of 8. */
	public static byte[] BinaryStringToByteArray(String bits) {
		byte[] out = new byte[bits.length() / 8];
		for (int i = 0; i < out.length; i++)
			out[i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
		return out;
	}
}
