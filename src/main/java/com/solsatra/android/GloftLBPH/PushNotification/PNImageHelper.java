/*
 * Keeps downloaded push-notification images on external storage under pn_images, each asset in its
 * own folder holding image.jpg and etag.txt. The static timeLog maps a timestamp to an asset name
 * and is persisted as "time,name" lines in Time_log.txt. loadMap must run before addAsset or the
 * cleanup methods, because only loadMap creates the map. Cleanup evicts entries older than
 * expiryMillis, or the oldest entries beyond maxAssetCount, and deletes their folders. Most I/O
 * errors are swallowed, so a failure shows up as a null, default or unchanged result.
 */
package com.solsatra.android.GloftLBPH.PushNotification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.log.TextHelper;

import com.solsatra.android.GloftLBPH.GLUtils.SUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PNImageHelper {
	/**
	 * 604800000 ms is 7 × 24 × 3600 × 1000, that is seven days.
	 */
	public static Integer expiryMillis = 604800000;
	public static Map<Long, String> timeLog;
	/**
	 * Used by checkAndRemoveIfReachLimitedResourceAmount to decide how many of the oldest assets
	 * to evict.
	 */
	public static Integer maxAssetCount = Integer.valueOf(15);

	public static String GetExternalPnFolder(final Context context) {
		return TextHelper.concatPair(SUtils.getSDFolder(), "/pn_images");
	}

	/**
	 * Returns null when the asset has no image.jpg or the file cannot be opened.
	 */
	public static Bitmap LoadBitmapImageFromStorage(final Context context, final String asset) {
		Bitmap b = null;
		try {
			final String filePath = String.valueOf(GetExternalPnFolder(context)) + "/" + asset + "/image.jpg";
			final File f = new File(filePath);
			if (f.exists()) {
				b = BitmapFactory.decodeStream(new FileInputStream(f));
			}
		}
		catch (FileNotFoundException ex) {}
		return b;
	}

	// Returns the asset folder the image was written to, or null on failure
	public static String SaveBitmapImageToExternalStorage(final Context context, final Bitmap bitmap, final String name) {
		String res = null;
		boolean saveFile = false;
		// mkdir creates a single level only, so pn_images and then the asset folder are created in
		// turn, and the SD folder itself must already exist.
		String imgFile = GetExternalPnFolder(context);
		final File asd = new File(imgFile);
		if (!asd.exists()) {
			asd.mkdir();
		}
		imgFile = TextHelper.concatThree(imgFile, "/", name);
		final File assets = new File(imgFile);
		if (!assets.exists()) {
			assets.mkdir();
		}
		final File imageFile = new File(imgFile + "/image.jpg");
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(imageFile);
			// saveFile becomes true only if compress returns without throwing. In that case the
			// result is the asset folder path, such as ".../pn_images/abc", not the path of
			// image.jpg.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
			saveFile = true;
		}
		catch (Exception ex) {}
		finally {
			if (fout != null) {
				try {
					fout.close();
				}
				catch (IOException ex2) {}
			}
		}
		if (saveFile) {
			res = imgFile;
		}
		return res;
	}

	public static void loadMap(final Context context) {
		final String absName = TextHelper.concatPair(GetExternalPnFolder(context), "/Time_log.txt");
		// The map is reset to empty first, so a missing log file yields an empty map rather than
		// stale entries.
		timeLog = null;
		timeLog = new HashMap<Long, String>();
		try {
			final File timeLogFile = new File(absName);
			if (!timeLogFile.exists()) {
				return;
			}
			final BufferedReader bufferedReader = new BufferedReader(new FileReader(timeLogFile));
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				// The split is made at the first comma only, so asset names may contain commas.
				// Lines without a comma are skipped, and a repeated timestamp keeps the later
				// name.
				final String[] fields = line.split(",", 2);
				if (fields.length >= 2) {
					final Long ti = Long.parseLong(fields[0]);
					final String assetName = fields[1];
					PNImageHelper.timeLog.put(ti, assetName);
				}
			}
		}
		catch (IOException ex) {}
		// After this call the map is a TreeMap, iterating oldest timestamp first.
		sortMapByKey();
	}

	public static void saveMap(final Context context) {
		if (PNImageHelper.timeLog == null) {
			return;
		}
		final String absName = TextHelper.concatPair(GetExternalPnFolder(context), "/Time_log.txt");
		try {
			final File timeLogFile = new File(absName);
			// The file is created before the empty check, so an empty map still ends with the file
			// deleted.
			if (!timeLogFile.exists()) {
				new File(timeLogFile.getParent()).mkdirs();
				timeLogFile.createNewFile();
			}
			if (PNImageHelper.timeLog.isEmpty()) {
				timeLogFile.delete();
			}
			else {
				sortMapByKey();
				final FileWriter fstream = new FileWriter(timeLogFile);
				final BufferedWriter out = new BufferedWriter(fstream);
				// Keys are written in ascending time order, which is the order loadMap reads them
				// back.
				for (final Long ti : PNImageHelper.timeLog.keySet()) {
					out.write(String.valueOf(ti.toString()) + "," + PNImageHelper.timeLog.get(ti) + "\n");
				}
				out.close();
			}
		}
		catch (Exception ex) {}
	}

	/**
	 * Matching ignores case and removes every entry with that name, not just the first.
	 */
	public static void removeAssetByName(final String name) {
		if (PNImageHelper.timeLog == null || PNImageHelper.timeLog.isEmpty()) {
			return;
		}
		for (final Iterator<Map.Entry<Long, String>> iterator = PNImageHelper.timeLog.entrySet().iterator(); iterator.hasNext();) {
			final Map.Entry<Long, String> map = iterator.next();
			if (name.equalsIgnoreCase(map.getValue())) {
				iterator.remove();
			}
		}
	}

	/**
	 * Only direct children are deleted before the folder itself. Returns the folder delete result,
	 * so a missing folder gives false, while an unlistable folder returns true without deleting
	 * anything.
	 */
	public static boolean removeSavedImageFile(final Context context, final String name) {
		final String absPath = TextHelper.concatThree(GetExternalPnFolder(context), "/", name);
		final File asd = new File(absPath);
		if (asd.exists()) {
			final File[] files = asd.listFiles();
			if (files == null) {
				return true;
			}
			for (int i = 0; i < files.length; ++i) {
				files[i].delete();
			}
		}
		return asd.delete();
	}

	public static String getEtagAssetFromFile(final Context context, final String name) {
		// Returned unchanged when there is no etag.txt or reading fails.
		String res = "0000000000";
		final String absPath = String.valueOf(GetExternalPnFolder(context)) + "/" + name + "/etag.txt";
		try {
			final File etagFile = new File(absPath);
			if (!etagFile.exists()) {
				return res;
			}
			// The whole file is read into one buffer sized from its length and decoded with the
			// default charset.
			final byte[] buff = new byte[(int)etagFile.length()];
			final FileInputStream is = new FileInputStream(etagFile);
			is.read(buff);
			is.close();
			res = new String(buff);
		}
		catch (Exception f) {}
		return res;
	}

	/**
	 * Creates the asset folder if needed, then overwrites etag.txt with the given text.
	 */
	public static void saveAssetEtag(final Context context, final String name, final String etag) {
		final String absPath = String.valueOf(GetExternalPnFolder(context)) + "/" + name + "/etag.txt";
		try {
			final File etagFile = new File(absPath);
			if (!etagFile.exists()) {
				new File(etagFile.getParent()).mkdirs();
				etagFile.createNewFile();
			}
		}
		catch (Exception ex) {}
		try {
			final FileOutputStream fos = new FileOutputStream(absPath);
			final OutputStreamWriter osWriter = new OutputStreamWriter(fos);
			osWriter.write(etag);
			osWriter.flush();
			osWriter.close();
			fos.close();
		}
		catch (Exception ex2) {}
	}

	/**
	 * Removing by name first keeps one entry per asset. A timestamp equal to another asset's key
	 * replaces that asset's entry. timeLog must already be non-null.
	 */
	public static void addAsset(final Context context, final String name, final Long ti) {
		removeAssetByName(name);
		PNImageHelper.timeLog.put(ti, name);
	}

	public static void checkAndRemoveExpiredResouce(final Context context) {
		if (PNImageHelper.timeLog == null) {
			return;
		}
		if (PNImageHelper.timeLog.isEmpty()) {
			return;
		}
		final Long ti = System.currentTimeMillis();
		final Iterator<Map.Entry<Long, String>> iterator = PNImageHelper.timeLog.entrySet().iterator();
		while (iterator.hasNext()) {
			final Map.Entry<Long, String> map = iterator.next();
			// Addition happens in long arithmetic. An asset logged at T is removed once T +
			// 604800000 < now, that is, once it is older than seven days.
			if (map.getKey() + PNImageHelper.expiryMillis < ti) {
				removeSavedImageFile(context, map.getValue());
				iterator.remove();
			}
		}
	}

	public static void checkAndRemoveIfReachLimitedResourceAmount(final Context context) {
		if (PNImageHelper.timeLog == null) {
			return;
		}
		if (PNImageHelper.timeLog.isEmpty()) {
			return;
		}
		sortMapByKey();
		final List<Long> keys = new ArrayList<Long>(PNImageHelper.timeLog.keySet());
		// The +1 leaves room for one new asset. For example, 15 entries with a limit of 15 removes
		// the oldest one, leaving 14, while 10 entries gives a negative count and removes nothing.
		final int excessFileCount = PNImageHelper.timeLog.size() - PNImageHelper.maxAssetCount + 1;
		for (int i = 0; i < excessFileCount; ++i) {
			removeSavedImageFile(context, PNImageHelper.timeLog.get(keys.get(i)));
			PNImageHelper.timeLog.remove(keys.get(i));
		}
	}

	/**
	 * Returns the live map, but sortMapByKey later replaces it, so a held reference can go stale.
	 */
	public static Map<Long, String> getmTimeLog() {
		return PNImageHelper.timeLog;
	}

	public static void sortMapByKey() {
		// Copies the entries into a new TreeMap and replaces the field, ordering them by
		// timestamp.
		PNImageHelper.timeLog = new TreeMap<Long, String>(PNImageHelper.timeLog);
	}
}
