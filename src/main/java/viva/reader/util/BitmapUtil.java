/*
 * Two bitmap helpers, each returning a new ARGB_8888 bitmap drawn from the input and returning
 * null for null input. One stacks a flipped, fading copy under the image; the other crops a
 * centred circle with antialiasing.
 */
package viva.reader.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

public class BitmapUtil {
	private static final int REFLECTION_GAP = 4;

	/**
	 * The image with its mirror image (a third of its height, fading out) below it.
	 */
	public static Bitmap createReflectedImages(Bitmap original) {
		if (original == null) {
			return null;
		}
		int width = original.getWidth();
		int height = original.getHeight();
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		// Takes the bottom third of the image, flipped vertically: for an image 300 pixels high
		// that is rows 200 to 299. An image under 3 pixels high gives a zero-height slice, which
		// Bitmap.createBitmap rejects.
		Bitmap reflection = Bitmap.createBitmap(original, 0, height * 2 / 3, width, height / 3, matrix, false);
		// Room for the original, the gap and the reflection: 300 + 4 + 100 = 404 pixels in the
		// example.
		Bitmap result = Bitmap.createBitmap(width, height + height / 3 + REFLECTION_GAP, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(original, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height + REFLECTION_GAP, null);
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, height, 0, result.getHeight() + REFLECTION_GAP, 0x70ffffff, 0x00ffffff,
				Shader.TileMode.CLAMP));
		// DST_IN keeps the pixels already drawn but scales their alpha by the gradient, fading the
		// reflection from partly opaque to fully transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, result.getHeight() + REFLECTION_GAP, paint);
		// The slice is only an intermediate, so it is recycled once drawn; the original stays with
		// the caller.
		reflection.recycle();
		return result;
	}

	/**
	 * The image cut to a circle (the largest that fits, centred).
	 */
	public static Bitmap getRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawOval(new RectF(0, 0, size, size), paint);
		// SRC_IN set after the oval keeps image pixels only where the oval is opaque, so the oval
		// must be drawn before the image.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Centres the square crop: a 400x300 image gives size 300, left 50 and top 0.
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}
}
