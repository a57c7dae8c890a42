/*
 * Decrypts Base64 AES ciphertext through one lazily created shared instance, with a key derived
 * from a passphrase. sha256Key hashes the passphrase as UTF-8 with SHA-256, writes the digest as
 * lowercase hex and keeps the first 16 hex characters, whose bytes form the 128-bit key that
 * decryptAes hands to the cipher.
 */
package com.solsatra.android2d.iap.wrapper;

import com.solsatra.android2d.iap.billings.google.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DefReader {

	public static DefReader instance;

	public final byte[] sha256Key(String frText) {
		StringBuffer strB = new StringBuffer();
		byte[] theTextToDigestAsBytes;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.reset();
			theTextToDigestAsBytes = frText.getBytes("UTF-8");
			md.update(theTextToDigestAsBytes);
			byte[] digest = md.digest();

			// Adding 0x100 forces three hex digits, and the first digit is dropped, so each byte
			// gives exactly two; for example 0x0a becomes 0x10a, then "10a", then "0a".
			for (int i = 0; i < digest.length; i++)
				strB.append(Integer.toString((digest[i] & 0xff) + 0x100, 16)
						.substring(1));
		} catch (Exception e) {
		}

		String sha256Key = strB.toString();
		sha256Key = sha256Key.substring(0, 16);

		return sha256Key.getBytes();
	}

	public static DefReader getInstance() {
		if (instance == null) {
			instance = new DefReader();
		}
		return instance;
	}

	public String decryptAes(String data, String key) {
		String decyptedStr = null;
		try {
			SecretKeySpec sks = new SecretKeySpec(sha256Key(key), "AES");

			// Plain "AES" leaves the mode and padding to the provider's default; any failure
			// leaves the returned string null.
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, sks);
			byte[] decyptedBytes = cipher.doFinal(Base64.decode(data));
			decyptedStr = new String(decyptedBytes);
		} catch (Exception e) {
		}

		return decyptedStr;
	}
}
