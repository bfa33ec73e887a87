/*
 * matrix holds the full image transform, and scale holds only the zoom over the fit that resetZoom
 * sets up. A new drawable, resource or view size brings back that fit. zoomBy keeps scale between
 * 1 and MAX_SCALE. After every zoom or pan, fixTranslation moves the image back over the view.
 * canScrollHorizontally reports whether the image can still move, so a parent pager takes the
 * swipe otherwise.
 */
package com.mimevio.app.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image and lets the user zoom it (pinch) and pan it. When
 * the image is not zoomed, or is at an edge, a surrounding ViewPager can still swipe.
 */
public class TouchImageView extends ImageView {
	private static final float MAX_SCALE = 3f;

	private Matrix matrix = new Matrix();
	// Zoom relative to the fitted image, 1 when not zoomed.
	private float scale = 1f;
	private PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private OnClickListener onSingleTapListener;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		// Pinch steps feed zoomBy around the fingers' focus point.
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (onSingleTapListener != null) {
					onSingleTapListener.onClick(TouchImageView.this);
				}
				return true;
			}
		});
	}

	public void setOnSingleTapListener(OnClickListener listener) {
		this.onSingleTapListener = listener;
	}

	/**
	 * Back to the whole image, fitted and centred.
	 */
	public void resetZoom() {
		// The super constructor may set a drawable before the fields exist.
		if (matrix == null) {
			return;
		}
		scale = 1f;
		Drawable d = getDrawable();
		int vw = getWidth();
		int vh = getHeight();
		matrix.reset();
		// Without a drawable or a laid-out size the matrix stays identity. onSizeChanged runs this
		// again once a size is known.
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			float dw = d.getIntrinsicWidth();
			float dh = d.getIntrinsicHeight();
			// The smaller ratio makes the whole image visible. A 1000x500 image in a 500x500 view
			// gets fit 0.5, so it shows as 500x250 with 125 px above and below.
			float fit = Math.min(vw / dw, vh / dh);
			matrix.setScale(fit, fit);
			matrix.postTranslate((vw - dw * fit) / 2f, (vh - dh * fit) / 2f);
		}
		setImageMatrix(matrix);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetZoom();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetZoom();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetZoom();
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		// The factor is recomputed from the clamped scale, so the matrix and scale stay in step.
		// At scale 2.8, a factor of 1.5 would give 4.2, which is clamped to 3, so the matrix is
		// scaled by 3/2.8.
		factor = newScale / scale;
		scale = newScale;
		matrix.postScale(factor, factor, focusX, focusY);
		fixTranslation();
		setImageMatrix(matrix);
	}

	private RectF getImageRect() {
		Drawable d = getDrawable();
		RectF rect = new RectF();
		if (d != null) {
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			// The drawable's bounds are mapped through the matrix to give where the image lies in
			// view coordinates. Without a drawable the rect stays empty.
			matrix.mapRect(rect);
		}
		return rect;
	}

	// Keeps the image over the view: centred where it is smaller, edge to edge where it is larger.
	private void fixTranslation() {
		RectF rect = getImageRect();
		int vw = getWidth();
		int vh = getHeight();
		float dx = 0;
		float dy = 0;
		if (rect.width() <= vw) {
			// For example, an image 300 wide in a 500 wide view whose left is at 40 gets dx 60, so
			// its left lands at 100.
			dx = (vw - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < vw) {
			dx = vw - rect.right;
		}
		if (rect.height() <= vh) {
			dy = (vh - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < vh) {
			dy = vh - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		// An unzoomed image reports no scroll, so the pager swipes. The 1 px slack stops rounding
		// at an edge from blocking the swipe.
		if (scale <= 1f) {
			return false;
		}
		RectF rect = getImageRect();
		if (direction < 0) {
			return rect.left < -1f;
		}
		return rect.right > getWidth() + 1f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A pinch belongs to the image, not to a surrounding pager.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When a finger lifts, last moves to one still down, so the next pan does not jump by
			// the distance between the fingers.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(remaining), event.getY(remaining));
			break;
		case MotionEvent.ACTION_MOVE:
			// The image pans only with one finger, no pinch running and a zoom above 1. last still
			// updates on each move, so a later pan starts from the current point.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && scale > 1f) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				fixTranslation();
				setImageMatrix(matrix);
			}
			last.set(event.getX(), event.getY());
			break;
		}
		// Every event is consumed, so both detectors see the whole gesture.
		return true;
	}
}
