/*
 * Helpers for checking server replies and building signed request strings. CheckMD5Hash compares a
 * local MD5 with a value recovered by RSA-decrypting server data using DecryptData.
 * EncodeUrlRFC3986 percent-encodes through EncUrl_GetKeysFromChar, and NounceGenerator makes
 * random 64-character tokens from the same unreserved alphabet.
 */
package com.solsatra.android2d.iap.utils;

import com.solsatra.android2d.iap.billings.google.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class CRMUtils{

  /**
   * Returns false when decryption fails, since DecryptData then gives null and equals(null) is
   * false.
   */
  public static boolean CheckMD5Hash(String sBuffer, String sOriginalHashedPassword, String sEncodedEncryptedData, String sServerPublicKey)
  {
    String myData = SUtils.getMD5String(sBuffer+sOriginalHashedPassword);
    String serverData = DecryptData(sEncodedEncryptedData, sServerPublicKey);
          
    return myData.equals(serverData);
  }


  public static String DecryptData(String encodedData, String encodedPublicK)
  {
    String result=null;
    try
    {
      // The key text is Base64 of an X.509 encoded RSA public key; surrounding whitespace is
      // trimmed first.
      byte[] decodedKey = Base64.decode(encodedPublicK.trim().getBytes("utf-8"));
      X509EncodedKeySpec x509ks = new X509EncodedKeySpec(decodedKey);
      KeyFactory keyFactory = KeyFactory.getInstance("RSA");
      PublicKey publicKey = keyFactory.generatePublic(x509ks);

      byte[] decryProgramByte = Base64.decode(encodedData);
      Cipher cp = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      // Decrypting with the public key recovers data the server produced with its private key,
      // which is how the reply is checked.
      cp.init(Cipher.DECRYPT_MODE, publicKey);

      decryProgramByte = cp.doFinal(decryProgramByte);

      // Bytes are turned into text with the platform default charset.
      result =new String(decryProgramByte);
    }
    catch (Exception e)
    {
      result = null;
    }
    return result;
  }

  /**
   * Splits the low 8 bits of c into two uppercase hex digits: '/' (0x2F) gives '2' and 'F', ' '
   * (0x20) gives '2' and '0'.
   */
  public static char[] EncUrl_GetKeysFromChar(char c)
  {
    char[] x = new char[2];
   
    x[0] = (char)((c & 0xF0) >> 4);
    x[1] = (char)(c & 0x0F);

    if(x[0]>=0 && x[0]<=9)
      x[0]=(char)(x[0] + '0');
    if(10<=x[0] && x[0]<=15)
      x[0]=(char)(x[0] + 'A' -10);
    
    if(x[1]>=0 && x[1]<=9)
      x[1]=(char)(x[1] + '0');
    if(10<=x[1] && x[1]<=15)
      x[1]=(char)(x[1] + 'A' - 10);
    
    return x;
  }

  /**
   * Letters, digits and "-._~" pass through; any other char becomes %XX, so "a b" gives "a%20b"
   * and null gives "".
   */
  public static String EncodeUrlRFC3986(String sValue)
  {
    String sResult = new String();
    String sRFC3986_unreservedSymbols = "-._~";
    char x;

    if (sValue == null)
      return "";

    for(int i=0; i<sValue.length(); i++)
    {
      x = sValue.charAt(i);
      if ((x>='0' && x<='9') || (x>='A' && x<='Z') || (x>='a' && x<='z'))
        sResult = new StringBuilder(sResult).append(x).toString();
      else
      {
        int nPos = sRFC3986_unreservedSymbols.indexOf(x);
        if (nPos != -1)
            sResult = new StringBuilder(sResult).append(x).toString(); //char is an unreserved character
        else
        {
          sResult = sResult + "%";
          char[] keys = EncUrl_GetKeysFromChar(x);
          sResult = new StringBuilder(sResult).append(keys[0]).toString();
          sResult = new StringBuilder(sResult).append(keys[1]).toString();
        }
      }
    }
    return sResult;
  }

  public static String NounceGenerator()
  {
    String string = "";
    final String Nounce_generator_symbols = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-._~";
    final int strSize = 64;

    SecureRandom randomno = new SecureRandom();

    for(int i =0; i < strSize; i++)
    {
      // Bound 66 equals the alphabet length (10 digits, 52 letters, 4 symbols), so every index is
      // valid.
      int rand = randomno.nextInt(66);

      string = new StringBuilder(string).append(Nounce_generator_symbols.charAt(rand)).toString();

    }
    return string;
  }
}
