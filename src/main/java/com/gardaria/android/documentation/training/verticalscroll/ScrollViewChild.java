/*
 * A sticky scroll view placed inside another scrolling container. It scrolls its own content, but
 * returns false from onTouchEvent when the content fits or when a drag pushes past its top or
 * bottom edge, so the enclosing view can take the gesture.
 */
package com.gardaria.android.documentation.training.verticalscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gardaria.android.core.view.element.CustomStickyScrollView;

public class ScrollViewChild extends CustomStickyScrollView {

	/**
	 * Y of the previous touch point, or -1 while no move is being tracked.
	 */
	private int lastTouchY = -1;

	public ScrollViewChild(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// super runs first, so the scroll view still handles every event even when false is
		// returned below.
		boolean superTouch = super.onTouchEvent(ev);

		View child = getChildAt(0);

		// Do not block touch event in ScrollViewChild if there is nothing to scroll
		if (child != null
				&& child.getBottom()
						- this.getHeight() > 0) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (lastTouchY == -1) { // First move
					lastTouchY = (int) ev.getY();
				} else {
					final int y = (int) ev.getY();

					int remainingScroll = child.getBottom()
							- (this.getScrollY() + this.getHeight());

					// Check if we are at top or bottom
					if ((remainingScroll == child.getBottom()
							- this.getHeight() && y > lastTouchY)
							|| (remainingScroll == 0 && y < lastTouchY)) {
						lastTouchY = -1;
						return false; // Pass the event to the parent
					}

					lastTouchY = y;
				}
				break;
			default:
				lastTouchY = -1;
				break;
			case MotionEvent.ACTION_DOWN:
				lastTouchY = (int) ev.getY();
				break;

			}
		} else {
			return false;
		}

		return superTouch;
	}

	public ScrollViewChild(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewChild(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
