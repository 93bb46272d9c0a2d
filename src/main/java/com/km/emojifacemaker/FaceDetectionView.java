/*
 * Draws a background bitmap fitted to the view, then a stack of Image overlays that the user
 * drags, scales and rotates through a CustomTouch controller. Touch events go to the controller,
 * which calls back getDraggableObjectAtPoint to pick the topmost non-fixed image and selectObject
 * to move it to the end of the list. It then uses getPositionAndScale and setPositionAndScale to
 * read and apply transforms. List order is draw order, so the last image is painted on top and is
 * hit-tested first. The background is fitted with calculategapRect, which setBitmap and onDraw
 * both run.
 */
package com.km.emojifacemaker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class FaceDetectionView extends View implements CustomTouch.CommonListener {

	private Context context;

	/**
	 * Overlays in draw order: index 0 is painted first and ends up underneath the others.
	 */
	private ArrayList<Image> mImages = new ArrayList<Image>();

	private Bitmap mbitmap;

	/**
	 * Created with this view as its listener, so its callbacks land in the overridden methods
	 * below.
	 */
	private CustomTouch multiTouchController = new CustomTouch(this);
	private CustomTouch.PointInfo currTouchPoint = new CustomTouch.PointInfo();

	private boolean mShowDebugInfo = true;

	/**
	 * Holds bit flags from the constants below: 1 enables rotation and 2 enables separate x and y
	 * scaling, while 0 means uniform scale without rotation.
	 */
	private int mUIMode = 1;

	private static final int UI_MODE_ROTATE = 1, UI_MODE_ANISOTROPIC_SCALE = 2;

	private Paint mPaint = new Paint();

	private float newHeight, newWidth;

	/**
	 * After calculategapRect, top and left hold the margins above and to the left of the fitted
	 * bitmap. Bottom and right hold copies of those margins, not the rectangle's far edges.
	 */
	public RectF gapRect = new RectF();
	
	private Paint mDrawPaint = new Paint();
	PointF last = new PointF();
	PointF start = new PointF();

	private boolean iscut;
	
	private ArrayList<RectF> mListDrawRect;
	
	public static final int GROW_NONE = 1;
	public static final int GROW_LEFT_EDGE = 2;
	public static final int GROW_RIGHT_EDGE = 4;
	public static final int GROW_TOP_EDGE = 8;
	public static final int GROW_BOTTOM_EDGE = 16;
	public static final int MOVE = 32;

	public enum ModifyMode {
		None, Move, Grow
	};

	public FaceDetectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public FaceDetectionView(Context context) {
		this(context, null);
		this.context = context;
		init();
	}

	public FaceDetectionView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		init();
	}
	
	/**
	 * 
	 * Initializes the dashed drawing paint.
	 * 
	 */
	void init(){
		CustomTouch.notRequired = true;
		Resources resources = getResources();

		// Scales the stroke by screen density so the dashed line keeps the same physical
		// thickness; at density 2.0 it is 6 pixels wide.
		final float scale = resources.getDisplayMetrics().density;
		mDrawPaint.setStrokeWidth(3.0f * scale);
		mDrawPaint.setColor(Color.WHITE);
		mDrawPaint.setStyle(Paint.Style.STROKE);
		mDrawPaint.setPathEffect(new DashPathEffect(new float[] { 10, 5 }, 0));
	}

	public void init(Image mActiveEmoji) {
		mImages.add(mActiveEmoji);
	}

	/**
	 * Loads only the most recently added image, so it is meant to follow init(Image). With an
	 * empty list the index is -1 and get throws.
	 */
	public void loadImages(Context context, RectF gap) {
		Resources res = context.getResources();
		int nImages = mImages.size();
		if (gap == null) {
			mImages.get(nImages - 1).load(res);
		} else {
			mImages.get(nImages - 1).load(res, gap);
		}
	}

	public void unloadImages() {
		int nImages = mImages.size();
		for (int i = 0; i < nImages; i++) {
			mImages.get(i).unload();
		}
	}

	/**
	 * Removes every image from the list, starting from the end.
	 */
	public void unloadImage() {
		int nImages = mImages.size();
		for (int i = nImages - 1; i >= 0; i--) {
			mImages.remove(i);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		if (mbitmap != null) {
			calculategapRect();
			// Offsets the destination rectangle by the margins and sizes it to the fitted
			// dimensions, so the bitmap keeps its aspect ratio.
			Rect re = new Rect((int) gapRect.left, (int) gapRect.top, (int) (newWidth + gapRect.left), (int) (newHeight + gapRect.top));
			canvas.drawBitmap(mbitmap, null, re, null);
			mPaint.setColor(Color.BLUE);
		}

		int nImages = mImages.size();
		for (int i = 0; i < nImages; i++) {
			mImages.get(i).draw(canvas);
		}

		if (mShowDebugInfo)
			printOnScreen(canvas);
	}

	/**
	 * Fits the bitmap to the view width first, and fits it to the height instead if that result is
	 * too tall. A 400x300 bitmap in a 1080x1920 view gives ratio 1.333, height 810 and top margin
	 * (1920-810)/2 = 555. In a 1080x600 view, 810 exceeds 600, so the height becomes 600, the
	 * width 800 and the left margin 140.
	 */
	private void calculategapRect() {
		float ratio = 1.0f * mbitmap.getWidth() / mbitmap.getHeight();
		
		newHeight = 1.0f*getWidth() / ratio;

		newWidth = getWidth();

		gapRect.top = (getHeight() - newHeight) / 2;
		gapRect.bottom = (getHeight() - newHeight) / 2;
		gapRect.left = 0;
		gapRect.right = 0;

		if (newHeight > 1.0f*getHeight()) {

			newHeight = getHeight();
			newWidth = (1.0f* getHeight()*ratio);
			gapRect.left = (getWidth() - newWidth) / 2;
			gapRect.right = (getWidth() - newWidth) / 2;

			gapRect.top = 0;
			gapRect.bottom = 0;

			Log.e("View", getHeight()+" height : newHeight"+newHeight);
			
		}
		
	}

	public void trackballClicked() {
		// Cycles 1, 2, 0, 1: rotation with uniform scale, then separate x and y scale without
		// rotation, then uniform scale only.
		mUIMode = (mUIMode + 1) % 3;
		invalidate();
	}

	/**
	 * 
	 * Draws circles at the touch points and a line between two of them.
	 * 
	 * @param canvas
	 */
	private void printOnScreen(Canvas canvas) {
		if (currTouchPoint.isDown()) {

			mPaint.setColor(Color.GREEN);
			mPaint.setStrokeWidth(1);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setAntiAlias(true);

			float[] xs = currTouchPoint.getXs();
			float[] ys = currTouchPoint.getYs();
			float[] pressures = currTouchPoint.getPressures();
			// Draws at most two touch points, even when more are down.
			int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);
			for (int i = 0; i < numPoints; i++) {
				float p = pressures[i];
				// The radius grows with pressure, and the circle is drawn at twice this value, so
				// pressure 0.5 draws a circle of radius 20.
				float radius = 20.0f * p;
				
				canvas.drawCircle(xs[i], ys[i], radius * 2, mPaint);
				
			}
			if (numPoints == 2) {
				mPaint.setStrokeWidth(2);
				canvas.drawLine(xs[0], ys[0], xs[1], ys[1], mPaint);
			}

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Invalidates on every event so the touch markers drawn by printOnScreen follow the
		// finger.
		invalidate();
		return multiTouchController.onTouchEvent(event);
	}

	@Override
	public Image getDraggableObjectAtPoint(CustomTouch.PointInfo touchPoint) {

		float x = touchPoint.getX();
		float y = touchPoint.getY();
		int n = mImages.size();
		// Walks from the end so that the image drawn on top wins when several overlap. A fixed
		// image on top blocks the images beneath it.
		for (int i = n - 1; i >= 0; i--) {
			Image im = mImages.get(i);
			if (im.containsPoint(x, y)) {
				if (im.isFixed()) {
					return null; // selected a fixed image: ignore
				} else {
					return im;
				}
			}
		}
		return null;
	}

	@Override
	public void selectObject(Image obj, CustomTouch.PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		if (obj != null) {
			// move selected image to top
			mImages.remove(obj);
			mImages.add(obj);
		}
		invalidate();
	}

	@Override
	public void getPositionAndScale(Image obj, Image.PositionAndScale objPosAndScaleOut) {
		// Translates mUIMode into the controller's flags. Uniform scale uses the mean of scaleX
		// and scaleY, so 1.0 and 2.0 give 1.5.
		objPosAndScaleOut.set(obj.getCenterX(), obj.getCenterY(), (mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0, (obj.getScaleX() + obj.getScaleY()) / 2, (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
				obj.getScaleX(), obj.getScaleY(), (mUIMode & UI_MODE_ROTATE) != 0, obj.getAngle());
	}

	@Override
	public boolean setPositionAndScale(Image obj, Image.PositionAndScale newImgPosAndScale, CustomTouch.PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		// The image decides whether to accept the transform, and only an accepted change triggers
		// a redraw.
		boolean ok = obj.setPos(newImgPosAndScale);
		if (ok) {
			invalidate();
		}
		return ok;
	}

	public Bitmap getBitmap() {
		return mbitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.mbitmap = bitmap;
		// Computes the fitted size straight away from the view's current width and height, which
		// are zero before layout.
		calculategapRect();
	}

	public ArrayList<Image> getImages() {
		return mImages;
	}

	@Override
	public void onDoubleTap(Object mCurrentObject, CustomTouch.PointInfo mPointInfo) {

	}

	public void delete(Object mCurrentObject) {
		// Removes the first list entry equal to the given object; an object that is absent leaves
		// the list unchanged.
		mImages.remove(mCurrentObject);
		invalidate();
	}

	/**
	 * 
	 * Sets whether the view is in cut mode.
	 * 
	 * @param mCutMode
	 */
	public void setMode(boolean mCutMode) {
		this.iscut = mCutMode;
	}
	
	/**
	 * 
	 * To get the view is in cut or not.
	 * 
	 * @return
	 */
	public boolean isCutMode() {
		return iscut;
	}
	
	public interface ActionListener {
		void onCutActionListener(RectF mRectFClicked, Path mPathClicked, ArrayList<PointF> mListOfPointClicked);
	}

	public interface EmojiListener {
		void onEmojiPartClicked(int mIndex);
	}
	
	public ArrayList<RectF> getmListDrawRect() {
		return mListDrawRect;
	}

	public void setmListDrawRect(ArrayList<RectF> mListDrawRect) {
		this.mListDrawRect = mListDrawRect;
	}
}
