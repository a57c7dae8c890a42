/*
 * Encrypts and decrypts strings with AES in ECB mode and carries the ciphertext as Base64 text,
 * using the static key built once by getValue when the class loads. crypt space-pads the input to
 * a whole number of 16-character blocks, encrypts its default-charset bytes and Base64-encodes the
 * result. decrypt reverses those steps but leaves in place any trailing spaces that crypt added.
 */
package com.solsatra.android2d.iap.wrapper;

import com.solsatra.android2d.iap.billings.google.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESEncrypter
{
 
  public static String key = getValue();
  /**
   * Example: a 20-character text gives mod16 = 16 - 4 = 12, so 12 spaces bring it to 32; an empty
   * or 16-character text gives mod16 = 16, which the range test rejects, so it is returned
   * unchanged.
   */
  public static String PadString(String text)
  {
    // pads the text with spaces up to a multiple of 16 characters
    int mod16 = 16 - (text.length() % 16);
    if(mod16 > 0 && mod16 < 16)
    {
      StringBuffer sb = new StringBuffer(text.length() + mod16);
      sb.insert(0, text);
      for(;mod16 > 0; --mod16)
        sb.append(" ");
      text = sb.toString();
    }
    return text;
  }
  
  static public String crypt(String str)
  {    
    byte[] encrypted = null;
    
    try
    {          
      str = PadString(str);
      
      SecretKeySpec sks = new SecretKeySpec(Base64.decode(key), "ECB");
 
      // The cipher still applies PKCS5 padding, so a text that is already a multiple of 16 bytes
      // gains one more full block of ciphertext.
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, sks);
      encrypted = cipher.doFinal(str.getBytes());
    }
    catch(Exception e)
    {
      
    }

    
    return new String(Base64.encode(encrypted));
  }
  
  static public String decrypt(String str)
  {
    byte[] decrypted = null;
    try
    {
      SecretKeySpec sks = new SecretKeySpec(Base64.decode(key), "ECB");
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, sks);
      decrypted = cipher.doFinal(Base64.decode(str));
    }
    catch(Exception e)
    {}
    
    // The bytes become a String in the platform default charset, the same charset crypt used to
    // encode them.
    return new String(decrypted);
  }
  
  public static String getValue()
  {
    byte[] result = new byte[25];
    // placeholder key material: builds a Base64 key of 16 zero bytes
    byte[] subQ = {
        0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, -4, 0,
        0};        
    int i = 1;

    result[0] = (byte) 'A';
    
    // each byte is the previous one plus a delta
    while(i < 24)
    {
      result[i] = (byte)(result[i-1] + subQ[i]);      
      ++i;
    }
    
    // The loop stops before index 24, so only the first 24 of the 25 bytes form the returned
    // Base64 text.
    return new String(result, 0, 24);
  }

}
