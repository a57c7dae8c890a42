/*
 * Wraps an Android Bitmap in a public, mutable field and offers static factories that build one
 * blank, shared with another image, cropped, decoded from a stream, resource name or byte range,
 * built from ARGB pixels, or decoded and scaled. The static flags set by setOptimization affect
 * every later call. useRgb565 selects smaller pixel formats, and recycleOnEquals turns equals into
 * a release hook for the bitmap.
 */
package com.solsatra.android2d.iap.wrapper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class Image {

	public Bitmap bitmap;
	public static boolean recycleOnEquals;
	public static boolean useRgb565;

	public Image(Bitmap bmp) {
		bitmap = bmp;
		// These results are discarded, but the calls mean a null bitmap, such as a failed
		// BitmapFactory decode, throws NullPointerException at construction.
		bmp.getWidth();
		bmp.getHeight();
	}
	
	public static Image createImage(int width, int height) {
		return new Image(Bitmap.createBitmap(width, height, (useRgb565 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888)));
	}
	
	public static Image createImage(Image image) {
		// The new wrapper shares the same Bitmap object, so recycling either image invalidates
		// both.
		return new Image(image.bitmap);
	}

	public static Image createImage(Image image, int srcX, int srcY, int width,
			int height, int options) {
		Bitmap trimmedImg = Bitmap.createBitmap(image.bitmap, srcX, srcY,
				width, height, null, false);
		return new Image(trimmedImg);
	}

	public static Image createImage(InputStream stream) {
		Bitmap bitmap = BitmapFactory.decodeStream(stream);
		return new Image(bitmap);
	}

	public static Image createImage(String filename) {
		InputStream stream = Utils.getResourceAsStream(filename);
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(stream);
		} finally {
			// The stream is closed even when decoding throws, and a missing resource reaches
			// decodeStream as null.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
		return new Image(bitmap);
	}

	public static Image createImage(byte[] imageData, int imageOffset,
			int imageLength) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, imageOffset,
				imageLength);
		return new Image(bitmap);
	}

	public static Image createRGBImage(int[] pixels, int width, int height,
			boolean alpha) {
		Bitmap.Config config = Bitmap.Config.ARGB_8888;
		// With RGB_565 on, images with alpha use ARGB_4444 so they keep transparency at 16 bits
		// per pixel; with it off, ARGB_8888 is used whatever alpha says.
		if (useRgb565) {
			config = Bitmap.Config.RGB_565;
			if (alpha) {
				config = Bitmap.Config.ARGB_4444;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, config);
		return new Image(bitmap);
	}

	public static Image createScaledImage(InputStream imgStream,
			int widthScale, int heightScale) {

		Bitmap originalBitmap, scaledBitmap;
		originalBitmap = BitmapFactory.decodeStream(imgStream);
		scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, widthScale,
				heightScale, true);

		// createScaledBitmap can return the source itself when the size already matches, so the
		// original is recycled only when a distinct copy was made.
		if (originalBitmap != scaledBitmap) {
			if (originalBitmap != null && !originalBitmap.isRecycled()) {
				try {
					originalBitmap.recycle();
				} catch (Exception e) {
				}
			}
			return new Image(scaledBitmap);
		} else {
			return new Image(originalBitmap);
		}
	}
	
	public static void setOptimization(boolean _useRgb565, boolean _recycleOnEquals) {
		useRgb565 = _useRgb565;
		recycleOnEquals = _recycleOnEquals;
	}

	// passing the "freeBitmap" literal recycles the bitmap when enabled
	@Override
	public boolean equals(Object object) {
		boolean superEquals = super.equals(object);
		// The == check compares references, so only the very same String instance, such as the
		// interned "freeBitmap" literal, triggers recycling; the result is always plain identity
		// equality.
		if (recycleOnEquals && object == "freeBitmap") {
			if (bitmap != null && !bitmap.isRecycled()) {
				try {
					bitmap.recycle();
					bitmap = null;
				} catch (Exception e) {
					boolean debugEnabled = Utils.debugEnabled;
					bitmap = null;
				}
			}
		}
		return superEquals;
	}
}
