package com.km.emojifacemaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The start: Robolectric as the host. It starts the activity named by -Dactivity (default the
 * launcher, GalleryActivity) with the extras -Durl and -Dposition, clicks the views whose ids
 * -Dclick names (comma separated), writes the window to target/start.png and prints the pictures
 * saved under Constant.EMOJI. Run: mvn test -Dtest=Start [-Dactivity=...] [-Durl=...] [-Dclick=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	private PausedExecutorService tasks = new PausedExecutorService();

	@Test
	public void start() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		Intent intent = new Intent();
		if (System.getProperty("url") != null) {
			intent.putExtra("url", System.getProperty("url"));
		}
		intent.putExtra("position", Integer.parseInt(System.getProperty("position", "0")));
		Class<? extends Activity> type = Class.forName("com.km.emojifacemaker." + System.getProperty("activity", "GalleryActivity"))
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		for (String id : System.getProperty("click", "").split(",")) {
			if (!id.isEmpty()) {
				activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
				settle();
			}
		}
		View window = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		File out = new File("target/start.png");
		FileOutputStream stream = new FileOutputStream(out);
		shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("Window of " + type.getSimpleName() + " written to " + out.getAbsolutePath());
		File[] saved = new File(Constant.EMOJI).listFiles();
		System.out.println((saved == null ? 0 : saved.length) + " pictures saved under " + Constant.EMOJI);
		for (int i = 0; saved != null && i < saved.length; i++) {
			System.out.println("  " + saved[i].getName());
		}
	}

	/** Runs the app's AsyncTasks, then lets the main looper and Picasso's delivery catch up. */
	private void settle() throws InterruptedException {
		do {
			Thread.sleep(100);
			shadowOf(getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
		} while (tasks.runAll() > 0);
		shadowOf(getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
	}
}
