package com.solsatra.android.GloftLBPH.GLUtils;

import java.util.UUID;

/**
 * Makes the vendor device id (HDIDFV): a random UUID, which UtilsWrapper stores once and reuses.
 */
public class Device {
	public static final String HDIDFV_VERSION = "1";

	public static String getHDIDFV() {
		return UUID.randomUUID().toString();
	}

	public static String getHDIDFVVersion() {
		return HDIDFV_VERSION;
	}
}
