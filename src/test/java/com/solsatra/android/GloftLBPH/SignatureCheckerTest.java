/*
 * Checks SignatureChecker.getCertificate, which takes a selector. Selectors 0 to 2 give the
 * uppercase hex MD5, SHA-1 and SHA-256 digests of the first signer's DER certificate; 3 gives its
 * Base64 text, 4 the installing package name, and 5 an empty string. The package info is given two
 * signatures so the test shows that only the first is read. The second test shows that with no
 * install source set, selector 4 returns the text "null".
 */
package com.solsatra.android.GloftLBPH;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignatureCheckerTest {
	/** A self-signed certificate (DER, CN=GloftLBPH test) standing for the signer of the package. */
	static final String CERT = "MIIBhzCCAS2gAwIBAgIUKpPoaidP00zhFypaE67LpHIbgkEwCgYIKoZIzj0EAwIwGTEXMBUGA1UEAwwOR2xvZnRMQlBIIHRlc3QwHhcNMjYxMjE2MDk1MzM2WhcNMzYxMjEzMDk1MzM2WjAZMRcwFQYDVQQDDA5HbG9mdExCUEggdGVzdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABPSzaeUQvvdMtRhrssh2SrEqD4kgd7u8j3rIgRyjojtWE1XUDvBwlGOxXQ8/yjKYpppqLe2TU6G8E3vQ329NLcyjUzBRMB0GA1UdDgQWBBTuaqJVqUN/5Ay8UmdABkVQTe7CHzAfBgNVHSMEGDAWgBTuaqJVqUN/5Ay8UmdABkVQTe7CHzAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0gAMEUCIBeNa7SxsbkhGAjLI8p4rz5pjJpqNin5URdi6FoeZKAlAiEAm3YA3ysXEcozsPHs6DzJrRNvFk515dbyzixA8KKh71Q=";

	/**
	 * Digests data with the named algorithm and prints each byte as two uppercase hex digits.
	 * Format widens a negative byte by adding 256, so every byte takes exactly two characters;
	 * this is the form getCertificate is expected to return.
	 */
	static String hex(String algorithm, byte[] data) throws Exception {
		StringBuilder out = new StringBuilder();
		for (byte b : MessageDigest.getInstance(algorithm).digest(data)) out.append(String.format("%02X", b));
		return out.toString();
	}

	@Test
	public void fingerprintsCertificateAndInstallerOfTheFirstSigner() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		byte[] der = Base64.getDecoder().decode(CERT);
		// The three-byte second signature would give different digests, so the matches below show
		// that the first signer is used.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
				new Signature[] {new Signature(der), new Signature(new byte[] {1, 2, 3})};
		// Setting the install source is what lets selector 4 return a package name.
		shadowOf(context.getPackageManager()).setInstallSourceInfo(context.getPackageName(), "com.android.vending", "com.android.vending");
		assertEquals(hex("MD5", der), SignatureChecker.getCertificate(context, 0));
		assertEquals(hex("SHA1", der), SignatureChecker.getCertificate(context, 1));
		assertEquals(hex("SHA256", der), SignatureChecker.getCertificate(context, 2));
		assertEquals(CERT, SignatureChecker.getCertificate(context, 3));
		assertEquals("com.android.vending", SignatureChecker.getCertificate(context, 4));
		assertEquals("", SignatureChecker.getCertificate(context, 5));
	}

	@Test
	public void unknownInstallerReadsNull() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("null", SignatureChecker.getCertificate(context, 4));
	}
}
