/*
 * Turns touch events and a polling runnable into a three-state scroll report. Touch moves mark a
 * drag. On lift or cancel, scrollX is sampled every 50 ms until two samples match. A single
 * optional listener gets each state change and every raw scroll offset. Pending polls are dropped
 * on a new touch and on detach.
 */
package com.example.camerajp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 能报告滚动状态的 HorizontalScrollView：手指拖动时 TOUCH_SCROLL，松手后仍在滑动时 FLING，停下后 IDLE。
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public enum ScrollType {
		IDLE, TOUCH_SCROLL, FLING
	}

	public interface ScrollViewListener {
		void onScrollChanged(ScrollType scrollType);

		void onScrollChanged(MyHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	/**
	 * This is the polling interval in milliseconds. Any motion too small to change scrollX between
	 * two samples ends the fling report.
	 */
	private static final int CHECK_DELAY = 50;

	private ScrollViewListener scrollViewListener;
	private ScrollType scrollType = ScrollType.IDLE;
	/**
	 * Holds the last sampled scrollX, which scrollCheck compares against. It is -1 until the first
	 * lift.
	 */
	private int lastScrollX = -1;

	// After the finger is lifted: compare the position every 50 ms until it stops moving.
	private final Runnable scrollCheck = new Runnable() {
		@Override
		public void run() {
			int x = getScrollX();
			// Example: lift at x=300, then x=420 after 50 ms reports FLING; x=420 again after
			// another 50 ms reports IDLE.
			if (x == lastScrollX) {
				setScrollType(ScrollType.IDLE);
			} else {
				lastScrollX = x;
				setScrollType(ScrollType.FLING);
				postDelayed(this, CHECK_DELAY);
			}
		}
	};

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// A new touch cancels any poll still pending from the previous gesture.
			removeCallbacks(scrollCheck);
			// ACTION_DOWN alone sets no state, so a tap never reports TOUCH_SCROLL. Its lift still
			// starts polling and reports IDLE.
			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				setScrollType(ScrollType.TOUCH_SCROLL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// scrollX is sampled before posting, so the first poll compares against the position
			// at lift.
			lastScrollX = getScrollX();
			// Any earlier poll is removed first, so at most one polling chain runs.
			removeCallbacks(scrollCheck);
			postDelayed(scrollCheck, CHECK_DELAY);
			break;
		}
		// The event still reaches the base class, which does the actual scrolling.
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pending polls are removed here, so the runnable stops reposting itself once the view
		// leaves the window.
		removeCallbacks(scrollCheck);
		super.onDetachedFromWindow();
	}

	private void setScrollType(ScrollType type) {
		// Every state change is reported once; IDLE is reported only after a touch gesture.
		if (type != scrollType || type == ScrollType.IDLE) {
			scrollType = type;
			if (scrollViewListener != null) {
				scrollViewListener.onScrollChanged(type);
			}
		}
	}
}
