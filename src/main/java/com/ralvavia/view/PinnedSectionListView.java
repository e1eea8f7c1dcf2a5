package com.ralvavia.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose section rows (the view types the adapter marks as pinned) stay
 * at the top while their section scrolls; the next section row pushes the
 * pinned one up.
 */
public class PinnedSectionListView extends ListView {

	/** Adapter telling which view types are section rows. */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View mPinnedView;
	private int mPinnedPosition = -1;
	private int mPinnedOffset;
	private boolean mTouchOnPinned;
	private float mDownY;
	private final int mTouchSlop;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetPinned();
		}

		@Override
		public void onInvalidated() {
			resetPinned();
		}
	};

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		ListAdapter old = getAdapter();
		if (old != null) {
			old.unregisterDataSetObserver(mObserver);
		}
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		resetPinned();
		super.setAdapter(adapter);
	}

	private void resetPinned() {
		mPinnedView = null;
		mPinnedPosition = -1;
		invalidate();
	}

	private boolean isPinned(ListAdapter adapter, int position) {
		return ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter
				.getItemViewType(position));
	}

	/** Finds the section row for the first visible row and places its copy. */
	private void updatePinned() {
		ListAdapter adapter = getAdapter();
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (!(adapter instanceof PinnedSectionListAdapter) || getChildCount() == 0
				|| first < 0 || first >= adapter.getCount()) {
			mPinnedView = null;
			mPinnedPosition = -1;
			return;
		}
		int section = first;
		while (section >= 0 && !isPinned(adapter, section)) {
			section--;
		}
		if (section < 0) {
			mPinnedView = null;
			mPinnedPosition = -1;
			return;
		}
		if (section != mPinnedPosition || mPinnedView == null) {
			mPinnedView = adapter.getView(section, null, this);
			mPinnedPosition = section;
		}
		measurePinned();
		int height = mPinnedView.getMeasuredHeight();
		mPinnedOffset = 0;
		int last = Math.min(first + getChildCount(), adapter.getCount());
		for (int i = first + 1; i < last; i++) {
			if (isPinned(adapter, i)) {
				View next = getChildAt(i - first);
				int top = next.getTop() - getPaddingTop();
				if (top < height) {
					mPinnedOffset = top - height;
				}
				break;
			}
		}
	}

	private void measurePinned() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		ViewGroup.LayoutParams lp = mPinnedView.getLayoutParams();
		int hSpec;
		if (lp != null && lp.height > 0) {
			hSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else {
			hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		mPinnedView.measure(
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), hSpec);
		mPinnedView.layout(0, 0, mPinnedView.getMeasuredWidth(),
				mPinnedView.getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		updatePinned();
		if (mPinnedView != null) {
			canvas.save();
			canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth()
					- getPaddingRight(), getHeight());
			canvas.translate(getPaddingLeft(), getPaddingTop() + mPinnedOffset);
			mPinnedView.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mTouchOnPinned = mPinnedView != null
					&& ev.getY() < getPaddingTop() + mPinnedOffset
							+ mPinnedView.getHeight();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mTouchOnPinned = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchOnPinned) {
				// a tap on the pinned section row must not click the row hidden under it
				mTouchOnPinned = false;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				boolean handled = super.dispatchTouchEvent(cancel);
				cancel.recycle();
				return handled;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
