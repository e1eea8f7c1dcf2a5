package com.ralvavia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CompoundButton;

/**
 * On/off switch: a track (green when on, grey when off) with a thumb that
 * slides between its ends. A tap toggles it; the thumb can also be dragged, and
 * the switch takes the side it is let go on.
 */
public class SwitchButton extends CompoundButton {

	private static final int ON_COLOR = 0xFF3FC46A, OFF_COLOR = 0xFFBBBBBB,
			THUMB_COLOR = 0xFFFFFFFF, THUMB_PRESSED_COLOR = 0xFFDDDDDD;
	/** the track is this many thumbs wide */
	private static final float MEASURE_FACTOR = 2f;
	private float thumbMargin, thumbWidth, thumbHeight, radius;
	/** thumb movement per animation frame, in pixels */
	private float velocity;

	/** thumb position: 0 at the off end, 1 at the on end (no initializer: set during super()) */
	private float progress;
	private float downX, lastX;
	private boolean dragging;
	private int touchSlop;
	private Paint paint;
	private RectF rect;

	private final Runnable animStep = new Runnable() {
		@Override
		public void run() {
			float target = isChecked() ? 1 : 0;
			float step = velocity / Math.max(1, travel());
			if (Math.abs(target - progress) <= step) {
				progress = target;
			} else {
				progress += target > progress ? step : -step;
				postDelayed(this, 16);
			}
			invalidate();
		}
	};

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		float d = context.getResources().getDisplayMetrics().density;
		thumbMargin = 2 * d;
		thumbWidth = thumbHeight = 24 * d;
		velocity = 3 * d;
		radius = thumbWidth / 2;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rect = new RectF();
		progress = isChecked() ? 1 : 0;
		setClickable(true);
		setFocusable(true);
	}

	@Override
	public void setChecked(boolean checked) {
		// also called from the super constructor, before this class's fields are set
		super.setChecked(checked);
		if (getWidth() == 0 || paint == null) {
			progress = checked ? 1 : 0;
			invalidate();
		} else {
			removeCallbacks(animStep);
			post(animStep);
		}
	}

	/** how far the thumb moves between the two ends, in pixels */
	private float travel() {
		return getWidth() - getPaddingLeft() - getPaddingRight() - 2
				* thumbMargin - thumbWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (getPaddingLeft() + getPaddingRight() + thumbWidth
				* MEASURE_FACTOR + 2 * thumbMargin);
		int height = (int) (getPaddingTop() + getPaddingBottom() + thumbHeight
				+ 2 * thumbMargin);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		rect.set(left, top, right, bottom);
		paint.setColor(mix(OFF_COLOR, ON_COLOR, progress));
		canvas.drawRoundRect(rect, radius + thumbMargin, radius + thumbMargin, paint);
		float thumbLeft = left + thumbMargin + travel() * progress;
		float thumbTop = top + thumbMargin;
		paint.setColor(isPressed() ? THUMB_PRESSED_COLOR : THUMB_COLOR);
		rect.set(thumbLeft, thumbTop, thumbLeft + thumbWidth, thumbTop
				+ thumbHeight);
		canvas.drawRoundRect(rect, radius, radius, paint);
	}

	/** colour between from (fraction 0) and to (fraction 1) */
	private static int mix(int from, int to, float fraction) {
		int result = 0;
		for (int shift = 0; shift < 32; shift += 8) {
			int a = (from >>> shift) & 0xFF;
			int b = (to >>> shift) & 0xFF;
			result |= ((int) (a + (b - a) * fraction) & 0xFF) << shift;
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || !isClickable()) {
			return false;
		}
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			dragging = false;
			removeCallbacks(animStep);
			setPressed(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(x - downX) > touchSlop) {
				dragging = true;
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
			}
			if (dragging) {
				progress += (x - lastX) / Math.max(1, travel());
				progress = Math.max(0, Math.min(1, progress));
				invalidate();
			}
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
			setPressed(false);
			if (dragging) {
				boolean on = progress > 0.5f;
				if (on != isChecked()) {
					setChecked(on);
				} else {
					post(animStep);
				}
			} else {
				performClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			post(animStep);
			break;
		}
		return true;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}
}
