/*
 * Exercises the saved-pictures screens under Robolectric. Before each test three blank PNGs are
 * written to the output folder with chosen modified times. Tests then build GalleryActivity and
 * FullImageActivity and read the grid adapter, the pager, and the intents, dialogs, toasts,
 * broadcasts and log lines they produce. Positions in both screens follow newest-first order,
 * which openFullView also assumes when it picks a file by position.
 */
package com.km.emojifacemaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

	private File oldest, newest, middle;

	/**
	 * Names and times disagree on purpose: by name the order is a, b, c, newest first it is b, c,
	 * a, so a grid sorted by name would fail.
	 */
	@Before
	public void saveThreePictures() throws Exception {
		File folder = new File(Constant.EMOJI);
		folder.mkdirs();
		for (File f : folder.listFiles()) {
			f.delete();
		}
		oldest = save("a.png", 1000000);
		newest = save("b.png", 3000000);
		middle = save("c.png", 2000000);
	}

	/**
	 * Writes a blank 30x20 PNG and sets its modified time in milliseconds.
	 */
	private File save(String name, long modified) throws Exception {
		File f = new File(Constant.EMOJI, name);
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		f.setLastModified(modified);
		return f;
	}

	/**
	 * Reads the grid adapter's items, the file paths, in display order.
	 */
	private List<String> grid(Activity gallery) {
		GridView grid = (GridView) gallery.findViewById(R.id.gridview);
		List<String> urls = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			urls.add((String) grid.getAdapter().getItem(i));
		}
		return urls;
	}

	/**
	 * Position counts in newest-first order and is passed along with the path.
	 */
	private FullImageActivity openFullView(int position) {
		String url = List.of(newest, middle, oldest).get(position).getAbsolutePath();
		Intent intent = new Intent().putExtra("url", url).putExtra("position", position);
		return Robolectric.buildActivity(FullImageActivity.class, intent).setup().get();
	}

	@Test
	public void gridShowsSavedPicturesNewestFirstThroughPicasso() throws Exception {
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();

		assertEquals(List.of(newest.getAbsolutePath(), middle.getAbsolutePath(), oldest.getAbsolutePath()), grid(gallery));
		ImageView thumbnail = (ImageView) ((GridView) gallery.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.imageView1);
		// Thumbnails load off the main thread: each round sleeps briefly so that work can run,
		// then advances the main looper to deliver the result, giving up after 50 rounds.
		for (int i = 0; i < 50 && thumbnail.getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idleFor(250, TimeUnit.MILLISECONDS);
		}
		assertNotNull(thumbnail.getDrawable());
	}

	@Test
	public void emptyOrMissingFolderGivesEmptyGrid() {
		for (File f : new File(Constant.EMOJI).listFiles()) {
			f.delete();
		}
		// An empty folder and a folder that no longer exists must both give an empty grid rather
		// than fail.
		assertEquals(0, grid(Robolectric.buildActivity(GalleryActivity.class).setup().get()).size());
		new File(Constant.EMOJI).delete();
		assertEquals(0, grid(Robolectric.buildActivity(GalleryActivity.class).setup().get()).size());
	}

	@Test
	public void tapOpensFullViewAtThatPicture() {
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.gridview);
		// Tapping the second cell opens the full view on the middle picture, at page 1 of 3.
		grid.performItemClick(grid.getChildAt(1), 1, 1);

		Intent intent = shadowOf(gallery).getNextStartedActivity();
		assertEquals(FullImageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(middle.getAbsolutePath(), intent.getStringExtra("url"));
		FullImageActivity full = Robolectric.buildActivity(FullImageActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) full.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void deleteAsksThenDeletesTheShownPicture() {
		FullImageActivity full = openFullView(0);
		((ViewPager) full.findViewById(R.id.pager)).setCurrentItem(1);

		full.findViewById(R.id.ButtonDelete).performClick();
		// Declining leaves the file and the screen as they were.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(middle.exists());
		assertFalse(full.isFinishing());

		full.findViewById(R.id.ButtonDelete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming on page 1 deletes only the middle picture, shows a toast, asks the media
		// scanner to rescan, closes the screen, and a fresh gallery lists the two that are left.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(middle.exists());
		assertTrue(newest.exists());
		assertEquals("Picture is Deleted.", ShadowToast.getTextOfLatestToast());
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent scan = broadcasts.get(broadcasts.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		// The scan broadcast carries the folder's path, not the deleted file's.
		assertEquals(new File(Constant.EMOJI).getAbsolutePath(), scan.getData().getPath());
		assertTrue(full.isFinishing());
		assertEquals(List.of(newest.getAbsolutePath(), oldest.getAbsolutePath()), grid(Robolectric.buildActivity(GalleryActivity.class).setup().get()));
	}

	@Test
	public void shareSendsTheShownPicture() {
		FullImageActivity full = openFullView(0);
		((ViewPager) full.findViewById(R.id.pager)).setCurrentItem(2);

		// Share wraps an image/png send of the shown page's file, here the oldest at page 2, in a
		// chooser.
		full.findViewById(R.id.ButtonShare).performClick();
		Intent chooser = shadowOf(full).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/png", share.getType());
		assertEquals(Uri.fromFile(oldest), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void eachScreenSendsItsScreenViewAndBackClosesItWithNoAdReady() {
		// The editor is built here without a url extra.
		List<Activity> screens = List.of(Robolectric.buildActivity(GalleryActivity.class).setup().get(), openFullView(0),
				Robolectric.buildActivity(FaceDetectionActivity.class).setup().get());

		for (Activity screen : screens) {
			String name = screen.getClass().getSimpleName();
			int hits = 0;
			// Counts the Tracker log lines that name this screen as a screen view; exactly one
			// must have been sent.
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
				hits += item.msg.startsWith("hit for " + name + ":") && item.msg.contains("screenview") ? 1 : 0;
			}
			assertEquals(name, 1, hits);
			// A full back press, key down then key up, must finish each screen.
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(name, screen.isFinishing());
		}
	}
}
