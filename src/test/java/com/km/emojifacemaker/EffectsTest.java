/*
 * Checks ExifUtil against an orientation tag written into a real JPEG, and checks EffectsLib's
 * trim bounds and left-right flip on a few known pixels.
 */
package com.km.emojifacemaker;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsTest {

	@Test
	public void exifOrientationTurnsThePhotoUpright() throws Exception {
		// Left half red, right half blue; the camera says to turn it 90 degrees clockwise.
		Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		photo.setPixels(redPixels(400), 0, 20, 0, 0, 20, 20);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg");
		FileOutputStream out = new FileOutputStream(file);
		photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		// Only the file's EXIF tag matters: the bitmap turned is the in-memory photo, so its
		// colours compare exactly despite the JPEG.
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();

		Bitmap upright = ExifUtil.rotateBitmap(file.getPath(), photo);
		// A quarter turn clockwise makes it 20x40 and puts the red left half on top, so (10, 5) is
		// red and (10, 35) blue.
		assertEquals(20, upright.getWidth());
		assertEquals(40, upright.getHeight());
		assertEquals(Color.RED, upright.getPixel(10, 5));
		assertEquals(Color.BLUE, upright.getPixel(10, 35));
		// A file that can't be read makes rotateBitmap return the very same bitmap.
		assertSame(photo, ExifUtil.rotateBitmap(file.getPath() + ".missing", photo));
	}

	private static int[] redPixels(int n) {
		int[] pixels = new int[n];
		Arrays.fill(pixels, Color.RED);
		return pixels;
	}

	@Test
	public void trimKeepsTheOpaqueBoundsAndFlipMirrors() {
		Bitmap b = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
		b.setPixel(2, 3, Color.RED);
		b.setPixel(6, 5, Color.BLUE);
		Object[] trimmed = EffectsLib.trimBitmap(b);
		// Opaque pixels at (2, 3) and (6, 5) give right and bottom one past the last kept pixel,
		// so the trimmed bitmap is 5x3.
		assertEquals(new RectF(2, 3, 7, 6), trimmed[1]);
		Bitmap kept = (Bitmap) trimmed[0];
		assertEquals(5, kept.getWidth());
		assertEquals(3, kept.getHeight());
		assertEquals(Color.RED, kept.getPixel(0, 0));
		assertEquals(Color.BLUE, kept.getPixel(4, 2));

		// Type 2 turns x into 4 - x here, so blue moves to (0, 2) and red to (4, 0).
		Bitmap flipped = EffectsLib.flip(kept, 2);
		assertEquals(Color.BLUE, flipped.getPixel(0, 2));
		assertEquals(Color.RED, flipped.getPixel(4, 0));
	}
}
