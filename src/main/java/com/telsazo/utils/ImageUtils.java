package com.telsazo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.telsazo.spsviewer.ViewerInfo;
import com.telsazo.utils.debug.MSLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap loading for the content files. When a DRM manager is set (ImageDownloader.isDrm), every
 * decode goes through its licence-checking decryptImagefile, and a refusal gives nothing.
 */
public class ImageUtils {
	private static final String TAG = "ImageUtils";

	private static Bitmap decode(String path, BitmapFactory.Options opts) {
		if (TextUtils.isEmpty(path))
			return null;
		// With DRM on, the path goes straight to decryptImagefile without the existence check
		// below.
		if (ImageDownloader.isDrm())
			return ImageDownloader.getDRMManager().decryptImagefile(path, opts);
		if (!new File(path).exists())
			return null;
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(path));
			// With inJustDecodeBounds set, this returns null but still fills outWidth and
			// outHeight.
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			MSLog.e(TAG, e);
			return null;
		} finally {
			if (in != null) {
				try { in.close(); } catch (IOException e) { }
			}
		}
	}

	/**
	 * The image's size on the page: its pixel size times Size.Scale, like the positions in
	 * main.xml. Null when the image can't be read.
	 */
	public static Size getSizeOfBitmap(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decode(path, opts);
		// An unreadable image leaves the sizes at 0 or -1, and that ends here with null.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			MSLog.e(TAG, "KDS3393 no size : " + path);
			return null;
		}
		// A Scale of 0 or less means no scaling.
		if (Size.Scale <= 0)
			return new Size(opts.outWidth, opts.outHeight);
		// Example: a 200x100 image with Scale 1.5 gives 300x150; fractions are truncated.
		return new Size((int)(opts.outWidth * Size.Scale), (int)(opts.outHeight * Size.Scale));
	}

	public static Bitmap getImageBitmap(String path) {
		return decode(path, new BitmapFactory.Options());
	}

	/**
	 * With scale, the bitmap is resized by Size.Scale; without, it is returned as decoded.
	 */
	public static Bitmap getImageScaleBitmap(String path, boolean scale) {
		Bitmap bitmap = decode(path, new BitmapFactory.Options());
		// Scale 1.0 returns the decoded bitmap as it is, with no copy made.
		if (bitmap == null || !scale || Size.Scale <= 0 || Size.Scale == 1.0f)
			return bitmap;
		// At least 1 px, because createScaledBitmap rejects a size of 0; a 100 px width at Scale
		// 0.005 gives 1.
		int width = Math.max(1, (int)(bitmap.getWidth() * Size.Scale));
		int height = Math.max(1, (int)(bitmap.getHeight() * Size.Scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		// createScaledBitmap can return the same instance when the size is unchanged, so the
		// source is recycled only when it differs.
		if (scaled != bitmap)
			bitmap.recycle();
		return scaled;
	}

	/**
	 * Saves a page capture as dir/contentId_year_month_page.jpg and returns its path, or null.
	 */
	public static String saveScrapBitmapImage(String dir, Bitmap bitmap, String contentId, int year, int month, int page) {
		return saveBitmap(dir, contentId + "_" + year + "_" + month + "_" + page + ".jpg", bitmap);
	}

	/**
	 * Saves the capture to share under ViewerInfo.SNS_PATH and returns its path, or null.
	 */
	public static String saveSNSBitmapImage(Bitmap bitmap) {
		// The millisecond timestamp gives each capture its own file.
		return saveBitmap(ViewerInfo.SNS_PATH, "sns_" + System.currentTimeMillis() + ".jpg", bitmap);
	}

	private static String saveBitmap(String dir, String name, Bitmap bitmap) {
		if (bitmap == null || TextUtils.isEmpty(dir))
			return null;
		File folder = new File(dir);
		// A missing folder is created, parents included.
		if (!folder.exists())
			folder.mkdirs();
		File file = new File(folder, name);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// JPEG at quality 90; any transparency is lost.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			MSLog.e(TAG, e);
			return null;
		} finally {
			if (out != null) {
				try { out.close(); } catch (IOException e) { }
			}
		}
	}

	public static Bitmap DrawableToBitmap(Drawable drawable, Size size) {
		// size.Width and size.Height must both be positive, or createBitmap throws.
		Bitmap bitmap = Bitmap.createBitmap(size.Width, size.Height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, size.Width, size.Height);
		drawable.draw(canvas);
		return bitmap;
	}

	public static Drawable BitmapToDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}
}
