/*
 * Holds shared intent keys, storage paths and the drawable table for the face-part sets, all as
 * static members that other classes read without creating an instance. Both paths end in a
 * separator, so callers can append a file name directly.
 */
package com.km.emojifacemaker;

import android.os.Environment;

import java.io.File;

public class Constant {

	/**
	 * Intent extra key for an image file path. GalleryActivity writes the literal "url" and
	 * FullImageActivity reads it through this constant, so the two must stay equal.
	 */
	public static final String EXTRA_INPUT_PATH = "url";

	/**
	 * Folder under the public DCIM directory that GalleryActivity lists as saved images.
	 * FullImageActivity pages through the parent of the path it receives, which is this folder
	 * when it is launched from the gallery.
	 */
	public static final String EMOJI = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/emoji/";

	/**
	 * Cache folder on external storage, built with File.separator so that it ends in one.
	 */
	public static final String TEMP = Environment.getExternalStorageDirectory() + File.separator + "dexati" + File.separator + "emoji"
			+ File.separator + "cache" + File.separator;

	/**
	 * Fifteen rows of five drawable ids. A row is one expression set, and the columns always run
	 * left eyebrow, right eyebrow, left eye, right eye, lips, so emotions[3][4] is the lips of the
	 * fourth set.
	 */
	public static int emotions[][] = 
	{ { R.drawable.emoji_left_eyebrow_1, R.drawable.emoji_right_eyebrow_1, R.drawable.emoji_left_eye_1, R.drawable.emoji_right_eye_1, R.drawable.emoji_lips_1 },
	  { R.drawable.emoji_left_eyebrow_2, R.drawable.emoji_right_eyebrow_2, R.drawable.emoji_left_eye_2, R.drawable.emoji_right_eye_2, R.drawable.emoji_lips_2 },
	  { R.drawable.emoji_left_eyebrow_3, R.drawable.emoji_right_eyebrow_3, R.drawable.emoji_left_eye_3, R.drawable.emoji_right_eye_3, R.drawable.emoji_lips_3 }, 
	  { R.drawable.emoji_left_eyebrow_4, R.drawable.emoji_right_eyebrow_4, R.drawable.emoji_left_eye_4, R.drawable.emoji_right_eye_4, R.drawable.emoji_lips_4 }, 
	  { R.drawable.emoji_left_eyebrow_5, R.drawable.emoji_right_eyebrow_5, R.drawable.emoji_left_eye_5, R.drawable.emoji_right_eye_5, R.drawable.emoji_lips_5 }, 
	  { R.drawable.emoji_left_eyebrow_6, R.drawable.emoji_right_eyebrow_6, R.drawable.emoji_left_eye_6, R.drawable.emoji_right_eye_6, R.drawable.emoji_lips_6 }, 
	  { R.drawable.emoji_left_eyebrow_7, R.drawable.emoji_right_eyebrow_7, R.drawable.emoji_left_eye_7, R.drawable.emoji_right_eye_7, R.drawable.emoji_lips_7 }, 
	  { R.drawable.emoji_left_eyebrow_8, R.drawable.emoji_right_eyebrow_8, R.drawable.emoji_left_eye_8, R.drawable.emoji_right_eye_8, R.drawable.emoji_lips_8 }, 
	  { R.drawable.emoji_left_eyebrow_9, R.drawable.emoji_right_eyebrow_9, R.drawable.emoji_left_eye_9, R.drawable.emoji_right_eye_9, R.drawable.emoji_lips_9 }, 
	  { R.drawable.emoji_left_eyebrow_10, R.drawable.emoji_right_eyebrow_10, R.drawable.emoji_left_eye_10, R.drawable.emoji_right_eye_10, R.drawable.emoji_lips_10 },
	  { R.drawable.emoji_left_eyebrow_11, R.drawable.emoji_right_eyebrow_11, R.drawable.emoji_left_eye_11, R.drawable.emoji_right_eye_11, R.drawable.emoji_lips_11 }, 
	  { R.drawable.emoji_left_eyebrow_12, R.drawable.emoji_right_eyebrow_12, R.drawable.emoji_left_eye_12, R.drawable.emoji_right_eye_12, R.drawable.emoji_lips_12 }, 
	  { R.drawable.emoji_left_eyebrow_13, R.drawable.emoji_right_eyebrow_13, R.drawable.emoji_left_eye_13, R.drawable.emoji_right_eye_13, R.drawable.emoji_lips_13 }, 
	  { R.drawable.emoji_left_eyebrow_14, R.drawable.emoji_right_eyebrow_14, R.drawable.emoji_left_eye_14, R.drawable.emoji_right_eye_14, R.drawable.emoji_lips_14 }, 
	  { R.drawable.emoji_left_eyebrow_15, R.drawable.emoji_right_eyebrow_15, R.drawable.emoji_left_eye_15, R.drawable.emoji_right_eye_15, R.drawable.emoji_lips_15 } };

}
