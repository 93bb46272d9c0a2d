/*
 * Holds one movable face-part bitmap and its screen placement: a center, per-axis scale, rotation
 * angle and an axis-aligned bounding box (minX..maxX, minY..maxY). One of the three load variants
 * must run before drawing; each sets width and height from the bitmap or a fitted size, then
 * commits the placement through a private setPos that refuses boxes lying wholly beyond the screen
 * margin. draw and containsPoint then read only the stored bounds. Gestures arrive as
 * PositionAndScale values through the public setPos. firstLoad separates the first placement from
 * later reloads, which pull an off-screen image back inside the margin.
 */
package com.km.emojifacemaker;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

public class Image implements Cloneable {

    // UI MODES for single touch
	private static final int UI_MODE_ROTATE = 1;
	/**
	 * Used as a bit flag against mUIMode in setPos(PositionAndScale); with mUIMode left at 1, the
	 * test 1 & 2 is 0, so the uniform scale is used on both axes.
	 */
	private static final int UI_MODE_ANISOTROPIC_SCALE = 2;
	
    private int mUIMode = UI_MODE_ROTATE;
	/**
	 * Screen-pixel band used both to reject placements and to clamp reloaded images; at
	 * displayWidth 1080 a box counts as on screen only if minX <= 1070 and maxX >= 10.
	 */
	private static final float SCREEN_MARGIN = 10f;
	
	private boolean fixed = false;
    private Paint paint = new Paint();
    /**
     * Not read or written anywhere in this class.
     */
    public int which = 0;
    int alpha = 255;
    private Bitmap bitmap;
    private int width, height;
    private float centerX, centerY;
    private float scaleX, scaleY;
    private float angle;
    private float minX, maxX;
    private float minY, maxY;
    // Identifies what part the image is
    private int type;
    public static final int EYEBROW_LEFT = 1;
    public static final int EYEBROW_RIGHT = 2;
    public static final int EYE_LEFT = 3;
    public static final int EYE_RIGHT = 4;
    public static final int MOUTH = 5;
    public static final int BLUSH = 6;
    public static final int RING = 7;
    public static int ZZZZZ = 8;
    public static final int DROP = 9;
    public static final int TEARS = 10;
    public static final int GOGGLES = 11;
    public static final int LOVE = 12;
    public static final int WATER = 13;
    private RectF rect;
    private boolean clipping = false;
    /**
     * True until the first call of any load variant; later loads treat the stored bounds as the
     * previous placement.
     */
    boolean firstLoad;
    private int displayWidth, displayHeight;

    public Image(Bitmap bitmap, Resources resources) {
        super();
        this.type = 0;
        this.bitmap = bitmap;
        this.firstLoad = true;
        getMetrics(resources);
    }

    /**
     * Orients the raw display size to the current configuration: a 1080x1920 report in landscape
     * yields displayWidth 1920 and displayHeight 1080, so the longer side always follows the
     * orientation.
     */
    private void getMetrics(Resources resources) {
	    // Get the screen's metrics
	    DisplayMetrics dm = resources.getDisplayMetrics();
        displayWidth = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
            Math.max(dm.widthPixels, dm.heightPixels) : Math.min(dm.widthPixels, dm.heightPixels));
        displayHeight = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                Math.min(dm.widthPixels, dm.heightPixels) : Math.max(dm.widthPixels, dm.heightPixels));
    }
    
    /**
     * Type must be set before this call, because the inset chosen below depends on it; a type with
     * no branch keeps the full rectangle.
     */
    public void load(Resources resources, RectF r) {
    	rect = new RectF(r.left, r.top, r.right, r.bottom);
        if (this.getType() == MOUTH) {
            // inset trims each side by the given amount, so a 200-wide rectangle loses 50 per side
            // and keeps 100, half its width.
            rect.inset(rect.width() / 4, rect.height() / 4);
        }
        else if (this.getType() == EYE_LEFT || this.getType() == EYE_RIGHT
                || this.getType() == RING || this.getType() == LOVE)
             {
            // 200 / 3.5 is about 57.1 per side, leaving about 85.7 of a 200-wide rectangle.
            rect.inset(rect.width() / 3.5f, rect.height() / 3.5f);
        }
        else if (this.getType() == EYEBROW_LEFT || this.getType() == EYEBROW_RIGHT ) {
            // One fifth per side keeps three fifths: a 200-wide rectangle becomes 120.
            rect.inset(rect.width() / 5, rect.height() / 5);
        }
        else if (this.getType() == BLUSH) {
            rect.inset(rect.width() / 5, rect.height() / 5);
        }
        else if (this.getType() == DROP) {
            rect.inset(rect.width() / 5, rect.height() / 5);
        }
        else if (this.getType() == WATER) {
            rect.inset(rect.width() / 5, rect.height() / 5);
        }
        else if (this.getType() == GOGGLES) {
            // About 28.6 per side on a 200-wide rectangle, leaving about 142.9, the largest box of
            // all the types handled here.
            rect.inset(rect.width() / 7, rect.height() / 7);
        }
        
        // Compute the rectangle to draw this into
        float imgAspectRatio = (1f * bitmap.getWidth()) / bitmap.getHeight();
        float refRectWidth = rect.width();
        float refRectHeight = rect.height();
        
        float w, h;
		float tmpscaleX = getWidth()*1f / imgAspectRatio;
		float tmpscaleY = getWidth();
        // Tall rectangle 100x200 with a 200x100 bitmap (ratio 2): h = 200, w = 400, which already
        // covers the width of 100.
        if (refRectHeight > refRectWidth) {
            // Height is the 'long' one
            h = refRectHeight;
            w = refRectHeight * 1.f * imgAspectRatio;
            if (w < refRectWidth) {
            	// Too narrow - fit to the width instead
            	w = refRectWidth;
            	h = refRectWidth * 1.f / imgAspectRatio;
            }
        } else if (refRectHeight == refRectWidth) {
        	// The reference rectangle is a square
        	if (bitmap.getWidth() > bitmap.getHeight()) {
        		h = refRectHeight;
        		w = refRectHeight * 1.f * imgAspectRatio;
        	} else {
        		w = refRectWidth;
        		h = refRectWidth * 1.f / imgAspectRatio;
        	}
        } else {
            // Width is the 'long' one
            w = refRectWidth;
            h = refRectWidth * 1f / imgAspectRatio;
            // Well parts of the image may be outside the range....
            if (h < refRectHeight) {
            	h = refRectHeight;
            	w = refRectHeight * 1.f * imgAspectRatio;
            }
        }
        
        float tmpmaxX = rect.centerX() + w / 2;
        float tmpmaxY = rect.centerY() + h / 2;
        float tmpminX = rect.centerX() - w / 2;
        float tmpminY = rect.centerY() - h / 2;
        float tmpX = rect.centerX();
        float tmpY = rect.centerY();
        getMetrics(resources);

        // These fitted sizes replace the bitmap's own size for this image.
        this.width = (int) w;
        this.height = (int) h;
        // Scale is stored as 0 here; placement depends entirely on the explicit bounds passed
        // below, which setPos uses as long as they are not all zero.
        tmpscaleX = 0;
        tmpscaleY = 0;
		float tmpangle = 0;
        // On reloads, pull the image back if it went out of bounds.
        if (this.firstLoad) {
            this.firstLoad = false;
        }else {
            // Previous bounds wholly left of the margin move the center to x = 10. Only the stored
            // center moves; the bounds passed on still come from the fitted rectangle.
            if (this.maxX < SCREEN_MARGIN) {
                tmpX = SCREEN_MARGIN;
            } else if (this.minX > displayWidth - SCREEN_MARGIN) {
                tmpX = displayWidth - SCREEN_MARGIN;
            }
            if (this.maxY < SCREEN_MARGIN) {
                tmpY = SCREEN_MARGIN;
            } else if (this.minY > displayHeight - SCREEN_MARGIN) {
                tmpY = displayHeight - SCREEN_MARGIN;
            }
            
        }
        // The return value is ignored, so a rejected placement leaves every stored field as it
        // was.
        this.setPos(tmpX, tmpY, tmpscaleX, tmpscaleY, tmpangle, tmpminX, tmpmaxX, tmpminY, tmpmaxY);

		return;
    }
    
    /**
     * Places the image at its natural bitmap size with the given integer rectangle as its bounds,
     * centered on the rectangle's exact center.
     */
    public void load(Resources resources, Rect rect) {
        float tmpX = rect.exactCenterX();
        float tmpY = rect.exactCenterY();
        getMetrics(resources);

        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        float tmpscaleX = 0;
        float tmpscaleY = 0;
        float tmpangle = 0;
        // On reloads, pull the image back if it went out of bounds.
        if (this.firstLoad) {
            this.firstLoad = false;
        }else {
            if (this.maxX < SCREEN_MARGIN) {
                tmpX = SCREEN_MARGIN;
            } else if (this.minX > displayWidth - SCREEN_MARGIN) {
                tmpX = displayWidth - SCREEN_MARGIN;
            }
            if (this.maxY < SCREEN_MARGIN) {
                tmpY = SCREEN_MARGIN;
            } else if (this.minY > displayHeight - SCREEN_MARGIN) {
                tmpY = displayHeight - SCREEN_MARGIN;
            }
            
        }
        // As with the RectF variant, scale is stored as 0 and the rectangle edges become the
        // bounds unchanged.
        this.setPos(tmpX, tmpY, tmpscaleX, tmpscaleY, tmpangle, rect.left, rect.right, rect.top, rect.bottom);

		return;
    }
    
    /**
     * Keeps the stored center and scale and computes bounds from them, so this variant is the one
     * used after gesture updates have set a scale.
     */
    public void load(Resources resources) {
        getMetrics(resources);
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        float tmpX = this.centerX;
        float tmpY = this.centerY;
        float tmpscaleX = this.scaleX;
        float tmpscaleY = this.scaleY;
        float tmpangle = 0;
        // If this was the first drawing then scale and position
        // the image randomly, otherwise reset the last position.
        if (this.firstLoad) {
            // Random center in [10, displayWidth - 10), so the center itself lies inside the
            // margin band.
            tmpX = SCREEN_MARGIN + (float)(Math.random() *
                    (displayWidth - 2 * SCREEN_MARGIN));
            tmpY = SCREEN_MARGIN + (float)(Math.random() *
                    (displayHeight - 2 * SCREEN_MARGIN));
            // Multiplication binds before the final + 0.2: a 1920-pixel long screen side and a
            // 480-pixel long bitmap side give ratio 4 and a scale in [0.2, 1.4).
            tmpscaleX = tmpscaleY =
            	(float)(Math.max(displayWidth, displayHeight)*1f /
                        Math.max(width,height)
                        * Math.random() * 0.3 + 0.2);
            this.firstLoad = false;
        }else {
            if (this.maxX < SCREEN_MARGIN) {
                tmpX = SCREEN_MARGIN;
            } else if (this.minX > displayWidth - SCREEN_MARGIN) {
                tmpX = displayWidth - SCREEN_MARGIN;
            }
            if (this.maxY < SCREEN_MARGIN) {
                tmpY = SCREEN_MARGIN;
            } else if (this.minY > displayHeight - SCREEN_MARGIN) {
                tmpY = displayHeight - SCREEN_MARGIN;
            }
        }
        // This variant resets the angle to 0 on every call, including reloads.
        this.setPos(tmpX, tmpY, tmpscaleX, tmpscaleY, tmpangle);
		return;
    }
    
    /**
     * With the bitmap cleared, draw paints nothing; setBitmap must run before any load, since each
     * load reads the bitmap's size.
     */
    public void unload() {
        // TODO note there's nothing to be done here I think really
        bitmap = null;
    }

    /**
     * Set the position and scale of an image in screen coordinates
     */

    public boolean setPos(PositionAndScale pos) {
        // Only the offsets, scales and angle go through; with update flags false the getters
        // supply 1 for scales and 0 for the angle.
        return setPos(pos.getXOff(), pos.getYOff(),
                (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ?
                        pos.getScaleX() : pos.getScale(),
                (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ?
                        pos.getScaleY() : pos.getScale(),
                pos.getAngle());
    }

    /**
     * Like the other setPos but pass in everything. If passed minX etc of 0,
     * will be calculated.
     */
    private boolean setPos(float centerx, float centery,
    		float scalex, float scaley, float angle, float minx, float maxx, float miny, float maxy) {
    	  // Calculate scaled dimensions in screen coords
		float w = width / 2 * scalex;
		// width / 2 is integer division: width 101 at scale 2 gives 100 pixels per side, not 101.
		float h = height / 2 * scaley;
		// All four bounds being exactly zero marks them as not supplied; a genuine box at the
		// origin would be recomputed from the center.
		if (minx==0 && maxx==0 && miny==0 && maxy==0) {
			// Not supplied so calculate.  This is the Android coord system where (0,0)
			// is the top left of the screen.
			minx = centerx - w;
			miny = centery - h;
			maxx = centerx + w;
			maxy = centery + h;
		}
        // Rejects only when the whole box lies beyond the margin band on some side; a box partly
        // off screen is still accepted.
        if (minx > displayWidth - SCREEN_MARGIN ||
                maxx < SCREEN_MARGIN ||
                miny > displayHeight - SCREEN_MARGIN ||
                maxy < SCREEN_MARGIN) {
            return false;
        } else {
            this.centerX = centerx;
            this.centerY = centery;
            this.scaleX = scalex;
            this.scaleY = scaley;
            this.angle = angle;
            this.minX = minx;
            this.minY = miny;
            this.maxX = maxx;
            this.maxY = maxy;
            return true;
        }
    }
    
    /**
     * Computes the bounds from the center and scale, and applies them
     * unless the image would leave the screen.
     */
    private boolean setPos(float centerx, float centery,
    		float scalex, float scaley, float angle) {
    	  // Calculate scaled dimensions in screen coords
		float w = width / 2 * scalex;
		float h = height / 2 * scaley;
		// This is the Android coord system where (0,0)
		// is the top left of the screen.
		float minx = centerx - w;
		float miny = centery - h;
		float maxx = centerx + w;
		float maxy = centery + h;
        // Same rule as above, e.g. on a 1080-wide display minx = 1075 is refused while minx = 1065
        // is accepted.
        if (minx > displayWidth - SCREEN_MARGIN ||
                maxx < SCREEN_MARGIN ||
                miny > displayHeight - SCREEN_MARGIN ||
                maxy < SCREEN_MARGIN) {
            return false;
        } else {
            this.centerX = centerx;
            this.centerY = centery;
            this.scaleX = scalex;
            this.scaleY = scaley;
            this.angle = angle;
            this.minX = minx;
            this.minY = miny;
            this.maxX = maxx;
            this.maxY = maxy;
            return true;
        }
    }
    
    /**
     * Tests the unrotated bounds, so a rotated image's corners that lie outside its axis-aligned
     * box never register a hit.
     */
    public boolean containsPoint(float x, float y) {
    	return (x >= minX && x <= maxX && y >= minY && y <= maxY);
    }
    
    /**
     * Rotates about the middle of the stored bounds rather than the stored center, which differ
     * after a reload clamp.
     */
    public void draw(Canvas canvas) {
        canvas.save();
        float centerX = (maxX + minX) / 2;
        float centerY = (maxY + minY) / 2;
        if (bitmap == null) {
        	// Unloaded: nothing is drawn and the caller's canvas is left as it was.
        	canvas.restore();
        } else {
	        Rect src = null;
            Rect dst = new Rect(
                    (int) minX,(int)minY, (int)maxX, (int)maxY);
	        // Clips to the inset rectangle, which only the RectF load sets.
	        if(clipping) canvas.clipRect(rect);
	        paint.setAlpha(alpha);
			canvas.translate(centerX, centerY);
			// angle is in radians; Canvas.rotate takes degrees, so pi/2 becomes 90.
			canvas.rotate(angle*180f/(float) Math.PI);
			canvas.translate(-centerX, -centerY);
	        // A null source rectangle draws the whole bitmap stretched into the bounds, so unequal
	        // scales distort it.
	        canvas.drawBitmap(bitmap, src, dst, paint);
	        // Pairs with the save above so translation, rotation, clip and alpha do not leak into
	        // later draws on the same canvas.
	        canvas.restore();
        }
    }

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
	
	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getAngle() {
		return angle;
	}
	public float getMinX() {
		return minX;
	}

	public float getMaxX() {
		return maxX;
	}

	public float getMinY() {
		return minY;
	}

	public float getMaxY() {
		return maxY;
	}
	
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	public boolean isFixed() {
		return fixed;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	public Paint getPaint() {
		return paint;
	}
	
	/**
	 * Object.clone copies fields one by one, so the copy shares the same Paint, Bitmap and RectF
	 * objects as the original.
	 */
	@Override
	protected Object clone()throws CloneNotSupportedException {
		// TODO Write code to clone contents properly
		return super.clone();
	}


	public int getAlpha() {
		return alpha;
	}


	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

    /**
     * Carries one gesture update; each update flag decides whether its value is used or replaced
     * by a neutral value in the getters.
     */
    public static class PositionAndScale {
        float xOff;
        float yOff;
        float scale;
        float scaleX;
        float scaleY;
        float angle;
        boolean updateScale;
        boolean updateScaleXY;
        boolean updateAngle;

        public void set(float xOff, float yOff, boolean updateScale,
                        float scale, boolean updateScaleXY,
                        float scaleX, float scaleY,
                        boolean updateAngle, float angle) {
            this.xOff = xOff;
            this.yOff = yOff;
            this.updateScale = updateScale;
            // A zero scale is stored as 1, so a missing value cannot collapse the image to zero
            // size.
            this.scale = (scale == 0 ? 1.0f : scale);
            this.updateScaleXY = updateScaleXY;
            this.scaleX = (scaleX == 0 ? 1 : scaleX);
            this.scaleY = (scaleY == 0 ? 1 : scaleY);
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        /**
         * Leaves the update flags as they were, so values set here are returned by the getters
         * only if an earlier call of the public set enabled them.
         */
        protected void set(float xOff, float yOff, float scale,
                        float scaleX, float scaleY,
                        float angle) {
            this.xOff = xOff;
            this.yOff = yOff;
            this.scale = (scale == 0 ? 1.0f : scale);
            this.scaleX = (scaleX == 0 ? 1 : scaleX);
            this.scaleY = (scaleY == 0 ? 1 : scaleY);
            this.angle = angle;
        }

        public float getXOff() {
            return xOff;
        }

        public float getYOff() {
            return yOff;
        }

        public float getScale() {
            // With updateScale false the result is 1 whatever scale holds.
            return updateScale ? scale : 1;
        }

        public float getScaleX() {
            return updateScaleXY ? scaleX : 1;
        }

        public float getScaleY() {
            return updateScaleXY ? scaleY : 1;
        }

        public float getAngle() {
            return updateAngle ? angle : 0;
        }
    }
}
