package com.km.emojifacemaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file sampled down towards a given size, so a large photo never loads whole.
 */
public class ThumbnailLoader {

	private int width, height;

	public ThumbnailLoader(Context context, int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Returns null when the file can't be decoded. With scaled false the result is only sampled
	 * down by powers of two and stays at least the given size; with scaled true it is then scaled
	 * to fit the size exactly, aspect ratio kept.
	 */
	public Bitmap getBitmap(String path, boolean scaled) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int sample = 1;
		while (o.outWidth / (sample * 2) >= width && o.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		o.inJustDecodeBounds = false;
		o.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, o);
		if (bitmap == null || !scaled) {
			return bitmap;
		}
		// For example a 640x480 photo on a 320x470 screen is sampled to 320x240 and kept so.
		float ratio = Math.min(1f * width / bitmap.getWidth(), 1f * height / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
				Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
	}
}
