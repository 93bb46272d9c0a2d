package com.km.emojifacemaker;

import android.view.MotionEvent;

/**
 * Turns touches into moves of one Image: one finger drags the part under it, two fingers scale it
 * by the change of their distance and turn it by the change of their angle.
 */
public class CustomTouch {

	/**
	 * True when the listener needs no double taps: onDoubleTap is then never called.
	 */
	public static boolean notRequired = false;

	private static final int MAX_TOUCH_POINTS = 10;

	private static final long DOUBLE_TAP_MILLIS = 300;

	private CommonListener listener;

	private PointInfo currPt = new PointInfo();

	/** The touch as it was when the selected image's position and scale were last read. */
	private PointInfo startPt = new PointInfo();

	private Image selected;

	private Image.PositionAndScale pos = new Image.PositionAndScale();

	private float startX, startY, startScale, startScaleX, startScaleY, startAngle;

	private long lastDownTime = -DOUBLE_TAP_MILLIS;

	public CustomTouch(CommonListener listener) {
		this.listener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		currPt.read(event);
		if (!currPt.isDown()) {
			selected = null;
			listener.selectObject(null, currPt);
		} else if (action == MotionEvent.ACTION_DOWN) {
			selected = listener.getDraggableObjectAtPoint(currPt);
			listener.selectObject(selected, currPt);
			if (!notRequired && event.getEventTime() - lastDownTime < DOUBLE_TAP_MILLIS) {
				listener.onDoubleTap(selected, currPt);
			}
			lastDownTime = event.getEventTime();
			anchor();
		} else if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
			// The number of fingers changed: later moves count from here.
			anchor();
		} else if (action == MotionEvent.ACTION_MOVE && selected != null) {
			float ratio = 1, angle = 0;
			if (currPt.numPoints > 1 && startPt.numPoints > 1) {
				ratio = currPt.getDistance() / startPt.getDistance();
				angle = currPt.getAngle() - startPt.getAngle();
			}
			pos.set(startX + currPt.getX() - startPt.getX(), startY + currPt.getY() - startPt.getY(), startScale * ratio, startScaleX * ratio,
					startScaleY * ratio, startAngle + angle);
			// Image refuses a move that takes it off screen; it then stays where it was.
			listener.setPositionAndScale(selected, pos, currPt);
		}
		return true;
	}

	private void anchor() {
		startPt.set(currPt);
		if (selected != null) {
			listener.getPositionAndScale(selected, pos);
			startX = pos.xOff;
			startY = pos.yOff;
			startScale = pos.scale;
			startScaleX = pos.scaleX;
			startScaleY = pos.scaleY;
			startAngle = pos.angle;
		}
	}

	/**
	 * The fingers on the screen, in pixels of the view.
	 */
	public static class PointInfo {

		private int numPoints;

		private float[] xs = new float[MAX_TOUCH_POINTS];

		private float[] ys = new float[MAX_TOUCH_POINTS];

		private float[] pressures = new float[MAX_TOUCH_POINTS];

		private boolean isDown;

		/**
		 * Reads the fingers that stay down; the one being lifted is left out.
		 */
		private void read(MotionEvent event) {
			int action = event.getActionMasked();
			isDown = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
			int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
			numPoints = 0;
			for (int i = 0; i < event.getPointerCount() && numPoints < MAX_TOUCH_POINTS; i++) {
				if (i != lifted) {
					xs[numPoints] = event.getX(i);
					ys[numPoints] = event.getY(i);
					pressures[numPoints] = event.getPressure(i);
					numPoints++;
				}
			}
		}

		public void set(PointInfo other) {
			numPoints = other.numPoints;
			isDown = other.isDown;
			System.arraycopy(other.xs, 0, xs, 0, MAX_TOUCH_POINTS);
			System.arraycopy(other.ys, 0, ys, 0, MAX_TOUCH_POINTS);
			System.arraycopy(other.pressures, 0, pressures, 0, MAX_TOUCH_POINTS);
		}

		public boolean isDown() {
			return isDown;
		}

		public float[] getXs() {
			return xs;
		}

		public float[] getYs() {
			return ys;
		}

		public float[] getPressures() {
			return pressures;
		}

		public int getNumTouchPoints() {
			return numPoints;
		}

		/**
		 * The first finger, or the middle of the first two.
		 */
		public float getX() {
			return numPoints > 1 ? (xs[0] + xs[1]) / 2 : xs[0];
		}

		public float getY() {
			return numPoints > 1 ? (ys[0] + ys[1]) / 2 : ys[0];
		}

		private float getDistance() {
			return (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
		}

		/** In radians, as Image keeps its angle. */
		private float getAngle() {
			return (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]);
		}
	}

	public interface CommonListener {

		Image getDraggableObjectAtPoint(PointInfo touchPoint);

		void selectObject(Image obj, PointInfo touchPoint);

		void getPositionAndScale(Image obj, Image.PositionAndScale objPosAndScaleOut);

		boolean setPositionAndScale(Image obj, Image.PositionAndScale newImgPosAndScale, PointInfo touchPoint);

		void onDoubleTap(Object obj, PointInfo touchPoint);
	}
}
