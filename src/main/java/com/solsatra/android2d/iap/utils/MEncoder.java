/*
 * Encrypts strings with AES/CBC without cipher padding, using an IV and key given as strings;
 * static helpers convert between bytes and hex and space-pad input to the 16-byte block size that
 * NoPadding requires.
 */
package com.solsatra.android2d.iap.utils;

import com.solsatra.android.GloftLBPH.R;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MEncoder
{
  public IvParameterSpec ivSpec;
  public SecretKeySpec keySpec;
  public Cipher cipher;
  /**
   * Resource defaults that the constructor always overwrites.
   */
  public String iv = SUtils.getStringRS(R.string.k_MEncoderIV);
  public String key = SUtils.getStringRS(R.string.k_MEncoderSecretKey);

  public MEncoder(String paramString1, String paramString2)
  {
    this.iv = paramString1;
    this.key = paramString2;
    this.ivSpec = new IvParameterSpec(this.iv.getBytes());

    // The key's byte length must be 16, 24 or 32 and the IV's must be 16, or cipher.init throws in
    // encrypt.
    this.keySpec = new SecretKeySpec(this.key.getBytes(), "AES");
    try
    {
      this.cipher = Cipher.getInstance("AES/CBC/NoPadding");
    }
    catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
    {
    }
    catch (NoSuchPaddingException localNoSuchPaddingException)
    {
    }
  }

  public static String bytesToHex(byte[] paramArrayOfByte)
  {
    if (paramArrayOfByte == null) {
      return null;
    }
    String str = "";
    for (int i = 0; i < paramArrayOfByte.length; i++)
    {
      // Bytes below 16 get a leading zero, so 0x0A gives "0a" and 0xFF gives "ff".
      if ((paramArrayOfByte[i] & 0xFF) < 16) {
        str = new StringBuilder().append(str).append("0").append(Integer.toHexString(paramArrayOfByte[i] & 0xFF)).toString();
      } else {
        str = new StringBuilder().append(str).append(Integer.toHexString(paramArrayOfByte[i] & 0xFF)).toString();
      }
    }
    return str;
  }

  public static byte[] hexToBytes(String paramString)
  {
    if (paramString == null) {
      return null;
    }
    if (paramString.length() < 2) {
      return null;
    }
    // An odd trailing character is ignored; "0aff" gives {10, -1}, since 255 cast to byte is -1.
    byte[] arrayOfByte = new byte[paramString.length() / 2];
    for (int i = 0; i < arrayOfByte.length; i++) {
      arrayOfByte[i] = ((byte)Integer.parseInt(paramString.substring(i * 2, i * 2 + 2), 16));
    }
    return arrayOfByte;
  }

  public static String padString(String paramString)
  {
    // Always adds 1 to 16 spaces: a 5-character string gets 11, and a 16-character one gets a full
    // extra 16.
    int i = 16 - paramString.length() % 16;
    for (int j = 0; j < i; j++) {
      paramString = paramString + " ";
    }
    return paramString;
  }

  public byte[] encrypt(String paramString)
    throws Exception
  {
    if ((paramString == null) || (paramString.length() == 0)) {
      throw new Exception("Empty string");
    }
    try
    {
      // Mode 1 is Cipher.ENCRYPT_MODE; each call reinitialises from the same IV.
      this.cipher.init(1, this.keySpec, this.ivSpec);
      byte[] arrayOfByte = this.cipher.doFinal(padString(paramString).getBytes());
      return arrayOfByte;
    }
    catch (Exception localException)
    {
      throw new Exception("[encrypt] " + localException.getMessage());
    }
  }
}
