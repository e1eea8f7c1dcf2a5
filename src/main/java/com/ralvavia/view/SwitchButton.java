package com.ralvavia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CompoundButton;

import com.example.kidproject.R;

/**
 * On/off switch: a track (onColor/offColor, or onDrawable/offDrawable) with a
 * thumb that slides between its ends. A tap toggles it; the thumb can also be
 * dragged, and the switch takes the side it is let go on. Attributes are the
 * R.styleable.SwitchButton ones.
 */
public class SwitchButton extends CompoundButton {

	private Drawable onDrawable, offDrawable, thumbDrawable;
	private int onColor, offColor, thumbColor, thumbPressedColor;
	private float thumbMarginLeft, thumbMarginTop, thumbMarginRight,
			thumbMarginBottom;
	private float thumbWidth, thumbHeight, radius, measureFactor;
	private float insetLeft, insetTop, insetRight, insetBottom;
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
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SwitchButton);
		onDrawable = mutate(a.getDrawable(R.styleable.SwitchButton_onDrawable));
		offDrawable = mutate(a.getDrawable(R.styleable.SwitchButton_offDrawable));
		thumbDrawable = a.getDrawable(R.styleable.SwitchButton_thumbDrawable);
		float margin = a.getDimension(R.styleable.SwitchButton_thumb_margin,
				2 * d);
		thumbMarginTop = a.getDimension(
				R.styleable.SwitchButton_thumb_marginTop, margin);
		thumbMarginBottom = a.getDimension(
				R.styleable.SwitchButton_thumb_marginBottom, margin);
		thumbMarginLeft = a.getDimension(
				R.styleable.SwitchButton_thumb_marginLeft, margin);
		thumbMarginRight = a.getDimension(
				R.styleable.SwitchButton_thumb_marginRight, margin);
		thumbWidth = a.getDimension(R.styleable.SwitchButton_thumb_width, 24 * d);
		thumbHeight = a.getDimension(R.styleable.SwitchButton_thumb_height,
				thumbWidth);
		onColor = a.getColor(R.styleable.SwitchButton_onColor, 0xFF3FC46A);
		offColor = a.getColor(R.styleable.SwitchButton_offColor, 0xFFBBBBBB);
		thumbColor = a.getColor(R.styleable.SwitchButton_thumbColor, 0xFFFFFFFF);
		thumbPressedColor = a.getColor(
				R.styleable.SwitchButton_thumbPressedColor, 0xFFDDDDDD);
		velocity = a.getInteger(R.styleable.SwitchButton_animationVelocity, 3)
				* d;
		radius = a.getDimension(R.styleable.SwitchButton_radius,
				Math.min(thumbWidth, thumbHeight) / 2);
		measureFactor = a.getFloat(R.styleable.SwitchButton_measureFactor, 2f);
		insetLeft = a.getDimension(R.styleable.SwitchButton_insetLeft, 0);
		insetTop = a.getDimension(R.styleable.SwitchButton_insetTop, 0);
		insetRight = a.getDimension(R.styleable.SwitchButton_insetRight, 0);
		insetBottom = a.getDimension(R.styleable.SwitchButton_insetBottom, 0);
		a.recycle();
		if (thumbDrawable != null) {
			thumbDrawable.setCallback(this);
		}
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rect = new RectF();
		progress = isChecked() ? 1 : 0;
		setClickable(true);
		setFocusable(true);
	}

	private static Drawable mutate(Drawable drawable) {
		return drawable == null ? null : drawable.mutate();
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
		return getWidth() - getPaddingLeft() - getPaddingRight()
				- thumbMarginLeft - thumbMarginRight - thumbWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (getPaddingLeft() + getPaddingRight() + thumbWidth
				* measureFactor + thumbMarginLeft + thumbMarginRight);
		int height = (int) (getPaddingTop() + getPaddingBottom() + thumbHeight
				+ thumbMarginTop + thumbMarginBottom);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		rect.set(left + insetLeft, top + insetTop, right - insetRight, bottom
				- insetBottom);
		if (onDrawable != null && offDrawable != null) {
			drawTrack(canvas, offDrawable, 1 - progress);
			drawTrack(canvas, onDrawable, progress);
		} else {
			paint.setColor(mix(offColor, onColor, progress));
			float r = radius + Math.min(thumbMarginLeft, thumbMarginTop);
			canvas.drawRoundRect(rect, r, r, paint);
		}
		float thumbLeft = left + thumbMarginLeft + travel() * progress;
		float thumbTop = top + thumbMarginTop;
		if (thumbDrawable != null) {
			thumbDrawable.setBounds((int) thumbLeft, (int) thumbTop,
					(int) (thumbLeft + thumbWidth),
					(int) (thumbTop + thumbHeight));
			thumbDrawable.draw(canvas);
		} else {
			paint.setColor(isPressed() ? thumbPressedColor : thumbColor);
			rect.set(thumbLeft, thumbTop, thumbLeft + thumbWidth, thumbTop
					+ thumbHeight);
			canvas.drawRoundRect(rect, radius, radius, paint);
		}
	}

	private void drawTrack(Canvas canvas, Drawable drawable, float alpha) {
		drawable.setBounds((int) rect.left, (int) rect.top, (int) rect.right,
				(int) rect.bottom);
		drawable.setAlpha((int) (alpha * 255));
		drawable.draw(canvas);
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
		if (thumbDrawable != null && thumbDrawable.isStateful()) {
			thumbDrawable.setState(getDrawableState());
		}
		invalidate();
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == thumbDrawable || super.verifyDrawable(who);
	}
}
