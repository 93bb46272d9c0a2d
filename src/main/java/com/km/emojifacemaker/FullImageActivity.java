/*
 * Shows one image full screen in a ViewPager and lets the user page through the other files in the
 * same folder, delete the current one or share it. onCreate reads the path and start position from
 * the launching intent, and fillGallery lists and sorts the folder's files into urls. The page
 * listener keeps position and imageurl in step with the page shown. The Delete and Share buttons
 * act on imageurl, and a delete closes the screen and requests a media scan of the folder.
 */
package com.km.emojifacemaker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FullImageActivity extends Activity implements View.OnClickListener {

	private LinearLayout progressbar;
	private ProgressDialog dialog;
	public String dstPath;
	String imageurl = null;
	private Point point;
	private ViewPager mPager;
	private int position = 0;
	
	private static final String TAG = "KM";
	
	/**
	 * Paths in the sorted order handed to the pager, so an index here equals the page number.
	 */
	private ArrayList<String> urls = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fillimage);
		
		mPager = findViewById(R.id.pager);
		progressbar = findViewById(R.id.progressbar);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Screen size that is passed on to AdapterPager.
		point = getDisplaySize(display);

		imageurl = getIntent().getStringExtra(Constant.EXTRA_INPUT_PATH);
		Log.v(TAG, "Image URL: "+ imageurl);
		
		// Defaults to -1 when the extra is missing. GalleryActivity passes its grid index, which
		// lines up with the pager index because both lists come from the same folder sorted with
		// SortComparator.
		position = getIntent().getIntExtra("position", -1);

		fillGallery(imageurl);

		//Google Analytics
		Tracker t = ((ApplicationController) getApplication()).getTracker();
		t.setScreenName("FullImageActivity");
		t.send(new HitBuilders.AppViewBuilder().build());

		// Shows an ad on opening when the ad manager reports one is ready.
		if (AdMobManager.isReady(getApplication())) {
			AdMobManager.show();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When an ad is ready, Back shows it, closes this screen and consumes the key. Otherwise
		// the normal Back handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (AdMobManager.isReady(getApplication())) {
				AdMobManager.show();
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	

	private void fillGallery(String url) {

		
		ArrayList<FileItem> mList = new ArrayList<FileItem>();

		// Only the parent folder of this path is used: every regular file in it becomes a page,
		// and subfolders are skipped.
		File file = new File(url);
		
		File f = file.getParentFile();
		if (f.exists()) {
			File[] files = f.listFiles();

			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					FileItem p = new FileItem();
					p.setModifiedDate(files[i].lastModified());
					p.setUrl(files[i].getAbsolutePath());
					mList.add(p);

				}
			}
		}

		// Sorts with SortComparator so that the pager order matches the gallery grid order.
		Collections.sort(mList, new SortComparator());
		
		for(FileItem fileItem : mList){
			urls.add(fileItem.getUrl());
		}
		
		AdapterPager adapter = new AdapterPager(this, urls, point);
		mPager.setAdapter(adapter);
		mPager.setCurrentItem(position);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				 // Records the page currently shown and its file, which Delete and Share act on.
				 FullImageActivity.this.position = position;
				 imageurl = urls.get(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});

		progressbar.setVisibility(View.GONE);
	}

	@Deprecated
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		try {
			// Falls back to the older width and height getters when getSize is missing on the
			// device at runtime.
			display.getSize(point);
		} catch (java.lang.NoSuchMethodError ignore) { // Older device
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	private void refreshGallery(String dstPath) {
		File file;
		// With no path, the whole external storage root is scanned.
		if (dstPath == null) {
			file = Environment.getExternalStorageDirectory();

		} else {
			file = new File(dstPath);
		}

		Log.e("tag", "*******refresh gallery*******");
		Log.i("tag", "" + file.getAbsolutePath());
		// Asks the media scanner to rescan the path so that the deleted file drops out of media
		// listings.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ButtonDelete:
			showDeleteConfirmationDialog();
			break;
		case R.id.ButtonShare:
			// Shares imageurl, which the page listener keeps pointing at the current page; before
			// any page change it is the path from the intent.
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("image/png");
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imageurl)));
			startActivity(Intent.createChooser(share, "My Emoji"));
			break;
		}
	}

	private void showDeleteConfirmationDialog() {
		new AlertDialog.Builder(FullImageActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Delete File ?")
				.setMessage("Are you sure you want to delete the file?. You will lose it permanently.").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						File file = new File(imageurl);
						// delete returns false on failure. The screen closes and the folder is
						// rescanned either way, and only the toast depends on success.
						boolean deleted = file.delete();
						if (deleted) {
							Toast.makeText(FullImageActivity.this, "Picture is Deleted.", Toast.LENGTH_SHORT).show();
						}
						finish();
						refreshGallery(file.getParent());
					}
				}).setNegativeButton("No", null).show();
	}
}
