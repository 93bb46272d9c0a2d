/*
 * Drives the face editor end to end under Robolectric. Setup writes a plain photo the size of the
 * screen, starts FaceDetectionActivity on it and runs its queued background tasks, and each test
 * then reads the parts from FaceDetectionView. The tests cover where the five parts stand with and
 * without a found face, what pressing done writes, and how the results pager saves, discards,
 * shares and moves. They also cover how the view fits new bitmaps and how synthetic touches drag,
 * scale and turn a part. Background work runs only when runTasks is called, so any click that
 * starts it must be followed by runTasks before asserting.
 */
package com.km.emojifacemaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

	/** Robolectric has no face finder; this one reports a face at (160, 200) with eyes 80 apart. */
	@Implements(FaceDetector.class)
	public static class ShadowOneFaceDetector {
		/**
		 * Answers one face for any bitmap, so the detector goes on to ask for face 0 below.
		 */
		@Implementation
		protected int fft_detect(Bitmap bitmap) {
			return 1;
		}

		@Implementation
		protected void fft_get_face(FaceDetector.Face face, int i) {
			// Face offers only getters, so its fields are written by reflection.
			ReflectionHelpers.setField(face, "mMidPointX", 160f);
			ReflectionHelpers.setField(face, "mMidPointY", 200f);
			ReflectionHelpers.setField(face, "mEyesDist", 80f);
			ReflectionHelpers.setField(face, "mConfidence", 0.9f);
		}
	}

	/**
	 * Fill of the test photo; shown and darkened pixels are compared against it.
	 */
	private static final int SKIN = 0xFFC08060;

	/**
	 * Holds every AsyncTask the editor starts until runTasks drains it, so each test decides when
	 * background work finishes.
	 */
	private PausedExecutorService tasks = new PausedExecutorService();

	private FaceDetectionActivity editor;

	private FaceDetectionView view;

	/**
	 * Event clock for touches; each synthetic event moves it 500 ms on, past CustomTouch's 300 ms
	 * double-tap window, so no two downs count as a double tap.
	 */
	private long time;

	@Before
	public void startEditorOnPhoto() throws Exception {
		// Empties and removes the output folder first, so create sees only the pictures this test
		// wrote; listFiles is called only when the folder exists.
		File folder = new File(Constant.EMOJI);
		for (File f : folder.exists() ? folder.listFiles() : new File[0]) {
			f.delete();
		}
		folder.delete();
		// A photo of the screen's size (320x470) shows one to one, so view and photo share coordinates.
		Bitmap photo = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		photo.eraseColor(SKIN);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
		FileOutputStream out = new FileOutputStream(file);
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Must come before the activity is built, so the tasks it starts during setup land in the
		// paused executor.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		editor = Robolectric.buildActivity(FaceDetectionActivity.class, new Intent().putExtra("url", file.getPath())).setup().get();
		// Lets the work queued during setup finish before the view is looked up and read.
		runTasks();
		view = (FaceDetectionView) editor.findViewById(R.id.sticker);
	}

	/**
	 * Order matters: background tasks run first, then idling the main looper runs whatever they
	 * posted back to the UI thread.
	 */
	private void runTasks() {
		tasks.runAll();
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Compares the centre of a part's bounds, allowing 1.5 pixels for rounding.
	 */
	private static void assertCentre(float x, float y, Image part) {
		assertEquals(x, (part.getMinX() + part.getMaxX()) / 2, 1.5f);
		assertEquals(y, (part.getMinY() + part.getMaxY()) / 2, 1.5f);
	}

	/**
	 * Centre pixel of a drawable resource, used to tell which artwork ended up in a saved picture.
	 */
	private static int centrePixel(int drawable) {
		Bitmap b = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	@Test
	public void withNoFacePartsStandAtFallbackOnTheOvalPhoto() {
		// Without ShadowOneFaceDetector no face is found, so the five parts take their fallback
		// places, types 1 to 5 in list order.
		List<Image> parts = view.getImages();
		assertEquals(5, parts.size());
		// The pairs sit symmetric about x = 160, 64 apart.
		float[][] centres = { { 128, 125 }, { 192, 125 }, { 128, 141 }, { 192, 141 }, { 160, 205 } };
		for (int i = 0; i < 5; i++) {
			assertEquals(i + 1, parts.get(i).getType());
			assertCentre(centres[i][0], centres[i][1], parts.get(i));
		}
		Bitmap shown = view.getBitmap();
		// The corner is fully clear while the middle keeps the photo's fill, which is the oval cut
		// the test name means.
		assertEquals(0, shown.getPixel(0, 0));
		assertEquals(SKIN, shown.getPixel(160, 240));
	}

	@Test
	@Config(shadows = ShadowOneFaceDetector.class)
	public void withAFoundFacePartsSitOnItAndTheFaceIsDarkened() {
		List<Image> parts = view.getImages();
		// The two pairs now sit 80 apart, 40 either side of the reported face x of 160, matching
		// the shadow's eye distance.
		float[][] centres = { { 120, 180 }, { 200, 180 }, { 120, 200 }, { 200, 200 }, { 160, 280 } };
		for (int i = 0; i < 5; i++) {
			assertCentre(centres[i][0], centres[i][1], parts.get(i));
		}
		int overlay = view.getBitmap().getPixel(160, 240);
		// The middle of the face must lose more than 30 in red compared with the untouched fill.
		assertTrue(Color.red(overlay) < Color.red(SKIN) - 30);
	}

	/**
	 * Presses done, lets the saving work run and returns the written files sorted by path, so
	 * indexes follow file names rather than write order.
	 */
	private File[] create() {
		editor.findViewById(R.id.imageButtonDone).performClick();
		runTasks();
		File[] saved = new File(Constant.EMOJI).listFiles();
		Arrays.sort(saved);
		return saved;
	}

	@Test
	public void createSavesOnePicturePerEmotionAndShowsThem() {
		File[] saved = create();

		assertEquals(15, saved.length);
		for (int emotion : new int[] { 0, 5 }) {
			Bitmap picture = BitmapFactory.decodeFile(saved[emotion].getPath());
			// (128, 141) is the centre of part 2 in the fallback layout; the pixel there must
			// match the drawable at index 2 of that emotion's row.
			assertEquals(centrePixel(Constant.emotions[emotion][2]), picture.getPixel(128, 141));
		}
		// Guards the check above: if both emotions shared that artwork, the pixel test could not
		// tell them apart.
		assertNotEquals(centrePixel(Constant.emotions[0][2]), centrePixel(Constant.emotions[5][2]));
		// Saving leaves the editor's five parts in place and shows the pager with one page per
		// file.
		assertEquals(5, view.getImages().size());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.layoutShowEmoji).getVisibility());
		assertEquals(15, ((ViewPager) editor.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void resultsPagerSavesDiscardsSharesAndMoves() {
		File[] saved = create();
		ViewPager pager = (ViewPager) editor.findViewById(R.id.pager);

		// Save keeps the current file and advances; discard deletes the shown file, saved[1], and
		// advances too.
		editor.findViewById(R.id.txtButtonSave).performClick();
		assertEquals(1, pager.getCurrentItem());
		editor.findViewById(R.id.txtButtonDisard).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(saved[0].exists());
		assertFalse(saved[1].exists());
		editor.findViewById(R.id.imgbtn_previous).performClick();
		editor.findViewById(R.id.imgbtn_previous).performClick();
		assertEquals(0, pager.getCurrentItem());
		editor.findViewById(R.id.imgbtn_next).performClick();
		assertEquals(1, pager.getCurrentItem());
		// Sharing on page 1 sends the file URI of saved[1], wrapped in the started intent.
		editor.findViewById(R.id.txtButtonShare).performClick();
		Intent share = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", share.getType());
		assertEquals(Uri.fromFile(saved[1]), share.getParcelableExtra(Intent.EXTRA_STREAM));

		editor.findViewById(R.id.imageButtonActivityStickerCloseNotification).performClick();
		assertEquals(View.GONE, editor.findViewById(R.id.relativeLayoutActivityStickerInfo).getVisibility());
		// Saving on the last of the 15 pages finishes the editor instead of advancing.
		pager.setCurrentItem(14);
		editor.findViewById(R.id.txtButtonSave).performClick();
		assertTrue(editor.isFinishing());
	}

	@Test
	public void theViewFitsEachNewBitmapAndSkipsAnUnloadedPart() {
		// In the 320x470 view a 1:10 bitmap cannot fill the width without overflowing the height,
		// so a side gap must appear; a 10:1 bitmap fills the width and leaves none.
		view.setBitmap(Bitmap.createBitmap(100, 1000, Bitmap.Config.ARGB_8888));
		assertTrue(view.gapRect.left > 0);
		view.setBitmap(Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888));
		assertEquals(0, view.gapRect.left, 0);

		// Draws once with every part, then again with part 0 unloaded. The centre of the last part
		// in the fallback layout, (160, 205), must come out the same, so an unloaded part is
		// skipped without stopping the rest.
		Bitmap whole = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(whole));
		view.getImages().get(0).unload();
		Bitmap drawn = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(drawn));
		assertEquals(whole.getPixel(160, 205), drawn.getPixel(160, 205));
	}

	/**
	 * Dispatches one event with a finger for each x, y pair, pointer ids counting up from 0, full
	 * pressure and no meta state; for pointer down and up the action carries the pointer index.
	 */
	private void touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
		}
		time += 500;
		view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static RectF bounds(Image part) {
		return new RectF(part.getMinX(), part.getMinY(), part.getMaxX(), part.getMaxY());
	}

	@Test
	public void oneFingerDragsThePartUnderItToTheTop() {
		Image leftEye = view.getImages().get(2);
		// Down on part 2's centre, then a move of +20, +30. CustomTouch adds the finger's travel
		// to the part's start position, so its centre lands on (148, 171).
		touch(MotionEvent.ACTION_DOWN, 128, 141);
		touch(MotionEvent.ACTION_MOVE, 148, 171);
		touch(MotionEvent.ACTION_UP, 148, 171);

		assertCentre(148, 171, leftEye);
		// Touching a part moves it to the end of the list, the top the test name refers to.
		assertSame(leftEye, view.getImages().get(4));
	}

	@Test
	public void emptySpaceOrAMoveOffScreenMovesNothing() {
		// Bounds are compared as a set, not by index, because a touched part moves within the
		// list.
		List<RectF> before = Arrays.asList(bounds(view.getImages().get(0)), bounds(view.getImages().get(1)), bounds(view.getImages().get(2)),
				bounds(view.getImages().get(3)), bounds(view.getImages().get(4)));
		// (20, 440) hits no part, so the following move finds nothing selected and is ignored.
		touch(MotionEvent.ACTION_DOWN, 20, 440);
		touch(MotionEvent.ACTION_MOVE, 100, 300);
		touch(MotionEvent.ACTION_UP, 100, 300);
		touch(MotionEvent.ACTION_DOWN, 160, 205);
		// Dragging the last part to x = -300 would take it off screen, so the refused move leaves
		// it where it was.
		touch(MotionEvent.ACTION_MOVE, -300, 205);
		touch(MotionEvent.ACTION_UP, -300, 205);

		for (Image part : view.getImages()) {
			assertTrue(before.contains(bounds(part)));
		}
	}

	@Test
	public void twoFingersScaleAndTurnThePart() {
		Image leftEye = view.getImages().get(2);
		float width = leftEye.getMaxX() - leftEye.getMinX();
		touch(MotionEvent.ACTION_DOWN, 118, 141);
		// Pointer down for index 1 puts the second finger 20 px right of the first; CustomTouch
		// re-anchors here, so the starting spread is 20 and the starting angle 0.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 118, 141, 138, 141);
		// A spread of 40 gives ratio 40 / 20 = 2, and the midpoint stays at (128, 141), so only
		// the size changes.
		touch(MotionEvent.ACTION_MOVE, 108, 141, 148, 141);

		// Image keeps its size in whole pixels, so the doubled width is a pixel or two off.
		assertEquals(2, (leftEye.getMaxX() - leftEye.getMinX()) / width, 0.15);
		assertCentre(128, 141, leftEye);
		// Both fingers now lie on x = 128, 40 apart: the ratio stays 2, the midpoint stays put and
		// the angle becomes atan2(40, 0) - 0 = pi / 2.
		touch(MotionEvent.ACTION_MOVE, 128, 121, 128, 161);
		assertEquals(Math.PI / 2, leftEye.getAngle(), 0.01);
	}
}
