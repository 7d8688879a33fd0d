/*
 * A horizontal range picker drawn on a Canvas: two thumbs sit on a track that maps progress 0..100
 * onto the width inside the padding, inset by one thumb radius. On touch down the nearer thumb is
 * picked, each move drags it no further than the other thumb, and up or cancel ends the drag. The
 * listener is called before, during and after. progressLow and progressHigh are the state that the
 * setters, the touch handling and the drawing all share.
 */
package com.veltanor.babypass.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 双滑块的范围选择条，进度范围 0–100。
 * Dragging moves the nearer thumb; the low thumb never passes the high one. The text above
 * each thumb comes from the listener's formatText.
 */
public class SeekBarPressure extends View {

	/**
	 * 进度变化的监听
	 */
	public interface OnSeekBarChangeListener {
		/**
		 * Called after every change made by touch, and once each time the size changes; the
		 * setters do not call it.
		 */
		void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh);

		/**
		 * Called on each touch down, before the thumb first moves.
		 */
		void onProgressBefore();

		/**
		 * Called on up or cancel, and only when a touch down had picked a thumb.
		 */
		void onProgressAfter();

		/**
		 * Asked for both thumbs on every draw; null draws no text for that thumb.
		 */
		String formatText(double progress);
	}

	private static final double MIN_PROGRESS = 0;
	private static final double MAX_PROGRESS = 100;

	private static final int THUMB_NONE = 0;
	private static final int THUMB_LOW = 1;
	private static final int THUMB_HIGH = 2;

	/**
	 * The setters and moveThumb keep 0 <= progressLow <= progressHigh <= 100.
	 */
	private double progressLow = MIN_PROGRESS;
	private double progressHigh = MAX_PROGRESS;

	/**
	 * 当前拖动的滑块
	 */
	private int dragThumb = THUMB_NONE;

	private OnSeekBarChangeListener mListener;

	/**
	 * Pixel sizes taken from dp: a thumb radius of 10, a track of 4 and a text gap of 4. A density
	 * of 2 gives a 20 px radius.
	 */
	private float density;
	private float thumbRadius;
	private float trackHeight;
	private float textGap;

	private Paint trackPaint;
	private Paint rangePaint;
	private Paint thumbPaint;
	private Paint thumbBorderPaint;
	private Paint textPaint;

	public SeekBarPressure(Context context) {
		this(context, null);
	}

	public SeekBarPressure(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		density = getResources().getDisplayMetrics().density;
		thumbRadius = 10 * density;
		trackHeight = 4 * density;
		textGap = 4 * density;

		trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		trackPaint.setColor(Color.rgb(0xcc, 0xcc, 0xcc));
		trackPaint.setStrokeWidth(trackHeight);
		trackPaint.setStrokeCap(Paint.Cap.ROUND);

		rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rangePaint.setColor(Color.rgb(0xe8, 0x3c, 0x3c));
		rangePaint.setStrokeWidth(trackHeight);
		rangePaint.setStrokeCap(Paint.Cap.ROUND);

		thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		thumbPaint.setColor(Color.WHITE);
		thumbPaint.setStyle(Paint.Style.FILL);

		thumbBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		thumbBorderPaint.setColor(Color.rgb(0xe8, 0x3c, 0x3c));
		thumbBorderPaint.setStyle(Paint.Style.STROKE);
		thumbBorderPaint.setStrokeWidth(2 * density);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.rgb(0x66, 0x66, 0x66));
		textPaint.setTextSize(12 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.mListener = listener;
	}

	/**
	 * 设置低位滑块，限制在 0 与高位滑块之间
	 */
	public void setProgressLow(double progress) {
		// Clamped against the current high value, so to raise both, set high first: with high at
		// 60, setProgressLow(80) leaves low at 60.
		progressLow = clamp(progress, MIN_PROGRESS, progressHigh);
		invalidate();
	}

	/**
	 * 设置高位滑块，限制在低位滑块与 100 之间
	 */
	public void setProgressHigh(double progress) {
		// With low at 40, setProgressHigh(20) leaves high at 40.
		progressHigh = clamp(progress, progressLow, MAX_PROGRESS);
		invalidate();
	}

	/**
	 * Assumes min <= max, which the progress invariant guarantees for every call here.
	 */
	private static double clamp(double value, double min, double max) {
		if (value < min) {
			return min;
		}
		if (value > max) {
			return max;
		}
		return value;
	}

	/**
	 * Left edge of the usable track: the thumbs at 0 and 100 stay inside the view.
	 */
	private float getInsetLeft() {
		return getPaddingLeft() + thumbRadius;
	}

	private float getUsableWidth() {
		// For example, a width of 300 with no padding and a radius of 20 gives 260 usable pixels
		// starting at x 20.
		return getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
	}

	private float progressToX(double progress) {
		// Continuing the example, progress 50 maps to 20 + 130 = 150.
		return (float) (getInsetLeft() + getUsableWidth() * progress / MAX_PROGRESS);
	}

	private double xToProgress(float x) {
		float usable = getUsableWidth();
		// Before layout the width is 0 and usable is negative, so every touch then reads as 0.
		if (usable <= 0) {
			return MIN_PROGRESS;
		}
		// Touches left or right of the track clamp to 0 or 100; in the example, x 150 gives 50.
		return clamp((x - getInsetLeft()) / usable * MAX_PROGRESS, MIN_PROGRESS, MAX_PROGRESS);
	}

	private float getTextHeight() {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		return fm.descent - fm.ascent;
	}

	/**
	 * Vertical centre of the track, below the text line.
	 */
	private float getTrackY() {
		float top = getPaddingTop() + getTextHeight() + textGap;
		float bottom = getHeight() - getPaddingBottom();
		// Centres the track in the space under the text, but never less than one thumb radius
		// below it, so the thumbs do not overlap the text.
		return Math.max(top + thumbRadius, (top + bottom) / 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default height is 60 dp plus the vertical padding. It is used as-is for an
		// unspecified height and is capped by an AT_MOST limit. The width takes the parent's size
		// unless that size is unspecified.
		int defaultHeight = (int) (60 * density) + getPaddingTop() + getPaddingBottom();
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize(defaultHeight, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The positions set before the listener reach it once the bar has its size.
		if (mListener != null) {
			mListener.onProgressChanged(this, progressLow, progressHigh);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float trackY = getTrackY();
		float left = getInsetLeft();
		float right = left + getUsableWidth();
		float lowX = progressToX(progressLow);
		float highX = progressToX(progressHigh);

		// The drawing order matters: the grey track first, the red range over it, then the thumbs
		// over both.
		canvas.drawLine(left, trackY, right, trackY, trackPaint);
		canvas.drawLine(lowX, trackY, highX, trackY, rangePaint);

		// Each thumb is a white fill plus a 2 dp red ring. The radius is one dp short of
		// thumbRadius, so the outer half of the ring ends exactly at thumbRadius.
		canvas.drawCircle(lowX, trackY, thumbRadius - density, thumbPaint);
		canvas.drawCircle(lowX, trackY, thumbRadius - density, thumbBorderPaint);
		canvas.drawCircle(highX, trackY, thumbRadius - density, thumbPaint);
		canvas.drawCircle(highX, trackY, thumbRadius - density, thumbBorderPaint);

		if (mListener != null) {
			// The baseline is chosen so the text's descent ends textGap above the top of the
			// thumbs.
			float textY = trackY - thumbRadius - textGap - textPaint.getFontMetrics().descent;
			drawThumbText(canvas, mListener.formatText(progressLow), lowX, textY);
			drawThumbText(canvas, mListener.formatText(progressHigh), highX, textY);
		}
	}

	/**
	 * Draws the text centred over the thumb, kept inside the view.
	 */
	private void drawThumbText(Canvas canvas, String text, float x, float y) {
		if (text == null) {
			return;
		}
		float half = textPaint.measureText(text) / 2;
		// Keeps the text fully inside the view: for text 40 px wide over x 5, the centre moves to
		// 20.
		float textX = Math.max(x, half);
		textX = Math.min(textX, getWidth() - half);
		canvas.drawText(text, textX, y, textPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Progress is computed from the x of every event, though only down and move use it.
		double progress = xToProgress(event.getX());
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			dragThumb = pickThumb(progress);
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the drag until up or cancel releases
				// it.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mListener != null) {
				mListener.onProgressBefore();
			}
			// The picked thumb jumps to the touch point at once.
			moveThumb(progress);
			break;
		case MotionEvent.ACTION_MOVE:
			moveThumb(progress);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragThumb != THUMB_NONE) {
				dragThumb = THUMB_NONE;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				if (mListener != null) {
					mListener.onProgressAfter();
				}
			}
			break;
		default:
			break;
		}
		// Returning true for every event, down included, keeps the rest of the gesture coming to
		// this view.
		return true;
	}

	/**
	 * 选择离触点较近的滑块；两个滑块重合时按触点所在的一侧选择
	 */
	private int pickThumb(double progress) {
		// For example, with low at 30 and high at 70, a touch at 45 takes low and a touch at 60
		// takes high.
		double toLow = Math.abs(progress - progressLow);
		double toHigh = Math.abs(progress - progressHigh);
		if (toLow < toHigh) {
			return THUMB_LOW;
		}
		if (toHigh < toLow) {
			return THUMB_HIGH;
		}
		// Equal distances: the thumbs coincide, so take the one that can move that way.
		if (progress < progressLow || progressHigh >= MAX_PROGRESS) {
			return THUMB_LOW;
		}
		// Reached on a tie when the touch is not left of low and high is below 100. With low 30
		// and high 70, a touch at 50 gives high; with both at 50, a touch at 60 gives high. With
		// both at 100, the branch above takes low, the only thumb that can move.
		return THUMB_HIGH;
	}

	private void moveThumb(double progress) {
		if (dragThumb == THUMB_LOW) {
			// Clamping against the other thumb stops the two from crossing: dragging low past high
			// parks it on high.
			progressLow = clamp(progress, MIN_PROGRESS, progressHigh);
		} else if (dragThumb == THUMB_HIGH) {
			progressHigh = clamp(progress, progressLow, MAX_PROGRESS);
		} else {
			// No thumb was picked, so nothing changes and the listener is not called.
			return;
		}
		invalidate();
		if (mListener != null) {
			mListener.onProgressChanged(this, progressLow, progressHigh);
		}
	}

}
