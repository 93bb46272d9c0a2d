/*
 * Builds a set of emoji-style pictures from a photo whose path arrives as the "url" intent extra.
 * BackgroundProcessing loads and rotates the photo, finds one face with the platform FaceDetector,
 * and cuts it to an oval mask. It then turns the face parts into five rects in view coordinates
 * and places a sticker on each. When Done is pressed, CreateEmojiTask walks Constant.emotions,
 * swaps the part bitmaps, adds extra stickers for some rows, renders and saves each result, and
 * fills a pager with the saved files. The shared state is mList (bitmap coordinates),
 * mListDrawRect (view coordinates), originalEllipseBitmap, urls and selectedEmoji, and the steps
 * must run in processBitmap's order.
 */
package com.km.emojifacemaker;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Screen activity and click handler for every button in its layout; onClick switches on the view
 * id.
 */
public class FaceDetectionActivity extends FragmentActivity implements
		OnClickListener {
	/**
	 * Face-part rects in bitmap coordinates, in the order left brow, right brow, left eye, right
	 * eye, mouth; detectFaces fills them and processBitmap shifts them into the trimmed bitmap's
	 * frame.
	 */
	ArrayList<RectF> mList = new ArrayList<RectF>();
	/**
	 * The same five parts in view coordinates, filled by mapRectToScreen from mList or directly by
	 * the no-face fallback in detectFaces; indexes 0 to 4 are read by addParts, getFaceOnly and
	 * CreateEmojiTask.
	 */
	ArrayList<RectF> mListDrawRect = new ArrayList<RectF>();
	/**
	 * The detector is asked for at most one face, and only mFaces[0] is ever read.
	 */
	private static final int MAX_FACES = 1;
	private String url;
	private FaceDetectionView mView;
	private Point screen;
	/**
	 * The masked and trimmed photo set by getCroppedEllipse; addblurFaceOver layers its effects on
	 * top of it.
	 */
	private Bitmap originalEllipseBitmap;
	private RelativeLayout layoutShowEmoji;
	private ViewPager mPager;

	/**
	 * One dialog slot shared by both tasks: each onPreExecute shows a dialog only while this is
	 * null, and each onPostExecute dismisses it and clears it.
	 */
	public ProgressDialog pd;
	/**
	 * Index of the shown page, which is also the emotion row and the index into urls; both the
	 * pager listener and the buttons keep it current.
	 */
	protected int selectedEmoji;

	// ORDER WISE EMOJES
	private int emojiset[] = { R.drawable.emoji_left_eyebrow_1,
			R.drawable.emoji_right_eyebrow_1, R.drawable.emoji_left_eye_1,
			R.drawable.emoji_right_eye_1, R.drawable.emoji_lips_1, };
	private ImageButton imgbtn_previous;
	private ImageButton imgbtn_next;
	/**
	 * Absolute paths of the saved PNGs, appended in emotion order, so page i shows the picture for
	 * emotion row i.
	 */
	private ArrayList<String> urls = new ArrayList<String>();

	/**
	 * The screen size is read first because ThumbnailLoader, the fallback face layout and every
	 * coordinate mapping depend on it.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_face_detection);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screen = getDisplaySize(display);
		
		mView = findViewById(R.id.sticker);
		layoutShowEmoji = findViewById(R.id.layoutShowEmoji);
		
		imgbtn_previous = findViewById(R.id.imgbtn_previous);
		imgbtn_next = findViewById(R.id.imgbtn_next);
		
		// Previous stays hidden until the pager reports a selected page.
		imgbtn_previous.setVisibility(View.INVISIBLE);

		Resources res = getResources();
		Bundle b = getIntent().getExtras();
		// With no extras or no "url" string, nothing is processed and both rect lists stay empty.
		if (b != null) {
			if (b.getString("url") != null) {
				url = b.getString("url");
				// Runs processBitmap on a worker thread while a progress dialog blocks input.
				new BackgroundProcessing().execute();
			}
		}
		mPager = findViewById(R.id.pager);
		// Keeps selectedEmoji in step with swipes, so the buttons in onClick act on the page that
		// is shown.
		mPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected( int pos) {
				selectedEmoji = pos;
				imgbtn_previous.setVisibility(View.VISIBLE);
				// Page 14 is treated as the last page, so the next button is hidden there and shown
				// on the others. The previous button becomes visible once any page is selected.
				if (pos == 14)
					imgbtn_next.setVisibility(View.INVISIBLE);
				else
					imgbtn_next.setVisibility(View.VISIBLE);
				
			}
			@Override
			public void onPageScrolled( int position, float positionOffset,
					int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged( int state) {}
		});
		// Get tracker.
		Tracker t = ((ApplicationController) getApplication()).getTracker();

		// Set screen name.
		t.setScreenName("FaceDetectionActivity");

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		if (AdMobManager.isReady(getApplication())) {
			AdMobManager.show();
		}
	}

	/**
	 * If Back is pressed while an ad is ready, the ad is shown, the screen closes and true
	 * consumes the key; any other key, or Back with no ad ready, goes to the default handling.
	 */
	@Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && AdMobManager.isReady(getApplication())) {
			AdMobManager.show();
			finish();
		}else
        	result =super.onKeyDown(keyCode, event);
        
        return result;
    }
	/**
	 * Wraps processBitmap: the dialog comes first, then the work, and onPostExecute hands the
	 * result and the draw rects to the view.
	 */
	class BackgroundProcessing extends AsyncTask<Void, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			if (pd == null) {
				pd = new ProgressDialog(FaceDetectionActivity.this);
				pd.setTitle("Please Wait");
				pd.setMessage("Detecting Faces....");
				pd.setCancelable(false);
				pd.show();
			}
		}

		@Override
		protected Bitmap doInBackground(final Void... params) {

			return processBitmap();

		}

		@Override
		protected void onPostExecute( final Bitmap result) {
			// Clearing pd lets a later CreateEmojiTask open its own dialog.
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			// A null result means no face was found; the view then keeps the trimmed bitmap that
			// getCroppedEllipse already set.
			if (result != null)
				mView.setBitmap(result);
			// The rects are passed on in both cases, so the fallback layout is drawn too.
			mView.setmListDrawRect(mListDrawRect);
			mView.invalidate();
		}
	}

	/**
	 * The steps must stay in this order: crop before offsetting mList, because the offsets come
	 * from the trimmed rect; and crop before mapRectToScreen, because the mapping reads the size
	 * of the bitmap that getCroppedEllipse places in the view.
	 */
	public Bitmap processBitmap() {

		// LOAD BITMAP FROM URL
		ThumbnailLoader mLoader = new ThumbnailLoader(this, screen.x,
				screen.y);
		// The loader is given the screen size, so the later scale ratios relate this bitmap to the
		// screen.
		Bitmap bitmap = mLoader.getBitmap(url, true);

		// ROTATE IMAGE IF REQUIRED
		Bitmap bmp = ExifUtil.rotateBitmap(url, bitmap);

		// DETECT FACES
		detectFaces(bmp);

		// APPLY MASK AND CROP IMAGE
		RectF croppedRect = getCroppedEllipse(bmp);

		// OFFSET RECT BY CROPPED RECT TO STRETCH OUR CALCULATIONS
		// mList is empty when no face was found: the fallback fills mListDrawRect only.
		for (RectF rect : mList)
			rect.offset(-croppedRect.left, -croppedRect.top);

		// MAP RECT TO SCREEN OFFSET
		mapRectToScreen();

		// Places one sticker per draw rect, using emojiset's order.
		addParts();

		// Without a found face there is no overlay, and the view keeps the cropped bitmap.
		return mList.isEmpty() ? null : addblurFaceOver();

	}

	/**
	 * Scales the oval mask drawable to the photo size and zeroes every photo pixel whose mask
	 * pixel has a non-zero int value. It then trims the result and returns the trimmed area's
	 * rect, whose left and top give the mList offset. Example: a trimmed left of 120 and top of 80
	 * move an eye at (300,400) to (180,320).
	 */
	private RectF getCroppedEllipse(final Bitmap bmp) {
		Bitmap mask = getBitmap(R.drawable.camera_ovel, false);
		// Scaling to the exact photo size makes both pixel arrays line up index by index.
		mask = Bitmap.createScaledBitmap(mask, bmp.getWidth(), bmp.getHeight(), false);

		int width = mask.getWidth();
		int height = mask.getHeight();

		int length = width * height;
		int pixelsOriginal[] = new int[length];
		int pixelsMask[] = new int[length];
		bmp.getPixels(pixelsOriginal, 0, width, 0, 0, width, height);
		mask.getPixels(pixelsMask, 0, width, 0, 0, width, height);

		for (int i = 0; i < length; i++) {
			if (pixelsMask[i] != 0) {
				pixelsOriginal[i] = 0;
			}
		}

		Bitmap maskedBitmap = Bitmap.createBitmap(width, height,
				Config.ARGB_8888);
		maskedBitmap.setPixels(pixelsOriginal, 0, width, 0, 0, width,
				height);
		// EffectsLib.trimBitmap returns an Object array whose first slot is read as the trimmed
		// bitmap and whose second as its RectF.
		Object trimmedValue[] = EffectsLib.trimBitmap(maskedBitmap);
		originalEllipseBitmap = (Bitmap) trimmedValue[0];
		RectF rect = (RectF) trimmedValue[1];

		// The view's bitmap is set here, so later code that reads mView.getBitmap() sees the
		// trimmed size.
		mView.setBitmap(originalEllipseBitmap);
		return rect;
	}

	/**
	 * Called only when mList holds the five face parts. It blurs and darkens the trimmed photo and
	 * keeps only an oval face area. That layer goes over the photo, then a patch over the eyes and
	 * mouth is added, and the whole is brightened by 10.
	 */
	private Bitmap addblurFaceOver() {
		Bitmap blurr = EffectsLib.fastBlur(originalEllipseBitmap, 5);

		blurr = EffectsLib.getDarkerBitmap(blurr);
		blurr = getFaceOnly(blurr);

		Bitmap overlay = EffectsLib.overLapBitmap(originalEllipseBitmap,
				blurr);

		// These rects are in trimmed-bitmap coordinates from mList. The eye band runs from the
		// left eye's left edge to the right eye's right edge, and the mouth band runs from the
		// bottom of the eyes to the bottom of the mouth.
		RectF eyeRect = new RectF(mList.get(2).left, mList.get(2).top,
				mList.get(3).right, mList.get(2).bottom);
		RectF mouthRect = new RectF(mList.get(4).left, mList.get(2).bottom,
				mList.get(4).right, mList.get(4).bottom);
		// The mouth band moves down by a fifth of its height and the eye band moves up by a
		// quarter of its height; for example, a 60 px eye band rises 15 px.
		mouthRect.offset(0, mouthRect.height() / 5);
		eyeRect.offset(0, -eyeRect.height() / 4);
		Bitmap cropEyesandMouth = cropEyesandMouth(null, eyeRect, mouthRect);
		overlay = EffectsLib.brighten(
				EffectsLib.overLapBitmap(overlay, cropEyesandMouth), 10);
		return overlay;

	}

	/**
	 * The entry at index i gets drawable emojiset[i] and the matching part type, so mListDrawRect
	 * must hold at most five rects in emojiset order. Both paths that fill it add exactly five.
	 */
	public void addParts() {

		Resources res = this.getResources();
		for (int i = 0; i < mListDrawRect.size(); i++) {
			RectF rect = mListDrawRect.get(i);
			Bitmap mbitmap = getBitmap(emojiset[i], false);

			Image img = new Image(mbitmap, res);
			switch (i) {
			case 0:
				img.setType(Image.EYEBROW_LEFT);
				break;

			case 1:
				img.setType(Image.EYEBROW_RIGHT);
				break;
			case 2:
				img.setType(Image.EYE_LEFT);
				break;
			case 3:
				img.setType(Image.EYE_RIGHT);
				break;
			case 4:
				img.setType(Image.MOUTH);
				break;
			}

			// Each image is registered with the view and then placed in its view-coordinate rect,
			// one after the other.
			mView.init(img);
			mView.loadImages(getBaseContext(), rect);

		}

	}

	/**
	 * Builds the face oval from the draw rects. Its width is the brow centers widened by half the
	 * eye distance on each side, and its height runs from 0.75 eye distances above the left brow
	 * center to 2 below it. Example: eye centers at x 400 and 600 give a distance of 200; with
	 * brow centers (400,300) and (600,300), the face rect is (300,150)-(700,700).
	 */
	public Bitmap getFaceOnly( final Bitmap blurr) {
		ArrayList<RectF> drawRect = mListDrawRect;
		RectF eyeRect = new RectF(drawRect.get(2).left, drawRect.get(2).top,
				drawRect.get(3).right, drawRect.get(2).bottom);
		RectF mouthRect = new RectF(drawRect.get(4).left, drawRect.get(2).bottom,
				drawRect.get(4).right, drawRect.get(4).bottom);
		float eyeDistance = drawRect.get(3).centerX()
				- drawRect.get(2).centerX();
		RectF faceRect = new RectF(drawRect.get(0).centerX() - eyeDistance / 2,
				drawRect.get(0).centerY() - eyeDistance * 0.75f, drawRect.get(1).centerX() + eyeDistance / 2,
				drawRect.get(0).centerY() + eyeDistance * 2);

		// cutAndSave converts these view rects to bitmap coordinates before clipping.
		Bitmap bitmap = cutAndSave(blurr, faceRect, eyeRect, mouthRect);
		return (EffectsLib.getGradualyTransparentEdgesBitmap(bitmap));
	}

	/**
	 * Uses Display.getSize where it exists and falls back to the older width and height getters
	 * when the runtime throws NoSuchMethodError.
	 */
	@SuppressLint("NewApi")
	@Deprecated
	private static Point getDisplaySize(final Display display) {
		Point point = new Point();
		try {
			display.getSize(point);
		} catch (NoSuchMethodError ignore) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	/**
	 * Finds one face and derives five part rects from its eye midpoint and eye distance, adding
	 * them to mList. If no face is found, or the face is too small, it writes a fixed layout in
	 * screen coordinates straight into mListDrawRect.
	 */
	private void detectFaces( final Bitmap mBitmap) {

		if (mBitmap != null) {
			int w = mBitmap.getWidth();
			int h = mBitmap.getHeight();
			FaceDetector mFaceDetector = new FaceDetector(w, h, MAX_FACES);
			FaceDetector.Face[] mFaces = new FaceDetector.Face[MAX_FACES];
			// The platform FaceDetector works only on RGB_565 bitmaps, so the photo is drawn into
			// a 565 copy of the same size.
			Bitmap mFaceBitmap565 = Bitmap.createBitmap(w, h,
					Bitmap.Config.RGB_565);
			Paint mTempPaint = new Paint();
			Paint _vPaint = new Paint();

			mTempPaint.setDither(true);

			_vPaint.setColor(Color.RED);
			_vPaint.setStyle(Paint.Style.STROKE);
			_vPaint.setStrokeWidth(2);
			Canvas canvas = new Canvas();
			canvas.setBitmap(mFaceBitmap565);
			canvas.drawBitmap(mBitmap, 0, 0, mTempPaint);

			int numberOfFaceDetected = mFaceDetector.findFaces(mFaceBitmap565,
					mFaces);

			// Positions of the eyes and the mouth on the bitmap.
			Point xEyeLeft = null;
			Point xEyeRight = null;

			Point xMouth = null;

			// A scale of 1 keeps the detector's coordinates in the photo's own pixels.
			float mScale = 1;

			PointF eyeMidPt = new PointF();
			float myEyesDistance = 0;

			Log.i("FaceDetector", "Number of faces found: "
					+ numberOfFaceDetected);

			xEyeLeft = new Point();
			xEyeRight = new Point();

			xMouth = new Point();

			// Example: midpoint (500,400) and eye distance 120 give the left eye at (440,400), the
			// right eye at (560,400) and the mouth at (500,520). Each becomes a 120 px square
			// centred there, and each brow is a zero-width rect from y 340 to 400 above its eye.
			if (numberOfFaceDetected > 0) {

				FaceDetector.Face face = mFaces[0];
				myEyesDistance = face.eyesDistance() * mScale;
				int eyeDistance = (int) myEyesDistance;
				face.getMidPoint(eyeMidPt);

				eyeMidPt.x *= mScale;
				eyeMidPt.y *= mScale;
				xEyeLeft.x = (int) (eyeMidPt.x - eyeDistance / 2);
				xEyeLeft.y = (int) (eyeMidPt.y);
				xEyeRight.x = (int) (eyeMidPt.x + eyeDistance / 2);
				xEyeRight.y = (int) (eyeMidPt.y);

				xMouth.x = (int) (eyeMidPt.x);
				xMouth.y = (int) (eyeMidPt.y + eyeDistance);

				RectF leftEye = new RectF(xEyeLeft.x, xEyeLeft.y,
						xEyeLeft.x, xEyeLeft.y);
				RectF rightEye = new RectF(xEyeRight.x, xEyeRight.y,
						xEyeRight.x, xEyeRight.y);
				RectF mouth = new RectF(xMouth.x, xMouth.y, xMouth.x,
						xMouth.y);
				// A negative inset grows each point by half the eye distance on every side; the
				// halving is integer division.
				leftEye.inset(-eyeDistance / 2, -eyeDistance / 2);
				rightEye.inset(-eyeDistance / 2, -eyeDistance / 2);
				mouth.inset(-eyeDistance / 2, -eyeDistance / 2);

				RectF leftEyeBrow = new RectF(xEyeLeft.x, xEyeLeft.y
						- eyeDistance / 2, xEyeLeft.x, xEyeLeft.y);
				RectF rightEyeBrow = new RectF(xEyeRight.x, xEyeLeft.y
						- eyeDistance / 2, xEyeRight.x, xEyeRight.y);

				// The two eye widths must together exceed 15% of the bitmap width. Example: on a
				// 1000 px wide photo, each eye square must be wider than 75 px, or the face is
				// dropped.
				if (leftEye.width() + rightEye.width() > w * (0.15)) {
					mList.add(leftEyeBrow);
					mList.add(rightEyeBrow);
					mList.add(leftEye);
					mList.add(rightEye);
					mList.add(mouth);
				} else {
					// Setting the count to zero sends the code into the fallback below, and mList
					// stays empty.
					numberOfFaceDetected = 0;
				}

			}

			// The fallback layout is in screen coordinates and bypasses mList. Example: a
			// 1080x1920 screen gives an eye distance of 216, eyes at (432,576) and (648,576), and
			// the mouth at (540,792).
			if (numberOfFaceDetected == 0) {

				int numberHeight = (int) (screen.y * 0.3);
				int numberWidth = screen.x / 2;
				int eyeDistance = (int) (screen.x * 0.2);

				xEyeLeft.x = numberWidth - eyeDistance / 2;
				xEyeLeft.y = numberHeight;
				xEyeRight.x = numberWidth + eyeDistance / 2;
				xEyeRight.y = numberHeight;

				xMouth.x = numberWidth;
				xMouth.y = numberHeight + eyeDistance;

				RectF leftEye = new RectF(xEyeLeft.x, xEyeLeft.y,
						xEyeLeft.x, xEyeLeft.y);
				RectF rightEye = new RectF(xEyeRight.x, xEyeRight.y,
						xEyeRight.x, xEyeRight.y);
				RectF mouth = new RectF(xMouth.x, xMouth.y, xMouth.x,
						xMouth.y);

				// The brow rects are built before the insets, so leftEye.top is still the eye
				// center; after the inset it would be half an eye distance higher.
				RectF leftEye1 = new RectF(xEyeLeft.x, leftEye.top - eyeDistance
						/ 2, xEyeLeft.x, xEyeLeft.y);
				RectF rightEye1 = new RectF(xEyeRight.x, leftEye.top - eyeDistance
						/ 2, xEyeRight.x, xEyeRight.y);

				leftEye.inset(-eyeDistance / 2, -eyeDistance / 2);
				rightEye.inset(-eyeDistance / 2, -eyeDistance / 2);
				mouth.inset(-eyeDistance / 2, -eyeDistance / 2);

				mListDrawRect.add(leftEye1);
				mListDrawRect.add(rightEye1);
				mListDrawRect.add(leftEye);
				mListDrawRect.add(rightEye);
				mListDrawRect.add(mouth);
			}
		}

	}

	/**
	 * Save keeps the current file and advances; Discard deletes it and advances. Both close the
	 * screen on the last page. Previous closes on the first page.
	 */
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.txtButtonSave:
			if (selectedEmoji < urls.size() - 1) {
				mPager.setCurrentItem(++selectedEmoji);
			} else {
				finish();
			}
			break;
		case R.id.txtButtonDisard:
			// Discard deletes the saved file for the current page and moves on, or closes after the
			// last page, but its path stays in urls.
			if (selectedEmoji < urls.size()) {
				String url = urls.get(selectedEmoji);
				File image = new File(url);
				if (image.exists()) image.delete();
			}
			if (selectedEmoji < urls.size() - 1) {
				mPager.setCurrentItem(++selectedEmoji);
			} else {
				finish();
			}
			break;
		case R.id.txtButtonShare:
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/png");
			// Shares the current page's saved PNG as a file Uri through a chooser.
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(urls.get(selectedEmoji))));
			startActivity(Intent.createChooser(share, "My Emoji"));
			break;
		case R.id.imgbtn_previous:
			if (selectedEmoji>0) {
				mPager.setCurrentItem(--selectedEmoji);
			} else {
				finish();
			}
			break;
		case R.id.imgbtn_next:
			if (selectedEmoji<urls.size() - 1) {
				mPager.setCurrentItem(++selectedEmoji);
			} else {
				finish();
			}
			break;
		case R.id.imageButtonActivityStickerCloseNotification:
			 RelativeLayout relativeLayout = findViewById(R.id.relativeLayoutActivityStickerInfo);
             // Hides the info banner.
             relativeLayout.setVisibility(View.GONE);

            
			break;
		case R.id.imageButtonDone:
			// The task reads mListDrawRect indexes 2 to 4 and the view's images, which
			// processBitmap sets up.
			new CreateEmojiTask().execute();
			break;
		}
	}

	/**
	 * For each emotion row, it adds that row's extra stickers, swaps the five part bitmaps,
	 * renders a full-size picture, saves it and records its path. It then removes the extras, so
	 * the next row starts with only the five parts.
	 */
	class CreateEmojiTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			if (pd == null) {
				pd = new ProgressDialog(FaceDetectionActivity.this);
				pd.setTitle("Please Wait");
				pd.setMessage("Creating Emojis....");
				pd.setCancelable(false);
				pd.show();
			}
		}
		@Override
		protected Integer doInBackground(final Void... params) {
			int[][] emotion = Constant.emotions;
			ArrayList<Image> images = mView.getImages();
			Resources res = getResources();
			// Eye and mouth rects in view coordinates, used to place the extra stickers.
			RectF rectLeft = mListDrawRect.get(2);
			RectF rectRight = mListDrawRect.get(3);
			RectF mouth = mListDrawRect.get(4);
			for (int i = 0; i < emotion.length; i++) {
				 // Extras by row: 1 blush pair, 3 heart, 9 drop pair, 10 water pair, 11 goggles,
				 // 13 ring, 14 sleep marks. A row adds at most two images, which matches the two
				 // removals at the end.
				 if (i == 11) {
					RectF gogglesRect = new RectF(rectLeft.left, rectLeft.top, rectRight.right, rectLeft.bottom);
					Bitmap mbitmap = getBitmap(R.drawable.emoji_other_elements_12, false);
					Image img1 = new Image(mbitmap, res);
					img1.setType(Image.GOGGLES);
					mView.init(img1);
					mView.loadImages(getBaseContext(), gogglesRect);
				}

				if (i == 1) {

					// Each blush area runs from the bottom of an eye down to the top of the mouth.
					// The left area moves out by a fifth of its width and the right by the same
					// amount; for example, 24 px for a 120 px eye.
					RectF blushRectLeft = new RectF(rectLeft.left, rectLeft.bottom,
							rectLeft.right, mouth.top);
					RectF blushRectRight = new RectF(rectRight.left,
							rectRight.bottom, rectRight.right, mouth.top);

					Bitmap mbitmap = getBitmap(R.drawable.emoji_other_elements_2, false);

					Image img1 = new Image(mbitmap, res);

					img1.setType(Image.BLUSH);
					mView.init(img1);
					blushRectLeft.offset(-blushRectLeft.width() / 5, 0);
					blushRectRight.offset(blushRectLeft.width() / 5, 0);
					mView.loadImages(getBaseContext(), blushRectLeft);

					Image img2 = new Image(mbitmap, res);

					img2.setType(Image.BLUSH);
					mView.init(img2);
					mView.loadImages(getBaseContext(), blushRectRight);

				}
				if (i == 10) {

					// Each stream is the middle third of its eye's width and runs from the top of
					// the eye to the bottom of the mouth; for example, a left eye at 400 that is
					// 120 wide gives 440 to 480.
					RectF dropRectLeft = new RectF(rectLeft.left
							+ rectLeft.width() / 3, rectLeft.top, rectLeft.right
							- rectLeft.width() / 3, mouth.bottom);
					RectF dropRectRight = new RectF(rectRight.left
							+ rectLeft.width() / 3, rectRight.top,
							rectRight.right - rectLeft.width() / 3,
							mouth.bottom);
					Bitmap mbitmap = getBitmap(R.drawable.emoji_other_elements_11, false);
					Image img1 = new Image(mbitmap, res);

					img1.setType(Image.WATER);
					mView.init(img1);
					dropRectLeft.offset(-dropRectLeft.width() / 5, 0);
					dropRectRight.offset(dropRectRight.width() / 5, 0);
					mView.loadImages(getBaseContext(), dropRectLeft);

					Image img2 = new Image(EffectsLib.flip(mbitmap,
							2), res);

					img2.setType(Image.WATER);
					mView.init(img2);
					mView.loadImages(getBaseContext(), dropRectRight);

				}

				if (i == 9) {

					// Each drop covers the outer half of its eye, from the bottom of the eye down
					// to a third of the mouth's height above the mouth.
					RectF dropRectLeft = new RectF(rectLeft.left, rectLeft.bottom,
							rectLeft.centerX(), mouth.top - mouth.height() / 3);
					RectF dropRectRight = new RectF(rectRight.centerX(),
							rectRight.bottom, rectRight.right, mouth.top
									- mouth.height() / 3);
					Bitmap mbitmap = getBitmap(R.drawable.emoji_other_elements_10, false);
					Image img1 = new Image(mbitmap, res);

					img1.setType(Image.DROP);
					mView.init(img1);
					dropRectLeft.offset(-dropRectLeft.width() / 5, 0);
					dropRectRight.offset(dropRectRight.width() / 5, 0);
					mView.loadImages(getBaseContext(), dropRectLeft);

					Image img2 = new Image(EffectsLib.flip(mbitmap,
							2), res);

					img2.setType(Image.DROP);
					mView.init(img2);
					mView.loadImages(getBaseContext(), dropRectRight);

				}
				if (i == 14) {

					// Starts at the mouth center and reaches one eye width right of the mouth and
					// one eye width above its center.
					RectF partRect = new RectF(mouth.centerX(), mouth.centerY()
							- rectLeft.width() * 1f, mouth.right + rectLeft.width()
							* 1f, mouth.centerY());
					Bitmap mbitmap = getBitmap(
							R.drawable.emoji_other_elements_15, false);
					Image img1 = new Image(mbitmap, res);

					img1.setType(Image.ZZZZZ);
					mView.init(img1);
					mView.loadImages(getBaseContext(), partRect);

				}
				if (i == 3) {

					// Same left, top and right as row 14's rect, but it runs down to the bottom of
					// the mouth.
					RectF partRect = new RectF(mouth.centerX(), mouth.centerY()
							- rectLeft.width() * 1f, mouth.right + rectLeft.width(),
							mouth.bottom);
					Bitmap mbitmap = getBitmap(R.drawable.emoji_other_elements_4, false);
					Image img1 = new Image(mbitmap, res);

					img1.setType(Image.LOVE);
					mView.init(img1);
					mView.loadImages(getBaseContext(), partRect);

				}
				if (i == 13) {

					// Spans both eyes and rises two eye widths above the top of the eyes.
					RectF ring = new RectF(rectLeft.left, rectLeft.top
							- rectLeft.width() * 2f, rectRight.right,
							rectLeft.top);
					Bitmap mbitmap = getBitmap(
							R.drawable.emoji_other_elements_14, false);
					Image img1 = new Image(mbitmap, res);

					img1.setType(Image.RING);
					mView.init(img1);
					mView.loadImages(getBaseContext(), ring);

				}

				// Each emotions row holds resource ids in emojiset order: left brow, right brow,
				// left eye, right eye, mouth.
				int[] parts = emotion[i];

				// Images in the view's list are changed in place, so each of the five parts takes
				// this row's drawable; extras have other types and keep their bitmap.
				for (Image img : images) {
					if (img.getType() == Image.EYEBROW_LEFT) {
						img.setBitmap(getBitmap(parts[0], false));
					} else if (img.getType() == Image.EYEBROW_RIGHT) {
						img.setBitmap(getBitmap(parts[1], false));
					} else if (img.getType() == Image.EYE_LEFT) {
						img.setBitmap(getBitmap(parts[2], false));
					} else if (img.getType() == Image.EYE_RIGHT) {
						img.setBitmap(getBitmap(parts[3], false));
					} else if (img.getType() == Image.MOUTH) {
						img.setBitmap(getBitmap(parts[4], false));
					}
				}

				// The render uses this row's nudges, and adding its path here keeps urls in row
				// order.
				Bitmap original = saveBitmap(i);
				urls.add(saveOutput(original));
				
				// The five parts were added first by addParts and the extras after them, so
				// removing index 5 up to twice drops only this row's extras.
				if (images.size() > 5) mView.getImages().remove(5);
				if (images.size() > 5) mView.getImages().remove(5);
			}

			return 1;
		}

		@Override
		protected void onPostExecute( final Integer result) {
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			// Shows the result layout and fills the pager with every saved path.
			layoutShowEmoji.setVisibility(View.VISIBLE);

			AdapterPager adapter = new AdapterPager(
					FaceDetectionActivity.this, urls, screen);
			mPager.setAdapter(adapter);

			if (AdMobManager.isReady(getApplication())) {
				AdMobManager.show();
			}
		}
	}
	
	/**
	 * Blurs the view's bitmap with radius 50 into two copies. One copy keeps only the mouth rect
	 * and the other only the eye rect; both get faded edges and are then combined. The rects
	 * arrive in bitmap coordinates.
	 */
	private Bitmap cropEyesandMouth( final RectF faceRect, final RectF eyeRect, final RectF mouthRect) {
		Bitmap blur = EffectsLib.fastBlur(mView.getBitmap(), 50);

		Bitmap b = Bitmap.createBitmap(blur.getWidth(), blur.getHeight(),
				Config.ARGB_8888);
		Bitmap b1 = Bitmap.createBitmap(blur.getWidth(), blur.getHeight(),
				Config.ARGB_8888);

		Rect eRect = new Rect((int) eyeRect.left, (int) eyeRect.top,
				(int) eyeRect.right, (int) eyeRect.bottom);
		Rect mRect = new Rect((int) mouthRect.left, (int) mouthRect.top,
				(int) mouthRect.right, (int) mouthRect.bottom);

		Canvas c1 = new Canvas(b1);
		Canvas c = new Canvas(b);
		c.drawBitmap(blur, 0, 0, null);
		c1.drawBitmap(blur, 0, 0, null);

		// A DIFFERENCE clip limits the following clear to everything outside the rect, so only the
		// rect's pixels survive.
		c.clipRect(mRect, Region.Op.DIFFERENCE);
		c1.clipRect(eRect, Region.Op.DIFFERENCE);
		c.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR);
		c1.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR);
		b = EffectsLib.overLapBitmap(
				EffectsLib.getGradualyTransparentEdgesBitmap(b),
				EffectsLib.getGradualyTransparentEdgesBitmap(b1));

		return b;

	}

	/**
	 * Draws the blurred bitmap into a transparent bitmap of the same size. Only an oval inscribed
	 * in the face rect, mapped to bitmap coordinates, is drawn, and a paint with an 8 px normal
	 * blur mask filter softens it.
	 */
	private Bitmap cutAndSave( final Bitmap bitmap, final RectF faceRect, final RectF eyeRect, final RectF mouthRect) {
		Bitmap b = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Config.ARGB_8888);

		Rect src = mapScreenToImage(bitmap, faceRect);
		Rect eRect = mapScreenToImage(bitmap, eyeRect);
		eRect.inset(0, eRect.height() / 4);

		Rect mRect = mapScreenToImage(bitmap, mouthRect);
		eRect.offset(-src.left, -src.top);
		mRect.offset(-src.left, -src.top);

		Canvas c = new Canvas(b);
		Path mPath = new Path();
		// The clip path limits drawing to the oval; pixels outside it stay transparent.
		mPath.addOval(new RectF(src), Path.Direction.CW);
		c.clipPath(mPath);

		Paint m_Paint = new Paint(0);
		m_Paint.setColor(Color.WHITE);
		m_Paint.setMaskFilter(new android.graphics.BlurMaskFilter(8,
				android.graphics.BlurMaskFilter.Blur.NORMAL));
		c.drawBitmap(bitmap, 0, 0, m_Paint);

		return b;

	}

	/**
	 * Reverses mapRectToScreen: it subtracts the view's gapRect and scales by the bitmap-to-view
	 * ratio. Example: a 1080 px screen, gap left 40 and a 500 px wide bitmap give a ratio of 0.5,
	 * so a left of 240 maps to 100. The right and bottom edges subtract gapRect.right and
	 * gapRect.bottom.
	 */
	private Rect mapScreenToImage(final Bitmap bitmap, final RectF faceRect) {

		float w, h;
		w = screen.x;
		h = screen.y;

		int minX = (int) faceRect.left;
		int minY = (int) faceRect.top;
		int maxX = (int) faceRect.right;
		int maxY = (int) faceRect.bottom;
		int sHeight = bitmap.getHeight();
		int sWidth = bitmap.getWidth();
		int deltaHeight = (int) (h - 2 * mView.gapRect.top);
		int deltaWidth = (int) (w - 2 * mView.gapRect.left);

		float ratioHeight = sHeight * 1.0f / deltaHeight;
		float ratioWidth = sWidth * 1.0f / deltaWidth;

		float minXRect = (minX - mView.gapRect.left) * ratioWidth;
		float maxXRect = (maxX - mView.gapRect.right) * ratioWidth;
		float minYRect = (minY - mView.gapRect.top) * ratioHeight;
		float maxYRect = (maxY - mView.gapRect.bottom) * (ratioHeight);

		// Bitmap original Rect

		Rect r = new Rect((int) minXRect, (int) minYRect, (int) maxXRect,
				(int) maxYRect);

		return r;

	}

	/**
	 * Adds one view-coordinate rect to mListDrawRect for each mList rect, in the same order, so
	 * the five-part order carries over.
	 */
	private void mapRectToScreen() {
		for (RectF faceRect : mList) {
			// The view's bitmap here is the trimmed ellipse from getCroppedEllipse, and only its
			// size is read.
			Bitmap bitmap = mView.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
			float w, h;
			w = screen.x;
			h = screen.y;

			int sHeight = bitmap.getHeight();
			int sWidth = bitmap.getWidth();
			int deltaHeight = (int) (h - 2 * mView.gapRect.top);
			int deltaWidth = (int) (w - 2 * mView.gapRect.left);

			// This is the scale from bitmap to view, where the usable view extent is the screen
			// minus gapRect on both sides. Example: a 1080 px screen, gapRect.left 40 and a 500 px
			// wide bitmap give a ratio of 2, so a rect left of 100 maps to 240.
			float ratioHeight = deltaHeight * 1.0f / sHeight;
			float ratioWidth = deltaWidth * 1.0f / sWidth;

			float minXRect = (mView.gapRect.left + faceRect.left * ratioWidth);
			float maxXRect = (mView.gapRect.left + faceRect.right * ratioWidth);
			float minYRect = (mView.gapRect.top + faceRect.top * ratioHeight);
			float maxYRect = (mView.gapRect.top + faceRect.bottom * ratioHeight);

			// Bitmap original Rect

			RectF r = new RectF(minXRect, minYRect, maxXRect, maxYRect);

			mListDrawRect.add(r);
		}
	}

	/**
	 * Creates the output folder if needed and writes the bitmap as a PNG named by the current time
	 * in milliseconds. The path is returned even if opening or writing fails; those errors are
	 * only logged.
	 */
	private String saveOutput(final Bitmap bitmap) {
		new File(Constant.EMOJI).mkdirs();
		File f = new File(Constant.EMOJI, System.currentTimeMillis() + ".png");
		String filePath = f.getAbsolutePath();
		Uri tempSaveUri = Uri.fromFile(f);
		if (tempSaveUri != null) {
			OutputStream outputStream = null;
			try {
				outputStream = getContentResolver().openOutputStream(
						tempSaveUri);
				if (outputStream != null) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				}
			} catch (IOException ex) {
				Log.e("TAG", "Cannot open file: " + tempSaveUri, ex);
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			Log.e("TAG", "neni definovana adresa pro ulozeni");
		}
		return filePath;
	}

	/**
	 * Decodes a drawable with RGB_565 as the preferred format and dithering. The flag turns
	 * density scaling on or off, and every caller here passes false, so resources decode at their
	 * stored pixel size. Any exception is logged and null is returned.
	 */
	private Bitmap getBitmap( final int resourceID, final boolean scaled) {
		Bitmap bmp = null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inDither = true;
			o.inPreferredConfig = Bitmap.Config.RGB_565;
			if (scaled) {
				o.inScaled = true;
			} else {
				o.inScaled = false;
			}
			bmp = BitmapFactory.decodeResource(getResources(), resourceID, o);

		} catch (Exception e) {
			Log.v("ERROR", e.toString());
		}

		return bmp;
	}

	

	/**
	 * Renders the view's stickers onto a mutable ARGB copy of its bitmap at full bitmap
	 * resolution. Each sticker rect is converted from view to bitmap coordinates, rotated about
	 * its own center, and nudged for the given emotion row before it is drawn.
	 */
	public Bitmap saveBitmap( final int emojino) {

		Bitmap bitmap = mView.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		ArrayList<Image> images = mView.getImages();
		Canvas canvas = new Canvas(bitmap);
		boolean isClipping = false;
		float w, h;
		w = screen.x;
		h = screen.y;

		int sHeight = bitmap.getHeight();
		int sWidth = bitmap.getWidth();
		int deltaHeight = (int) (h - 2 * mView.gapRect.top);
		int deltaWidth = (int) (w - 2 * mView.gapRect.left);

		// These ratios are the inverse of the ones in mapRectToScreen; for example, a 500 px
		// bitmap in a 1000 px usable width gives 0.5.
		float ratioHeight = sHeight * 1.0f / deltaHeight;
		float ratioWidth = sWidth * 1.0f / deltaWidth;

		for (Image obj : images) {

			RectF originalRect = null;
			Paint paint = obj.getPaint();
			Bitmap stickerBitmap = obj.getBitmap();
			float angle = obj.getAngle();

			// original rect
			float mMinX = obj.getMinX();
			float mMaxX = obj.getMaxX();
			float mMaxY = obj.getMaxY();
			float mMinY = obj.getMinY();

			// ratio and gaps is set offset to bitmap

			float minX = (mMinX - mView.gapRect.left);
			float maxX = (mMaxX - mView.gapRect.right);
			float minY = (mMinY - mView.gapRect.top);
			float maxY = (mMaxY - mView.gapRect.bottom);

			// Bitmap original Rect
			float minXRect = minX * ratioWidth;
			float maxXRect = maxX * ratioWidth;
			float minYRect = minY * ratioHeight;
			float maxYRect = maxY * ratioHeight;

			RectF dst = new RectF(minXRect, minYRect, maxXRect, maxYRect);

			// Save and restore keep each sticker's rotation from affecting the next sticker.
			canvas.save();
			float cx = (minXRect + maxXRect) / 2;
			
			float cy = (minYRect + maxYRect) / 2;
			
			if (isClipping) {
				canvas.clipRect(originalRect);
			}
			canvas.translate(cx, cy);
			// The stored angle is in radians; for example, PI/2 becomes 90 degrees.
			canvas.rotate(angle * 180f / (float) Math.PI);
			canvas.translate(-cx, -cy);

			paint.setAntiAlias(true);

			// These are per-emotion nudges of the face parts in bitmap space. Example: a 40 px tall
			// brow in emotion 1 moves down 10 px. dst is a fresh rect for each image, so a nudge
			// affects only this draw.
			switch (emojino) {
			case 1:
				if (obj.getType() == Image.EYEBROW_RIGHT
						|| obj.getType() == Image.EYEBROW_LEFT) {
					dst.offset(0, dst.height() / 4);
				}
				break;
			case 2:
				if (obj.getType() == Image.EYEBROW_RIGHT
						|| obj.getType() == Image.EYEBROW_LEFT) {
					dst.offset(0, -dst.height() / 2);
				}
				if (obj.getType() == Image.EYE_LEFT
						|| obj.getType() == Image.EYE_RIGHT) {
					dst.inset(-dst.height() / 2, -dst.height() / 4);
				}

				break;
			case 3:
				if (obj.getType() == Image.EYEBROW_RIGHT) {
					dst.offset(0, dst.height() / 2);
				}
				break;
			case 4:
				if (obj.getType() == Image.EYEBROW_LEFT) {
					dst.offset(0, dst.height() / 2);
				}
				break;
			case 5:
				if (obj.getType() == Image.EYEBROW_LEFT
						|| obj.getType() == Image.EYEBROW_RIGHT) {
					dst.offset(0, -dst.height() / 3);
				} else if (obj.getType() == Image.MOUTH) {
					dst.offset(0, -dst.height() / 5);
				}
				break;
			case 6:
				if (obj.getType() == Image.EYEBROW_LEFT
						|| obj.getType() == Image.EYEBROW_RIGHT) {
					dst.offset(0, dst.height() / 3);
				} else if (obj.getType() == Image.MOUTH) {
					dst.offset(0, -dst.height() / 5);
				}
				break;
			case 7:
				if (obj.getType() == Image.EYEBROW_LEFT
						|| obj.getType() == Image.EYEBROW_RIGHT) {
					dst.offset(0, dst.height() / 4);
				} else if (obj.getType() == Image.MOUTH) {
					dst.offset(0, -dst.height() / 5);
				}
				break;
			case 8:
				if (obj.getType() == Image.EYEBROW_LEFT
						|| obj.getType() == Image.EYEBROW_RIGHT) {
					dst.offset(0, dst.height() / 4);
				} else if (obj.getType() == Image.MOUTH) {
					dst.inset(-dst.height() / 3, -dst.height() / 3);
				}
				break;
			case 9:
				if (obj.getType() == Image.EYEBROW_LEFT
						|| obj.getType() == Image.EYEBROW_RIGHT) {
					dst.offset(0, dst.height() / 4);
				}
				break;
			case 10:
				if (obj.getType() == Image.EYEBROW_LEFT
						|| obj.getType() == Image.EYEBROW_RIGHT) {
					dst.offset(0, dst.height() / 4);
				} else if (obj.getType() == Image.MOUTH) {
					dst.inset(-dst.height() / 4, -dst.height() / 4);
				}
				break;
			case 11:
				break;
			case 12:
				if (obj.getType() == Image.EYEBROW_LEFT
						|| obj.getType() == Image.EYEBROW_RIGHT) {
					dst.offset(0, dst.height() / 4);
				}
				break;
			case 13:
				if (obj.getType() == Image.EYEBROW_LEFT
						|| obj.getType() == Image.EYEBROW_RIGHT) {
					dst.offset(0, dst.height() / 4);
				}
				break;
			case 14:
				if (obj.getType() == Image.EYEBROW_LEFT
						|| obj.getType() == Image.EYEBROW_RIGHT) {
					dst.offset(0, dst.height() / 4);
				}
				break;
			}

			// A sticker whose bitmap failed to decode is skipped, but the canvas is still
			// restored.
			if (stickerBitmap != null) {
				canvas.drawBitmap(stickerBitmap, null, dst, paint);
			}

			canvas.restore();

		}

		return bitmap;

	}

}
