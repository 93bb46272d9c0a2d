/*
 * Lists saved images from the Constant.EMOJI folder in a grid of thumbnails and opens
 * FullImageActivity for the one tapped. fillGallery rebuilds the list and a fresh ImageAdapter
 * each time it runs. onResume requests a media scan and then runs fillGallery again, so files
 * deleted or added while another screen was open show up on return. Thumbnails load through
 * Picasso into recycled row views that are held by ViewHolder.
 */
package com.km.emojifacemaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class GalleryActivity extends Activity {

	private ImageAdapter imageAdapter;

	private GridView gridView;

	public static final int REQUEST_FULL_IMAGE = 2, REQUEST_MULTI_IMAGE = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gallery);

		gridView = findViewById(R.id.gridview);

		// Runs here and again in onResume, which also follows onCreate, so the folder is listed
		// twice on first start.
		fillGallery();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Passes the file path under the same "url" key as Constant.EXTRA_INPUT_PATH,
				// together with the grid index. FullImageActivity opens at that index in its own
				// listing of the same folder.
				Intent intent = new Intent();
				intent.setClass(GalleryActivity.this, FullImageActivity.class);
				intent.putExtra("url", (String) imageAdapter.getItem(position));
				intent.putExtra("position", position);
				startActivityForResult(intent, REQUEST_FULL_IMAGE);
			}
		});

		//Google Analytics
		Tracker t = ((ApplicationController) getApplication()).getTracker();
		t.setScreenName("GalleryActivity");
		t.send(new HitBuilders.AppViewBuilder().build());

		if (AdMobManager.isReady(getApplication())) {
			AdMobManager.show();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (AdMobManager.isReady(getApplication())) {
				AdMobManager.show();
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshGallery();
		// Only requests the media scan; the listing reads the folder directly and does not wait
		// for the scan.
		fillGallery();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		refreshGallery();
		// Notifies the existing adapter only when a valid position comes back. A null data intent
		// throws, and the exception is caught and printed.
		if (resultCode == RESULT_OK && requestCode == REQUEST_FULL_IMAGE) {
			try {
				int position = data.getIntExtra("position", -1);
				if (position != -1) {
					imageAdapter.notifyDataSetChanged();
				}
			} catch (Exception ume) {
				ume.printStackTrace();
			}
		}
	}

	private void refreshGallery() {
		File file = Environment.getExternalStorageDirectory();

		Log.e("tag", "*******refresh gallery*******");
		Log.i("tag", "" + file.getAbsolutePath());
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	private void fillGallery() {

		ArrayList<FileItem> mList = new ArrayList<FileItem>();

		File f = new File(Constant.EMOJI);
		// A missing folder leaves the list empty and the grid blank.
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

		Collections.sort(mList, new SortComparator());

		// A new adapter replaces the old one, so the grid shows the latest folder contents.
		imageAdapter = new ImageAdapter(GalleryActivity.this, mList);
		gridView.setAdapter(imageAdapter);
		imageAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public class ImageAdapter extends BaseAdapter {
		Context mContext;
		ArrayList<FileItem> mList;
		LayoutInflater mInflater;
		SparseBooleanArray mSparseBooleanArray;

		public ImageAdapter(Context context, ArrayList<FileItem> list) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mSparseBooleanArray = new SparseBooleanArray();
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are file paths, which the click handler casts to String.
			return mList.get(position).getUrl();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder mHolder;

			// Inflates a row only when no recycled view is offered; recycled rows reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_gallery_item, null);
				mHolder = new ViewHolder();

				mHolder.icon = convertView.findViewById(R.id.imageView1);

				convertView.setTag(mHolder);

			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			// Clears the previous thumbnail so that a recycled row does not show another file's
			// image while Picasso loads.
			mHolder.resetViews();

			mHolder.icon.setTag(mList.get(position).getUrl());
			Picasso.with(GalleryActivity.this).load("file://" + mList.get(position).getUrl()).resize(200, 200).centerInside().into(mHolder.icon);
			return convertView;
		}
	}

	public class ViewHolder {
		public ImageView icon;

		public void resetViews() {
			icon.setImageDrawable(null);

		}
	}
}
