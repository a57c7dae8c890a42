/*
 * Decrypts Base64 text with AES, using a 16-byte key derived from a passphrase through SHA-256.
 * getInstance lazily creates one shared DefReader. Any failure during decryption makes decrypt
 * return null.
 */
package com.solsatra.android.GloftLBPH.GLUtils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DefReader {
    public static DefReader instance;

    // AES key: first 16 hex characters of the SHA-256 digest of the passphrase
    public final byte[] deriveKey(String passphrase)
    {
        StringBuffer data = new StringBuffer();
        try
        {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            sha256.reset();
            sha256.update(passphrase.getBytes("UTF-8"));

            byte[] hash = sha256.digest();
            for(int i = 0; i < hash.length; i++)
            {
                // Adding 0x100 forces three hex digits, and dropping the first one leaves exactly
                // two digits per byte. For example, 0x0a becomes 0x10a, then "10a", then "0a".
                data.append(Integer.toString((hash[i] & 0xff) + 0x100, 16).substring(1));
            }
        }
        catch(Exception e) { }

        String key = data.toString().substring(0,16);
        // The 16 hex characters are ASCII, so they encode to 16 bytes, which is a 128-bit AES key.
        return key.getBytes();
    }

    public static DefReader getInstance()
    {
        if(instance == null)
        {
            instance = new DefReader();
        }
        return instance;
    }

    public String decrypt(String encoded, String passphrase)
    {
        String data = null;
        try
        {
            SecretKeySpec key = new SecretKeySpec(deriveKey(passphrase), "AES");
            // The plain "AES" transformation leaves the mode and padding to the provider's
            // defaults.
            Cipher cipherAES = Cipher.getInstance("AES");
            cipherAES.init(Cipher.DECRYPT_MODE, key);
            // The decrypted bytes are turned into text with the platform default charset.
            data = new String(cipherAES.doFinal(Base64Coder.decode(encoded)));
        }
        catch(Exception e) { }
        return data;
    }
}
