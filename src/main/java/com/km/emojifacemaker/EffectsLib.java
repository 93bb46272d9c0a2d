package com.km.emojifacemaker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Bitmap effects for the editor. Each returns a new bitmap and leaves its input as it was.
 */
public class EffectsLib {

	/**
	 * Cuts away the fully transparent border. Returns the trimmed bitmap at [0] and the kept bounds
	 * in the input's coordinates, as a RectF, at [1]. A wholly transparent bitmap is kept whole.
	 */
	public static Object[] trimBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = getPixels(bitmap);
		int left = w, top = h, right = -1, bottom = -1;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if ((pixels[y * w + x] >>> 24) != 0) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
			}
		}
		if (right < 0) {
			return new Object[] { bitmap, new RectF(0, 0, w, h) };
		}
		Bitmap trimmed = Bitmap.createBitmap(bitmap, left, top, right + 1 - left, bottom + 1 - top);
		return new Object[] { trimmed, new RectF(left, top, right + 1, bottom + 1) };
	}

	/**
	 * Box blur: each channel of each pixel becomes the mean of the pixels within radius, first
	 * along the rows, then along the columns.
	 */
	public static Bitmap fastBlur(Bitmap bitmap, int radius) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = getPixels(bitmap);
		blurLines(pixels, w, h, 1, w, radius);
		blurLines(pixels, h, w, w, 1, radius);
		return createBitmap(pixels, w, h);
	}

	/**
	 * Blurs lines of length pixels, step apart within a line and lineStep apart between lines.
	 */
	private static void blurLines(int[] pixels, int length, int lines, int step, int lineStep, int radius) {
		int[] line = new int[length];
		long[] sums = new long[length + 1];
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < length; i++) {
				line[i] = pixels[l * lineStep + i * step];
				pixels[l * lineStep + i * step] = 0;
			}
			for (int shift = 0; shift < 32; shift += 8) {
				for (int i = 0; i < length; i++) {
					sums[i + 1] = sums[i] + ((line[i] >>> shift) & 0xff);
				}
				for (int i = 0; i < length; i++) {
					int from = Math.max(0, i - radius), to = Math.min(length, i + radius + 1);
					pixels[l * lineStep + i * step] |= (int) ((sums[to] - sums[from]) / (to - from)) << shift;
				}
			}
		}
	}

	/**
	 * The colours at 60% of their brightness, alpha kept.
	 */
	public static Bitmap getDarkerBitmap(Bitmap bitmap) {
		return filter(bitmap, 0.6f, 0);
	}

	/**
	 * Adds amount to the red, green and blue of every pixel, alpha kept.
	 */
	public static Bitmap brighten(Bitmap bitmap, int amount) {
		return filter(bitmap, 1, amount);
	}

	private static Bitmap filter(Bitmap bitmap, float scale, float offset) {
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] { scale, 0, 0, 0, offset, 0, scale, 0, 0, offset, 0, 0, scale, 0,
				offset, 0, 0, 0, 1, 0 })));
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
		return out;
	}

	/**
	 * Alpha falls off linearly to 0 over the outer quarter of the shorter side, towards every edge.
	 */
	public static Bitmap getGradualyTransparentEdgesBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = getPixels(bitmap);
		float fade = Math.max(1, Math.min(w, h) / 4f);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				float edge = Math.min(Math.min(x, w - 1 - x), Math.min(y, h - 1 - y));
				if (edge < fade) {
					int i = y * w + x;
					pixels[i] = ((int) ((pixels[i] >>> 24) * edge / fade) << 24) | (pixels[i] & 0xffffff);
				}
			}
		}
		return createBitmap(pixels, w, h);
	}

	/**
	 * A copy of bottom with top drawn over it from the top left corner.
	 */
	public static Bitmap overLapBitmap(Bitmap bottom, Bitmap top) {
		Bitmap out = bottom.copy(Bitmap.Config.ARGB_8888, true);
		new Canvas(out).drawBitmap(top, 0, 0, null);
		return out;
	}

	/**
	 * Type 2 mirrors the bitmap left to right, type 1 turns it upside down.
	 */
	public static Bitmap flip(Bitmap bitmap, int type) {
		Matrix matrix = new Matrix();
		matrix.setScale(type == 2 ? -1 : 1, type == 2 ? 1 : -1);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private static int[] getPixels(Bitmap bitmap) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return pixels;
	}

	private static Bitmap createBitmap(int[] pixels, int w, int h) {
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		return out;
	}
}
