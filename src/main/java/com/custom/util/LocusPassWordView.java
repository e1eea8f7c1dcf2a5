package com.custom.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.welcome.SharedConfig;

import java.util.ArrayList;

/**
 * Gesture lock: nine points in a 3 x 3 grid joined by dragging a finger. The
 * pattern is handed on as the indices of the points in the order drawn ("0"
 * top left to "8" bottom right, e.g. "0125"). A user's pattern is kept in the
 * "key" preferences under the user name plus "password"; verifyPassword checks
 * against the pattern of the logged-in user (SharedConfig's "UserI").
 */
public class LocusPassWordView extends View {

	/** Told the pattern each time the finger is lifted after joining points. */
	public interface OnCompleteListener {
		void onComplete(String password);
	}

	/**
	 * These preferences are shared by every instance of this view: there is one pattern per user
	 * name, not per screen.
	 */
	private static final String PREFS_NAME = "key";
	private static final String PASSWORD_SUFFIX = "password";
	/** how long a finished or wrong pattern stays shown after clearPassword */
	private static final long CLEAR_DELAY = 500;
	private static final int COLOR_NORMAL = 0xFFB0B0B0;
	private static final int COLOR_SELECTED = 0xFF2DA8E8;
	private static final int COLOR_ERROR = 0xFFE53935;

	/**
	 * Holds indices 0 to 8 in the order joined. addPoint keeps each point to one entry.
	 */
	private final ArrayList<Integer> selected = new ArrayList<Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnCompleteListener listener;
	private boolean error;
	private boolean drawing;
	private float touchX, touchY;

	/**
	 * Posted by clearPassword. A new touch calls reset, which removes it, so a pending clear
	 * cannot wipe a pattern that is being drawn.
	 */
	private final Runnable clearTask = new Runnable() {
		@Override
		public void run() {
			reset();
		}
	};

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
		// onTouchEvent ignores every touch while the view is not clickable.
		setClickable(true);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.listener = listener;
	}

	/** Clears the drawn pattern after a short moment, so it can be seen first. */
	public void clearPassword() {
		removeCallbacks(clearTask);
		postDelayed(clearTask, CLEAR_DELAY);
	}

	/** Shows the drawn pattern in the error colour until it is cleared. */
	public void markError() {
		error = true;
		invalidate();
	}

	/** Stores password as the pattern of the user userName. */
	public void resetPassWord(String password, String userName) {
		getPrefs().edit().putString(userName + PASSWORD_SUFFIX, password)
				.commit();
	}

	/** Whether password is the pattern stored for the logged-in user. */
	public boolean verifyPassword(String password) {
		// With no logged-in user, userName is null and the key becomes "nullpassword".
		String userName = new SharedConfig(getContext()).GetConfig().getString(
				"UserI", null);
		String stored = getPrefs().getString(userName + PASSWORD_SUFFIX, null);
		// When nothing is stored, no input matches, not even an empty one.
		return stored != null && stored.equals(password);
	}

	private SharedPreferences getPrefs() {
		return getContext().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	private void reset() {
		removeCallbacks(clearTask);
		selected.clear();
		error = false;
		drawing = false;
		invalidate();
	}

	private float cellSize() {
		// The grid is square: the smaller of the padded width and height, split in three. For
		// example, 300 x 400 content gives 100 px cells.
		return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int index) {
		float grid = cellSize() * 3;
		float left = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - grid) / 2;
		return left + cellSize() * (index % 3 + 0.5f);
	}

	private float centerY(int index) {
		float grid = cellSize() * 3;
		// Centres the grid in the spare height. For 300 x 400 content that leaves 50 px above and
		// 50 px below.
		float top = getPaddingTop()
				+ (getHeight() - getPaddingTop() - getPaddingBottom() - grid) / 2;
		return top + cellSize() * (index / 3 + 0.5f);
	}

	private float radius() {
		// A quarter of a cell, e.g. 25 px for 100 px cells. This leaves 50 px between neighbouring
		// circles.
		return cellSize() / 4;
	}

	/** the point under (x, y), or -1 */
	private int pointAt(float x, float y) {
		float r = radius();
		for (int i = 0; i < 9; i++) {
			float dx = x - centerX(i);
			float dy = y - centerY(i);
			// Comparing squared distances avoids a sqrt. A touch exactly on the rim still counts.
			if (dx * dx + dy * dy <= r * r) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || !isClickable()) {
			return false;
		}
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Each new touch starts a fresh pattern and drops both a pending clear and the error
			// colour.
			reset();
			drawing = true;
			// A touch that lands on no point still starts drawing. The first point is taken when
			// the finger reaches one.
			addPoint(pointAt(touchX, touchY));
			break;
		case MotionEvent.ACTION_MOVE:
			if (drawing) {
				addPoint(pointAt(touchX, touchY));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (drawing) {
				drawing = false;
				// Turning drawing off first means the redraw no longer shows the line to the
				// finger.
				invalidate();
				// A drag that joined no point reports nothing. No minimum number of points is
				// checked here.
				if (!selected.isEmpty() && listener != null) {
					StringBuilder password = new StringBuilder();
					for (Integer index : selected) {
						// Appends the index digits; for example, 0, 1, 2, 5 gives "0125".
						password.append(index);
					}
					listener.onComplete(password.toString());
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			reset();
			break;
		}
		// Redraws on every event so the line keeps following the finger.
		invalidate();
		return true;
	}

	private void addPoint(int index) {
		if (index >= 0 && !selected.contains(index)) {
			selected.add(index);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Before layout, or when the padding takes up the whole view, there is no grid to draw.
		if (cellSize() <= 0) {
			return;
		}
		int active = error ? COLOR_ERROR : COLOR_SELECTED;
		float r = radius();
		paint.setColor(active);
		paint.setStyle(Paint.Style.STROKE);
		// Lines are drawn first so the circles are drawn over their ends.
		for (int i = 1; i < selected.size(); i++) {
			int from = selected.get(i - 1);
			int to = selected.get(i);
			canvas.drawLine(centerX(from), centerY(from), centerX(to),
					centerY(to), paint);
		}
		if (drawing && !selected.isEmpty()) {
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
		}
		for (int i = 0; i < 9; i++) {
			boolean on = selected.contains(i);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(on ? active : COLOR_NORMAL);
			canvas.drawCircle(centerX(i), centerY(i), r, paint);
			if (on) {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(centerX(i), centerY(i), r / 3, paint);
			}
		}
	}
}
