package com.ralvavia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that keeps the row of the group being scrolled through
 * pinned at the top (the header view given to setHeaderView, filled in by the
 * adapter). Tapping the pinned header collapses its group.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

	/** Header states returned by getHeaderState */
	private static final int PINNED_HEADER_GONE = 0;
	private static final int PINNED_HEADER_VISIBLE = 1;
	private static final int PINNED_HEADER_PUSHED_UP = 2;

	/** Implemented by the adapter of this list. */
	public interface HeaderAdapter {
		/** 0: no header, 1: header shown, 2: header being pushed up by the next group */
		int getHeaderState(int groupPosition, int childPosition);

		void configureHeader(View header, int groupPosition, int childPosition,
				int alpha);

		void setGroupClickStatus(int groupPosition, int status);

		int getGroupClickStatus(int groupPosition);
	}

	private View mHeaderView;
	private boolean mHeaderVisible;
	private int mHeaderTop;
	private int mHeaderGroup = -1;
	private HeaderAdapter mAdapter;
	private boolean mTouchOnHeader;
	private float mDownX, mDownY;
	private final int mTouchSlop;

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		if (view != null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof HeaderAdapter ? (HeaderAdapter) adapter
				: null;
	}

	private void measureHeader() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		mHeaderView.measure(
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(),
				mHeaderView.getMeasuredHeight());
	}

	/** Places the header for the first visible row, as the adapter says. */
	private void configureHeaderView() {
		mHeaderVisible = false;
		if (mHeaderView == null || mAdapter == null || getChildCount() == 0) {
			return;
		}
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
			return;
		}
		int group = getPackedPositionGroup(packed);
		int child = getPackedPositionChild(packed);
		int state = mAdapter.getHeaderState(group, child);
		if (state == PINNED_HEADER_GONE) {
			return;
		}
		if (group != mHeaderGroup || mHeaderView.getWidth() != getWidth()
				- getPaddingLeft() - getPaddingRight()) {
			mAdapter.configureHeader(mHeaderView, group, child, 255);
			measureHeader();
			mHeaderGroup = group;
		}
		int height = mHeaderView.getHeight();
		mHeaderTop = getPaddingTop();
		if (state == PINNED_HEADER_PUSHED_UP) {
			int bottom = getChildAt(0).getBottom();
			if (bottom < mHeaderTop + height) {
				mHeaderTop = bottom - height;
			}
		} else if (state != PINNED_HEADER_VISIBLE) {
			return;
		}
		mHeaderVisible = true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		configureHeaderView();
		if (mHeaderVisible) {
			canvas.save();
			canvas.translate(getPaddingLeft(), mHeaderTop);
			mHeaderView.draw(canvas);
			canvas.restore();
		}
	}

	private boolean isOnHeader(MotionEvent ev) {
		return mHeaderVisible && ev.getY() >= mHeaderTop
				&& ev.getY() < mHeaderTop + mHeaderView.getHeight();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mTouchOnHeader = isOnHeader(ev);
			mDownX = ev.getX();
			mDownY = ev.getY();
			if (mTouchOnHeader) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchOnHeader) {
				if (Math.abs(ev.getX() - mDownX) > mTouchSlop
						|| Math.abs(ev.getY() - mDownY) > mTouchSlop) {
					mTouchOnHeader = false;
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchOnHeader) {
				mTouchOnHeader = false;
				if (isOnHeader(ev)) {
					collapseHeaderGroup();
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mTouchOnHeader = false;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** The pinned header was tapped: its group closes and comes back into view. */
	private void collapseHeaderGroup() {
		int group = mHeaderGroup;
		if (group < 0) {
			return;
		}
		collapseGroup(group);
		mAdapter.setGroupClickStatus(group, 0);
		setSelectedGroup(group);
	}
}
