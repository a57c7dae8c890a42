/*
 * Static helpers for an in-app purchase module: product image download and loading, little-endian
 * byte packing, text and number parsing, preferences, hashing, and generating and checking unlock
 * codes found in SMS messages. Almost every Android-facing helper reads appContext, so setContext
 * must run first, and getStringRS and getLocalizedString also cast it to Activity. Images flow
 * from downloadImageItems, which saves each cash and coin item's picture through downloadFile and
 * records imagePath, to LoadImageData, which reads those files back through LoadItemsSetImage.
 * Unlock codes flow from ConvertToASCIIPrime and MergeTokenAndIGPCode into UnlockCodeGenerator,
 * which isValidUnlockCode and parseUnlockCode use when scanning messages.
 */
package com.solsatra.android2d.iap.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import app.log.TextHelper;
import app.config.AppConfig;
import app.iap.crm.ProductCatalog;
import app.iap.crm.ProductDetails;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.wrapper.Image;
import com.solsatra.android2d.iap.wrapper.Utils;

import secure.stream.ProtectedInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SUtils {
	/**
	 * Shared by every helper that touches resources, preferences, files or system services; until
	 * setContext fills it those helpers fail with a NullPointerException, which some of them catch
	 * and turn into a default result.
	 */
	public static Context appContext;
	
	/**
	 * Only these characters are percent-escaped by EncodeChar; every other character passes
	 * through unchanged.
	 */
	public static char[] specialChars = { ' ', '{', '}', ':', '*', ',', '|',
			'\"', '+', '-', '/', '$', '=' };
	/**
	 * The 36-symbol alphabet of unlock codes; index i pairs with charCodes[i] in
	 * ConvertToASCIIPrime, and UnlockCodeGenerator maps its results back through this array, so
	 * every index fed to it must lie in 0..35.
	 */
	public static char[] validChars = { 'A', 'B', 'C', 'D', 'E', 'F', 'G',
			'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
			'U', 'V', 'W', 'X', 'Y', 'Z', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', '0' };
	/**
	 * Parallel to validChars with the same 36 entries, each value in 0..35, so a value taken from
	 * here can index validChars or this table again.
	 */
	public static int[] charCodes = { 34, 8, 35, 25, 17, 20, 14, 21, 31, 10,
			16, 12, 29, 5, 7, 27, 13, 24, 3, 30, 23, 32, 0, 4, 9, 22, 1, 18,
			2, 11, 26, 6, 19, 28, 15, 33 };
	
	/**
	 * For each item of the named category that has no image yet, decodes the file at
	 * item.imagePath; null items and items that already hold an image are skipped, so repeated
	 * calls only fill gaps. Returns false at the first missing file, leaving later items unloaded.
	 */
	public static boolean LoadItemsSetImage(ProductDetails description, String name) throws FileNotFoundException {
		if (description == null) 
			return false;
		
		FileInputStream fis;
		
		int loop = IAPLib.GetItemNumber(name);
		for (int i=0; i<loop; i++) {
			ProductCatalog item = description.getItem(name, i); 
			if(item != null && item.image == null) 
			{
				// readFileToInputStream gives null when the file does not exist, which ends the
				// method with false.
				fis = readFileToInputStream(item.imagePath);
				if (fis != null) {
					try {
						item.image = Image.createImage(fis);
					} finally {
						// Closing in finally releases the file even when createImage throws; that
						// exception still propagates to the caller.
						try { fis.close(); } catch (IOException e) {}
					}
				} else
					return false;
			}
		}

		return true;
	}
	
	/**
	 * Fetches sURL with a GET, writes the body to path/name when path is given, and builds
	 * pc.image from the same bytes. A non-200 response or any exception gives false, and the
	 * connection is disconnected in finally on every path.
	 */
	public static boolean downloadFile(String sURL, String path, String name, ProductCatalog pc) {
		boolean result = true;
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL(sURL).openConnection();
			c.setConnectTimeout(10 * 1000);
			c.setRequestMethod("GET");
			c.setRequestProperty("Connection", "close");
			
			String fullURL = path + "/" + name;
			int downloadSize = 0;
			int remainSize = 0;
			File file = null;
			boolean exists = false;
			// With a null path no file is touched, exists stays false, and only the image is
			// decoded from the stream.
			if (path != null) {
				file = new File(fullURL);
				if (file.exists())
					downloadSize = (int)file.length();
				else
					file.createNewFile();
				
				exists = file.exists();
			}
			
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				result = false;
			} else {
				int totalSize = c.getContentLength();
				// A local file whose length equals Content-Length (for example 5000 and 5000)
				// counts as complete: the body is not read and pc.image is left for
				// LoadItemsSetImage to fill from the file.
				if (totalSize == downloadSize)
					return true;
				
				synchronized (c) {
					InputStream is = c.getInputStream();
					
					// buffer the stream and mark its start so it can be reset after saving
					is = new BufferedInputStream(is, 10240);
					// The mark limit covers the whole body (for example totalSize 50000 gives
					// 50000), so the stream can be rewound after the copy loop for image decoding.
					is.mark(Math.max(totalSize, 10240));
					
					DataInputStream inputStream = null;
					FileOutputStream fos = null;
					try {
					
					if (exists) {
						inputStream = new DataInputStream(is);
						fos = new FileOutputStream(fullURL);			
						
						int curpos = 0;
						// Copies in chunks of at most 131072 bytes; totalSize 300000 gives chunks
						// of 131072, 131072 and 37856. readFully blocks until each chunk is filled
						// and throws EOFException if the body ends early, which the outer catch
						// turns into false.
						while (curpos < totalSize) {
							remainSize = totalSize - curpos;
							
							if (remainSize > 131072)
								remainSize = 131072;
							
							byte[] bufferArray = new byte[remainSize];
							inputStream.readFully(bufferArray);
							fos.write(bufferArray);
							fos.flush();
							curpos += remainSize;
						}
						
						// DataInputStream passes markSupported and reset to the wrapped
						// BufferedInputStream, so this rewinds to the mark and createImage below
						// reads from the first byte again.
						if (inputStream.markSupported()) {
							inputStream.reset();
						}
					}
					// When no file was written the stream is still at its start, so createImage
					// reads it directly.
					pc.image = Image.createImage(is);
					} finally {
					if (fos != null) {
						fos.close();
					}
					if (inputStream != null) {
						inputStream.close();
					}
					is.close();
					}
				}
			}
		} catch (Exception ioe) {
			result = false;
		} finally {
			if (c != null)
				c.disconnect();
		}
		return result;
	}
	
	/**
	 * Ensures the image folder exists, then downloads each cash and coin item's "image" URL to
	 * <folder>/<itemCode>.png and records that path as imagePath whether or not the download
	 * succeeded. Returns false only when there is no shop profile or an exception escapes; single
	 * download failures are ignored.
	 */
	public static boolean downloadImageItems() {
		try {
			// getIAPFolder gives null when external storage is not mounted; downloads then still
			// run but take downloadFile's no-file branch.
			String path = getIAPFolder();
			if (path != null) {
				File imagesDir = new File(path);
				
				if (imagesDir.exists()) {
					// A plain file sitting at the folder's path is removed so mkdirs can create
					// the directory there.
					if (!imagesDir.isDirectory()) {
						imagesDir.delete();
						imagesDir.mkdirs();
					}
				} else {
					imagesDir.mkdirs();
				}
			}
			
			ProductDetails pd = IAPLib.getShopProfile();
			if (pd == null) 
				return false;
			
			String name;
			//Cash items
			name = SUtils.getStringRS(R.string.k_ItemCash);
			int loop = IAPLib.GetItemNumber(name);
			for (int i=0; i<loop; i++) {
				ProductCatalog item = pd.getItem(name, i);
				if (item != null) {
					downloadFile(item.getProperty("image"), path, item.itemCode + ".png", item);
					item.imagePath = path + "/" + item.itemCode + ".png";
				}
			}
			
			//Coin items
			name = SUtils.getStringRS(R.string.k_ItemCoin);
			loop = IAPLib.GetItemNumber(name);
			for (int i=0; i<loop; i++) {
				ProductCatalog item = pd.getItem(name, i);
				if (item != null) {
					downloadFile(item.getProperty("image"), path, item.itemCode + ".png", item);
					item.imagePath = path + "/" + item.itemCode + ".png";
				}
			}			
			
			return true;
		}
		catch (Exception ex) {
		}		
		return false;
	}
	
	/**
	 * Maps each character to charCodes at its validChars index, so 'A' becomes 34, 'B' 8 and '1'
	 * 1; characters outside validChars, such as lowercase letters, leave a 0 in the result.
	 */
	public static int[] ConvertToASCIIPrime(String s) {
		int[] p = new int[s.length()];
		for (int i = 0; i < s.length(); ++i) {
			for (int index = 0; index < validChars.length; index++) {
				if (s.charAt(i) == validChars[index]) {
					p[i] = charCodes[index];
				}
			}
			
		}
		return p;
	}
	
	/**
	 * Escapes as '%' plus the lowercase hex code: ' ' becomes "%20", ':' "%3a" and '{' "%7b".
	 * Characters not in specialChars, such as '&' or '?', are returned unchanged.
	 */
	public static String EncodeChar(char c) {
		for (int i = 0; i < specialChars.length; i++)
		{
			if (specialChars[i] == c) 
				return TextHelper.newBuilderWith("%").append(Integer.toHexString(c)).toString();
		}
		return String.valueOf(c);
	}
	
	/**
	 * Local time in the default time zone, in the same layout that parseServerTime reads by
	 * position; null only if formatting throws.
	 */
	public static String GetCurrentTimeStamp() {
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return dateFormat.format(new Date());
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Runs EncodeChar over every character, so "a b" becomes "a%20b".
	 */
	public static String GetEncodedUrl(String url) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < url.length(); i++) {
			sb.append(EncodeChar(url.charAt(i)));
		}
		return sb.toString();
	}
	
	/**
	 * Returns the first line of the raw resource "serialkey", or "" when the resource is missing,
	 * empty or unreadable; a missing resource makes getIdentifier return 0, openRawResource then
	 * throws, and the catch keeps "".
	 */
	public static String GetSerialKey() {
		String str = "";
		try {
			int resid = getContext().getResources().getIdentifier("serialkey",
					"raw", getContext().getPackageName());

			InputStream in = getContext().getResources().openRawResource(resid);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(
					in, Charset.forName("UTF-8")));

			String aDataRow = myReader.readLine();

			String value = (aDataRow == null) ? "" : aDataRow;

			in.close();
			myReader.close();
			str = value;
		} catch (Exception e) {
		}
		return str;
	}
	
	/**
	 * Uses the package versionName, falling back to "100" when it is null, empty or the lookup
	 * throws.
	 */
	public static String GetVersionNumber() {
		String version = "100";

		try {
			PackageInfo pInfo = getContext().getPackageManager()
					.getPackageInfo(getContext().getPackageName(), 0);
			String tempVersion = pInfo.versionName;
			if (tempVersion != null && !tempVersion.equals("")) {
				version = tempVersion;
			}
		} catch (Exception e) {
		}
		return version;
	}
	
	/**
	 * True only when the first line of raw resource "iapswitch" is exactly "1"; a missing
	 * resource, an empty file or "1 " with a trailing space all give false.
	 */
	public static boolean IsActivated() {
		String iapswitch = "0";
		try {
			int resid = getContext().getResources().getIdentifier("iapswitch",
					"raw", getContext().getPackageName());

			InputStream in = getContext().getResources().openRawResource(resid);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(
					in, Charset.forName("UTF-8")));

			String aDataRow = myReader.readLine();
			String value = (aDataRow == null) ? "0" : aDataRow;

			in.close();
			myReader.close();
			iapswitch = value;
		} catch (Exception e) {
		}

		if (iapswitch.equals("1"))
			return true;
		return false;
	}
	
	/**
	 * Starts from k_ExtraKey1 for position 1 or k_ExtraKey2 for position 2. Each keyBase
	 * character's index in k_ValidChar, taken modulo the current key length, picks a key character
	 * whose every occurrence is replaced by it, so later steps see the changed key. The key and
	 * keyBase are then joined with concatPair, key first for position 1 and keyBase first for
	 * position 2. Any other position leaves an empty key, and the modulo by zero throws unless
	 * keyBase is empty; a keyBase character missing from k_ValidChar gives index -1 and charAt
	 * throws.
	 */
	public static String KeyGenerator(String keyBase, int position) {
		String validChar = getStringRS(R.string.k_ValidChar);
		String keyExtra = position == 1 ? getStringRS(R.string.k_ExtraKey1) : "";
		keyExtra        = position == 2 ? getStringRS(R.string.k_ExtraKey2) : keyExtra;

		for (int i = 0; i < keyBase.length(); i++) {
			char cc = keyBase.charAt(i);
			int position2 = validChar.indexOf(cc)%keyExtra.length();
			char c = keyExtra.charAt(position2);
			keyExtra = keyExtra.replace(c, cc);
		}

		keyExtra = position == 1 ? TextHelper.concatPair(keyExtra, keyBase) : keyExtra;
		keyExtra = position == 2 ? TextHelper.concatPair(keyBase, keyExtra) : keyExtra;

		return keyExtra;
	}
	
	/**
	 * Loads cash images, then coin images, from the files saved by downloadImageItems. A cash
	 * failure skips the coin pass; a missing profile, a missing file or any exception, including
	 * FileNotFoundException, gives false.
	 */
	public static boolean LoadImageData() {
		try {
			ProductDetails description = IAPLib.getShopProfile();
			if (description == null) 
				return false;
			
			if (!LoadItemsSetImage(description, getStringRS(R.string.k_ItemCash)))
				return false;
			
			if (!LoadItemsSetImage(description, getStringRS(R.string.k_ItemCoin)))
				return false;
			
			return true;
		}
		catch (Exception ex) {
		}
		return false;
	}
	
	public static void Mem_ArrayCopy(Object a1, int offset1, Object a2, int offset2, int len) {
		System.arraycopy(a1, offset1, a2, offset2, len);
	}
	
	public static void Mem_FillArray(int[] array, int num) {
		Mem_FillArray(array, num, array.length);
	}
	
	/**
	 * Fills the first length entries by doubling the filled prefix: for length 5 it sets [0],
	 * copies 1 entry to [1], 2 entries to [2..3], then 1 entry to [4], so copies grow with log2 of
	 * length. A length of 0 or less leaves the array untouched.
	 */
	public static void Mem_FillArray(int[] array, int num, int length) {
		if (length > 0)
			array[0] = num;
		
		for (int l = 1; l < length; l += l) {
			int len = length - l > l ? l  : length - l;
			Mem_ArrayCopy(array, 0, array, l, len);
		}
	}
	
	/**
	 * Returns the position just past the copied bytes so consecutive reads can be chained; data
	 * must hold array.length bytes from position.
	 */
	public static int Mem_GetArray(byte[] data, int position, byte[] array) {
		Mem_ArrayCopy(data, position, array, 0, array.length);
		return position + array.length;
	}
	
	public static byte Mem_GetByte(byte[] array, int offset) {
		return array[offset];
	}
	
	/**
	 * Little-endian: the byte at offset is least significant, so {0x01, 0x02, 0x00, 0x00} reads as
	 * 513; without the mask a byte such as 0xFF would sign-extend to -1 and set every higher bit.
	 */
	public static int Mem_GetInt(byte[] array, int offset) {
		// Mask all the bits in the array
		int mask = 0xFF;
		int num = array[offset++] & mask;
		num |= (array[offset++] & mask) << 8;
		num |= (array[offset++] & mask) << 16;
		num |= (array[offset++] & mask) << 24;
		return num;
	}
	
	/**
	 * The mask is a long so the shifts by 32 and more act on a 64-bit value; with an int operand
	 * Java would take the shift distance modulo 32.
	 */
	public static long Mem_GetLong(byte[] array, int offset) {
		// Mask all the bits in the array
		long mask = 0xFF;
		long num = array[offset++] & mask;
		num |= (array[offset++] & mask) << 8;
		num |= (array[offset++] & mask) << 16;
		num |= (array[offset++] & mask) << 24;
		num |= (array[offset++] & mask) << 32;
		num |= (array[offset++] & mask) << 40;
		num |= (array[offset++] & mask) << 48;
		num |= (array[offset++] & mask) << 56;
		return num;
	}
	
	/**
	 * Two little-endian bytes narrowed to short, so {0xFF, 0xFF} gives -1.
	 */
	public static short Mem_GetShort(byte[] array, int offset) {
		short num;
		// Mask all the bits in the array
		int mask = 0xFF;
		num = (short) (array[offset++] & mask);
		num |= (array[offset++] & mask) << 8;
		return num;
	}
	
	/**
	 * Inverse of Mem_GetArray: copies all of array into data at position and returns the position
	 * after it.
	 */
	public static int Mem_SetArray(byte[] data, int position, byte[] array) {
		Mem_ArrayCopy(array, 0, data, position, array.length);
		return position + array.length;
	}
	
	/**
	 * Returns offset + 1 so writes can be chained like the other setters.
	 */
	public static int Mem_SetByte(byte[] array, int offset, byte mem) {
		array[offset++] = mem;
		return offset;
	}
	
	/**
	 * Little-endian inverse of Mem_GetInt; 513 is written as 01 02 00 00 and the return value is
	 * offset + 4.
	 */
	public static int Mem_SetInt(byte[] array, int offset, int mem) {
		array[offset++] =  (byte) (mem & 0xFF);
		array[offset++] =  (byte) ((mem >>> 8) & 0xFF);
		array[offset++] =  (byte) ((mem >>> 16) & 0xFF);
		array[offset++] =  (byte) ((mem >>> 24) & 0xFF);
		return offset;
	}
	
	/**
	 * Little-endian inverse of Mem_GetLong; returns offset + 8.
	 */
	public static int Mem_SetLong(byte[] array, int offset, long mem) {
		array[offset++] =  (byte) (mem & 0xFF);
		array[offset++] =  (byte) ((mem >>> 8) & 0xFF);
		array[offset++] =  (byte) ((mem >>> 16) & 0xFF);
		array[offset++] =  (byte) ((mem >>> 24) & 0xFF);
		array[offset++] =  (byte) ((mem >>> 32) & 0xFF);
		array[offset++] =  (byte) ((mem >>> 40) & 0xFF);
		array[offset++] =  (byte) ((mem >>> 48) & 0xFF);
		array[offset++] =  (byte) ((mem >>> 56) & 0xFF);
		return offset;
	}
	
	/**
	 * Little-endian inverse of Mem_GetShort; returns offset + 2.
	 */
	public static int Mem_SetShort(byte[] array, int offset, short mem) {
		array[offset++] =  (byte) (mem & 0xFF);
		array[offset++] =  (byte) ((mem >>> 8) & 0xFF);
		return offset;
	}

	/**
	 * Adds array2[i % 4] to each array1 entry modulo 36, for example 34 + 5 = 39, giving 3, so
	 * non-negative inputs stay in 0..35. The result has array1's length, and array2 needs at least
	 * 4 entries once array1 has 4 or more.
	 */
	public static int[] MergeTokenAndIGPCode(int[] array1, int[] array2) {
		int len = array1.length;
		int[] array3 = new int[len];
		for (int i = 0; i < len; i++) {
			array3[i] = array2[i % 4] + array1[i];
			array3[i] = array3[i] % 36;
		}

		return array3;
	}
	
	/**
	 * Parses the error code, taking its absolute value when the text contains '-', appends that
	 * number to a builder seeded with prefix (or with "-" and prefix), and parses the joined text.
	 * An unparseable errorCode contributes -1, and joined text that does not parse also yields -1.
	 */
	public static int MixIAPErrorCode(String prefix, String errorCode) {
		StringBuilder ecFormat;
		int ec;

		if (errorCode != null && errorCode.indexOf("-") != -1) {
			ecFormat = TextHelper.newBuilderWithPair("-", prefix);
			ec = Math.abs(parseIntNumber(errorCode));
		} else {
			ecFormat = TextHelper.newBuilderWith(prefix);
			ec = parseIntNumber(errorCode);
		}


		ecFormat.append(String.valueOf(ec));

		return parseIntNumber(ecFormat.toString());
	}
	
	/**
	 * Reads the whole file with one read call and decodes it with the platform default charset;
	 * any failure gives null.
	 */
	public static String ReadFile(String filename) {
		String dataRow = null;

		try {
			File f = new File(filename);
			byte[] fileData = new byte[(int)f.length()];
			
			FileInputStream fis = new FileInputStream(f);
			fis.read(fileData);
			fis.close();
			
			dataRow = new String(fileData);
		} catch (Exception e) {
		}
		return dataRow;
	}

	/**
	 * Lowercase hex of the UTF-8 SHA-256 digest, 64 characters; adding 0x100 before formatting
	 * keeps a leading zero, since byte 0x0a becomes "10a" and then "0a". Returns "" if hashing
	 * throws.
	 */
	public static String SHA256(String text) {
		StringBuffer result = new StringBuffer();
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA-256");

			md.reset();
			byte[] buffer = text.getBytes("UTF-8");
			md.update(buffer);
			byte[] digest = md.digest();

			for (int i = 0; i < digest.length; i++) {
				result.append(Integer.toString((digest[i] & 0xff) + 0x100, 16)
						.substring(1));
			}
		} catch (Exception e) {
		}
		return result.toString();
	}
	
	/**
	 * Replaces placeholders "%s0", "%s1" and so on with the matching value: "Buy %s0 for %s1" with
	 * {"gems", "2"} gives "Buy gems for 2". A null array returns the original text.
	 */
	public static String StringFormat(String original, String[] value) {
		String res = original;
		if (value == null)
			return res;
		
		for (int i=0; i<value.length; i++)
			res = res.replace("%s"+i, value[i]);

		return res;
	}
	
	/**
	 * Builds five characters from 0-9 and A-Z using SecureRandom, each value reduced modulo 36 to
	 * index the alphabet.
	 */
	public static String TokenGenerator() {
		Random rand = new SecureRandom();
		int tokenLength = 5;
		String token = "";
		for (int index = 0; index < tokenLength; index++) {
			int value = rand.nextInt();
			value = Math.abs(value);
			value = value % 36;
			String s = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
			token = TextHelper.newBuilderWith(token).append(s.charAt(value)).toString();
		}
		return token;
	}

	/**
	 * Converts the demo code and the token through ConvertToASCIIPrime and merges them. The first
	 * output is charCodes of the first merged value; each later output XORs the previous output
	 * with the merged value at that index, reduces it modulo 36, maps it through charCodes, then
	 * repeats that step with merged values 1 to n-1. The result is deterministic for a given token
	 * and demo code, which isValidUnlockCode relies on; the token must not be empty.
	 */
	public static String UnlockCodeGenerator(String tokenValue) {
		int[] iGPCode = ConvertToASCIIPrime(IAPLib.getDemoCode());
		int[] token = ConvertToASCIIPrime(tokenValue);
		int[] mixToken1 = MergeTokenAndIGPCode(token, iGPCode);
		int[] mixToken2 = new int[token.length];
		
		mixToken2[0] = charCodes[mixToken1[0]];
		for (int index = 1; index < mixToken1.length; index++) {
			// XOR of two values in 0..35 can reach 63, so the modulo keeps the charCodes index in
			// range.
			int tmp = mixToken2[index - 1] ^ mixToken1[index];
			tmp = tmp % 36;
			tmp = charCodes[tmp];
			for (int j = 1; j < mixToken1.length; ++j) {
				tmp = tmp ^ mixToken1[j];
				tmp = tmp % 36;
				tmp = charCodes[tmp];
			}
			mixToken2[index] = tmp;
		}
		String resultTokens = "";
		for (int index = 0; index < mixToken2.length; index++) {
			resultTokens = TextHelper.newBuilderWith(resultTokens).append(validChars[mixToken2[index]]).toString();
		}
	
		
		return resultTokens;
	}
	
	/**
	 * Creates missing parent folders and the file first, ignoring failures there, since opening
	 * the stream reports any real problem. Writes data with the platform default charset,
	 * replacing earlier content, and returns false if writing throws.
	 */
	public static boolean WriteFile(String filename, String data) {
		boolean ret = true;
		try {
			File f = new File(filename);
			if (!f.exists()) {
				new File(f.getParent()).mkdirs();
				f.createNewFile();
			}
		} catch (Exception e) {
		}
		FileOutputStream fOut = null;
		
		try {
			fOut = new FileOutputStream(filename);
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
			myOutWriter.append(data);
			myOutWriter.flush();
			myOutWriter.close();
			fOut.close();
		} catch (Exception e) {
			ret = false;
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException ioe) {
				}
			}
		}
	
		return ret;
	}
	
	/**
	 * startTimeStamp is server text converted by parseServerTime to milliseconds, while
	 * stopTimeStamp must already be digits in milliseconds. Returns start minus stop when both are
	 * positive; otherwise, or when parsing throws, returns -2000.
	 */
	public static long computeCountDownTime(String startTimeStamp,
			String stopTimeStamp) {
		long duration = -2000;

		try {
			startTimeStamp = String.valueOf(parseServerTime(startTimeStamp));
			long startTime = Long.parseLong(startTimeStamp);
			long stopTime = Long.parseLong(stopTimeStamp);

			if (startTime > 0 && stopTime > 0)
				duration = startTime - stopTime;
		} catch (Exception e) {
		}
		return duration;
	}
	
	/**
	 * Joins lines with their terminators dropped, so "a\nb" gives "ab"; closing the reader also
	 * closes is. Returns "" on error.
	 */
	public static String convertInputStreamToString(InputStream is) {
		try {
			StringBuilder sb = new StringBuilder();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(is));
			String dataRow;
			do {
				dataRow = bufferedReader.readLine();
				if (dataRow == null)
					break;

				sb.append(dataRow);
			} while (true);

			bufferedReader.close();

			return sb.toString();
		} catch (Exception e) {
		}
		return "";
	}
	
	/**
	 * Puts the separator after every number, including the last: {1, 2} with "," gives "1,2,".
	 */
	public static String convertIntArrayToString(int[] a, String separator) {
		String result = "";
		for (int i = 0; i < a.length; i++) {
			result = TextHelper.newBuilderWith(result).append(a[i]).append(separator).toString();
		}

		return result;
	}
	
	public static Context getContext() {
		return appContext;
	}
	
	/**
	 * SIM country first, device country when the SIM value is null or empty.
	 */
	public static String getCountryId() {
		String simCountry = Utils.getSimCountry();
		if (TextUtils.isEmpty(simCountry))
			simCountry = Utils.getDeviceCountry();

		return simCountry;
	}
	
	/**
	 * Symbol for an ISO 4217 code in the default locale; an unknown or null code returns the input
	 * unchanged.
	 */
	public static String getCurrencySymbol(String currencyCode) {
		String result = currencyCode;
		try {
			Currency curr = Currency.getInstance(currencyCode);
			result = curr.getSymbol();
		} catch (Exception ex) {
		}

		return result;
	}
	
	/**
	 * The folder-name resource is appended to the external files path as text, with no separator
	 * added; returns null when external storage is not mounted.
	 */
	public static String getIAPFolder() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String folderPath = getContext().getExternalFilesDir(null) + getStringRS(R.string.k_IAPImageFolderName);
			return folderPath;
		}
		
		return null;
	}
	
	/**
	 * Joins the language and the country with "_"; the SIM country is skipped while airplane mode
	 * is on, and the device country fills in when it is skipped or empty.
	 */
	public static String getIAPRegion() {
		String simCountry = null;
		if (!Utils.isAirplaneModeOn()){
			simCountry = Utils.getSimCountry();
		}
		
		if (TextUtils.isEmpty(simCountry))
			simCountry = Utils.getDeviceCountry();

		return TextHelper.concatThree(IAPLib.getLanguage(), "_", simCountry);
	}
	
	public static String getJADProperty(String name) {
		String value = Utils.getAppProperty(getContext(), name);
		if (value != null)
			return value;
		else {
			// not set: callers test for null (no demo code -> -15, no GGI -> "0")
			return null;
		}
	}

	/**
	 * Returns null when obj is not a JSON object or lacks key; getString turns a non-string value
	 * such as a number into text.
	 */
	public static String getJSONValue(String obj, String key) {
		String value;
		try {
			JSONObject json_obj = new JSONObject(obj);
			value = json_obj.getString(key);
		} catch (JSONException ex) {
			value = null;
		}
		return value;
	}
	
	public static String getLocalizedString(final int resource)
	{
		return getLocalizedString(resource, IAPLib.getLanguage());
	}
	
	/**
	 * Switches the process default Locale and the resources configuration to language, reads the
	 * string, then restores both. Between the two updateConfiguration calls every resource lookup
	 * in the app sees the temporary locale, so this should stay on one thread.
	 */
	public static String getLocalizedString(final int resource, String language)
	{
		language = language.toLowerCase();
		
		Locale defaultLocale = Locale.getDefault();
		
		Locale appLocale = new Locale(language);
		Locale.setDefault(appLocale);
		
		Configuration config = new Configuration();
		config.locale = appLocale;
		getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());
		
		String localizedString = ((Activity)getContext()).getString(resource);
		
		// restore locale
		Locale.setDefault(defaultLocale);
		Configuration restore = new Configuration();
		restore.locale = defaultLocale;
		getContext().getResources().updateConfiguration(restore, getContext().getResources().getDisplayMetrics());
		
		return localizedString;
	}
	
	/**
	 * BigInteger with signum 1 treats the digest as positive, and the width of digest.length * 2 =
	 * 32 pads leading zeros; text bytes use the platform default charset and a failure gives null.
	 */
	public static String getMD5String(String msg) {
		try {
			MessageDigest md = MessageDigest
					.getInstance("MD5");
			md.update(msg.getBytes());
			byte[] digest = md.digest();
			BigInteger bigInt = new BigInteger(1, digest);
			return String.format("%0" + (digest.length << 1) + "x", bigInt);
		} catch (Exception ex) {
		}

		return null;
	}
	
	/**
	 * Counts matches without regard to case and without overlap, since the search resumes after
	 * each match: "aaaa" with "aa" gives 2.
	 */
	public static int getOccurenceOfPattern(String strSource, String strPattern) {
		boolean caseSensitive = false;
		int occurence = 0;
		int indexFrom = 0;
		String str = strSource, pattern = strPattern;
		if (!caseSensitive) {
			str = str.toLowerCase();
			pattern = pattern.toLowerCase();
		}
		try {
			while (true) {
				int occurIndex = str.indexOf(pattern, indexFrom);
				if (occurIndex != -1) {
					occurence++;
					indexFrom = occurIndex + pattern.length();
				} else
					break;
			}
		} catch (Exception e) {
		}
		return occurence;
	}
	
	/**
	 * A non-empty platform id stored in RMS wins over the JAD phone-model property; "6686" is used
	 * only when both are missing.
	 */
	public static String getPlatformId() {
		String phoneModel = getJADProperty(getStringRS(R.string.k_getJADPhoneModel));

		String _MID = RMS.rmsLoad(getStringRS(R.string.k_IAPSaveUpdatePlatformIdRMSName));

		if (isValidString(_MID))
			phoneModel = _MID;

		if (phoneModel == null) {
			phoneModel = "6686";
		}

		return phoneModel;
	}
	
	public static String getPortalName() {
		return SUtils.getStringRS(R.string.k_Portal_Shop);
	}
	
	/**
	 * Any exception while reading gives false rather than defValue.
	 */
	public static boolean getPreferenceBoolean(String key, boolean defValue, String saveRMSName) {
		boolean value;
		try {
			SharedPreferences prefs = getContext().getSharedPreferences(saveRMSName, Context.MODE_PRIVATE); 
			value= prefs.getBoolean(key, defValue);
		} catch (Exception e) {
			value = false;
		}
		return value;
	}
	
	public static int getPreferenceInt(String key, int defValue, String saveRMSName) {
		int value;
		SharedPreferences prefs = getContext().getSharedPreferences(saveRMSName, Context.MODE_PRIVATE); 
		value = prefs.getInt(key, defValue);

		return value;
	}
	
	public static long getPreferenceLong(String key, long defValue, String saveRMSName) {
		long value;
		value = 0;

		SharedPreferences prefs = getContext().getSharedPreferences(saveRMSName, Context.MODE_PRIVATE); 
		value = prefs.getLong(key, defValue);

		return Long.valueOf(value);
	}
	
	/**
	 * Missing keys read as "".
	 */
	public static String getPreferenceString(String key, String saveRMSName)
	{
		String value;
		SharedPreferences prefs = getContext().getSharedPreferences(saveRMSName, Context.MODE_PRIVATE); 
		value = prefs.getString(key, "");		
		
		return value;
	}
	
	public static String getPreferenceString(String key, String defValue,
			String rmsName)
	{
		String value;
		SharedPreferences prefs = getContext().getSharedPreferences(rmsName, Context.MODE_PRIVATE); 
		value = prefs.getString(key, defValue);		
		
		return value;
	}
	
	public static String getShopName() {
		return SUtils.getStringRS(R.string.k_Shop_Shop);
	}
	
	/**
	 * Requires appContext to be an Activity; any other Context makes the cast throw
	 * ClassCastException.
	 */
	public static String getStringRS(final int resource) {
		return ((Activity) getContext()).getString(resource);
	}
	
	/**
	 * abs of a remainder modulo 9999 lies in 0..9998, and values under 1000 are raised by 1000
	 * (437 becomes 1437), so the result is a four-digit string from 1000 to 9998.
	 */
	public static String getUniqueCode(int l, int h) {
		Random rand = new SecureRandom();
		String code;
		int value = rand.nextInt();
		value = value % 9999;
		value = Math.abs(value);
		while (value < 1000) {
			if (value < 1000)
				value = (value + 1000);
			
		}
		code = String.valueOf(value);
		return code;
	}
	
	public static boolean isAirplaneModeOn() {
		return Settings.System.getInt(getContext().getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}
	
	/**
	 * True when data parses as a JSON object or, failing that, as an array: "[1,2]" is valid, "42"
	 * is not.
	 */
	public static boolean isJSONValid(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
		} catch (JSONException ex0) {
			try {
				JSONArray jsonArray = new JSONArray(data);
			} catch (JSONException ex1) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Network type 0 is ConnectivityManager.TYPE_MOBILE; true only when that network exists and is
	 * connected.
	 */
	public static boolean isUsing3G() { 
	    ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

	    if (cm.getNetworkInfo(0) != null && cm.getNetworkInfo(0).isConnected()) { 
	        return true; 
	    } else { 
	        return false; 
	    } 
	}
	
	/**
	 * Network type 1 is ConnectivityManager.TYPE_WIFI.
	 */
	public static boolean isUsingWIFI() { 
	    ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE); 
	    
	    if (cm.getNetworkInfo(1).isConnected()) { 
	        return true; 
	    } else { 
	        return false; 
	    } 
	}
	
	public static boolean isValidString(String input) {
		if (input != null && !input.equals(""))
			return true;
		return false;
	}
	
	/**
	 * Regenerates the expected code from token and compares it exactly, so case matters.
	 */
	public static boolean isValidUnlockCode(String code, String token) {
		String validCode = UnlockCodeGenerator(token);
		if (code.equals(validCode))
			return true;
		return false;
	}
	
	/**
	 * Accepts a comma decimal separator, so "1,99" gives 1.99; unparseable text gives -1, which
	 * cannot be told apart from a real -1.
	 */
	public static float parseFloatNumber(String input) {
		String temp = input.replace(',', '.');
		float ret;
		try {
			ret = Float.parseFloat(temp);
		} catch (NumberFormatException e) {
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException for null too, so null and bad text both give
	 * -1.
	 */
	public static int parseIntNumber(String input) {
		int ret;
		try {
			ret = Integer.parseInt(input);
		} catch (NumberFormatException e) {
			ret = -1;
		}
		return ret;
	}
	
	public static long parseLongNumber(String input) {
		long ret;
		try {
			ret = Long.parseLong(input);
		} catch (NumberFormatException e) {
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * Reads fields by fixed position as yyyy?MM?dd?HH?mm?ss, ignoring the characters at 4, 7, 10,
	 * 13 and 16; unpadded values such as hour 7 parse the same under the pattern. The local-time
	 * result gets the raw zone offset added, without daylight saving. Null, empty, short or
	 * malformed text gives 0.
	 */
	public static long parseServerTime(String serverTime) {
		long timeStamp = 0;

		if (serverTime == null || serverTime.equals("")) {
			return 0;
		}

		serverTime.trim();
		try {
			long year = Integer.parseInt(serverTime.substring(0, 4));
			long month = Integer.parseInt(serverTime.substring(5, 7));
			long day = Integer.parseInt(serverTime.substring(8, 10));

			long hour = Integer.parseInt(serverTime.substring(11, 13));
			long minute = Integer.parseInt(serverTime.substring(14, 16));
			long second = Integer.parseInt(serverTime.substring(17, 19));

			serverTime = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
			SimpleDateFormat tempFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long tick = tempFormat.parse(serverTime).getTime();
			timeStamp = tick
					+ TimeZone.getDefault().getRawOffset();
		} catch (Exception e) {
			timeStamp = 0;
		}

		return timeStamp;
	}
	
	/**
	 * Turns '.', ':', ',' and ';' into spaces and returns the digits after the first "#" word that
	 * has at least two characters after '#' and parses as a positive long: "Ref #12345." gives
	 * "12345", while "#7" is skipped. With no match and Device.hasConnectivity() false it returns
	 * "11111".
	 */
	public static String parseTransactionID(String s) {
		int i = 0;
		String trimmed_str = s.replace('.', ' ');
		trimmed_str = trimmed_str.replace(':', ' ');
		trimmed_str = trimmed_str.replace(',', ' ');
		trimmed_str = trimmed_str.replace(';', ' ');
		String[] arr = trimmed_str.split(" ");
		String ret = "";
		long trxID;
		while (i < arr.length) {
			if (arr[i].startsWith("#") && arr[i].length() > 2) {
				String strTrxID = arr[i].substring(1);
				trxID = parseLongNumber(strTrxID);
				if (trxID > 0) {
					ret = strTrxID;
					break;
				}
			}
			i++;
		}
		if (!Device.hasConnectivity() && ret.equals(""))
			return "11111";
		return ret;
	}
	
	/**
	 * Looks for words of exactly seven characters wrapped in parentheses and takes the five
	 * inside: "Code: (AB12C)." gives "AB12C". With a stored token the first candidate that
	 * validates is returned at once; otherwise the last candidate seen, or "", is returned.
	 */
	public static String parseUnlockCode(String strMsg) {
		String trimmed_str = strMsg.replace('.', ' ');
		trimmed_str = trimmed_str.replace(':', ' ');
		String[] arr = trimmed_str.split(" ");
		String ret = "";
		String _unlockCode;
		_unlockCode = RMS.getUnlockCodeStored();

		for (int i = 0; i < arr.length; ++i) {
			if (arr[i].startsWith("(") && arr[i].endsWith(")")
					&& arr[i].length() == 7) {
				ret = arr[i].substring(1, arr[i].length() - 1);
				if (_unlockCode != null && _unlockCode.length() > 0) {
					if (isValidUnlockCode(ret, _unlockCode))
						return ret;
				}
			}
		}

		return ret;
	}
	
	public static byte[] readAsset(String fileName) {
		return readAsset(fileName, false);
	}
	
	public static byte[] readAsset(String fileName, boolean inClassPath) {
		return readAsset(fileName, inClassPath, false);
	}
	
	/**
	 * Opens the file from assets, or through Utils.getResourceAsStream when inClassPath is set.
	 * Plain files are read with one read into a buffer sized by available(); encrypted ones are
	 * decoded by ProtectedInputStream with StreamCodec and read in 1024-byte chunks. Any exception
	 * gives null.
	 */
	public static byte[] readAsset(String fileName, boolean inClassPath, boolean isEncrypted) {
		byte[] buffer = null;
		try {
			InputStream is;
			if (!inClassPath)
				is = getContext().getResources().getAssets().open(fileName);
			else
				is = Utils.getResourceAsStream(fileName);
			if (!isEncrypted) {
				int size = is.available();

				buffer = new byte[size];
				int result = is.read(buffer);
			} else {
				ProtectedInputStream in = new ProtectedInputStream(
						new BufferedInputStream(is), new secure.codec.impl.StreamCodec());   
				buffer = readInputStream(in, 1024);
				in.close();
			}
			is.close();
		} catch (Exception ex) {
			return null;
		}

		return buffer;
	}
	
	/**
	 * Returns null for a missing file; unlike ReadFile, read errors propagate as IOException.
	 */
	public static byte[] readFile(String filename) throws IOException
	{
		byte[] buffer = null;
		File file = new File(filename);
		if(!file.exists())
		{
			return buffer;
		}
		
		int size = (int) file.length();
		buffer = new byte[size];
		FileInputStream in = new FileInputStream(file);
		
		
		in.read(buffer);
		
		in.close();
		return buffer;
	}
	
	/**
	 * Null for a missing file; the caller owns and must close the returned stream.
	 */
	public static FileInputStream readFileToInputStream(String filename) throws FileNotFoundException {
		File file = new File(filename);
		if(!file.exists())
		{
			return null;
		}
		return new FileInputStream(file);		
	}
	
	/**
	 * Reads in chunks of size bytes until end of stream and returns everything read; a read error
	 * gives null. The stream is not closed here.
	 */
	public static byte[] readInputStream(InputStream in, int size)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();		
		try
		{
            byte[] buffer = new byte[size]; // to store byte read

            int readBytes = 0;

	        while ((readBytes = in.read(buffer, 0, size)) != -1)
	        	bos.write(buffer, 0, readBytes);	        
	        
	        return bos.toByteArray();
		}
		catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Scans every message body for an unlock code, verifying each candidate with
	 * IAPLib.NewVerifyRequest. On the first success it saves "1" under AppConfig.rmsKeys[5] and
	 * the message's transaction id with rms_SaveInfo, then returns true; otherwise, or if an
	 * exception is caught, it returns false.
	 */
	public static boolean searchForCodeFromInbox() {
		try {
			Uri uri = Uri.parse(SUtils.getStringRS(R.string.k_SMSInboxPath));
			Cursor cursor = IAPLib.getMainActivity().getContentResolver()
					.query(uri, null, null, null, null);

			if (cursor == null) 
				return false;

			if (cursor.moveToFirst()) { // must check the result to prevent exception
				do {
					int idNumber = cursor.getColumnIndex("body");
					String msgData = cursor.getString(idNumber);
					String code = parseUnlockCode(msgData);

					if (!code.equals("")) { //possible unlock code
						boolean validCode = IAPLib.NewVerifyRequest(code);
						if (validCode == true) {
							RMS.rmsSave(AppConfig.rmsKeys[5], "1");
							RMS.rms_SaveInfo(parseTransactionID(msgData), 39);

							return true;
						}

					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception ex) {
		}
		return false;
	}
	
	/**
	 * Returns parseTransactionID of the first message whose body contains strMSISDN. A missing
	 * cursor, no match or an error gives "11111" when Device.hasConnectivity() is false, otherwise
	 * "".
	 */
	public static String searchForTrxIDFromInbox(String strMSISDN) {
		try {
			Uri uri = Uri.parse(SUtils.getStringRS(R.string.k_SMSInboxPath));
			Cursor cursor = IAPLib.getMainActivity().getContentResolver()
					.query(uri, null, null, null, null);

			if (cursor == null) {
				if(!Device.hasConnectivity())
					return "11111";
				return "";
			} 

			String trxID = "";
			if (cursor.moveToFirst()) { // must check the result to prevent exception
				do {
					int idNumber = cursor.getColumnIndex("body");
					String msgData = cursor.getString(idNumber);

					int index = msgData.indexOf(strMSISDN);

					if (index != -1) {// found!
						trxID = parseTransactionID(msgData);
						return trxID;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception ex) {
		}

		if(!Device.hasConnectivity())
			return "11111";
		return "";
	}
	
	/**
	 * Must run before any helper that reads appContext; pass an Activity if getStringRS or
	 * getLocalizedString will be used.
	 */
	public static void setContext(Context _context) {
		appContext = _context;
	}
	
	/**
	 * Writes only String, Integer, Boolean and Long values; any other type or null adds nothing,
	 * though commit still runs synchronously.
	 */
	public static void setPreference(String key, Object value, String rmsName) {
		SharedPreferences prefs = getContext().getSharedPreferences(rmsName, Context.MODE_PRIVATE); 
		SharedPreferences.Editor edit = prefs.edit();
		if (value instanceof String) {
			String v = (String) value;
			edit.putString(key, v);
		} else if (value instanceof Integer) {
			int v = (Integer) value;
			edit.putInt(key, v);
		} else if (value instanceof Boolean) {
			boolean v = (Boolean) value;
			edit.putBoolean(key, v);
		}else if (value instanceof Long) {
			long v = (Long) value;
			edit.putLong(key, v);
		}
		edit.commit();
	}
}
