package com.km.emojifacemaker;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One page per image path, each an ImageView with that file decoded to fit the screen.
 */
public class AdapterPager extends PagerAdapter {

	private Context context;

	private ArrayList<String> urls;

	private Point screen;

	public AdapterPager(Context context, ArrayList<String> urls, Point screen) {
		this.context = context;
		this.urls = urls;
		this.screen = screen;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		// A file that is gone decodes to null and leaves the page empty.
		imageView.setImageBitmap(new ThumbnailLoader(context, screen.x, screen.y).getBitmap(urls.get(position), true));
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
