/*
 * ListView that, in edit mode, turns a mostly horizontal drag into a swipe on the row under the
 * finger. ACTION_DOWN records the start point and the touched child. ACTION_MOVE detects the
 * swipe, reports it to the listener and consumes the event. ACTION_UP swallows the release that
 * follows a recent swipe so it does not also act as a click. Outside edit mode every touch goes to
 * the normal ListView handling. SwipeAnimation slides a view sideways by a given offset.
 */
package com.gardaria.android.creation.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ListView;

import com.gardaria.android.ui.animation.AnimationController;
import com.gardaria.android.util.DateUtil;

import androidx.core.view.ViewCompat;

public class SwipeList extends ListView
{
	public interface ListSwipeFragment
	{
		void onSwipe(View view);
	}

	/**
	 * One interval does two jobs: it limits listener callbacks and marks how long after a swipe a
	 * release is still ignored.
	 */
	private long swipeIntervalMs = 1000L;
	private boolean editMode = false;
	private View touchedView;
	private int downY = -1;
	private int downX = -1;
	private long lastSwipeTime;
	private ListSwipeFragment listener;

	private long lastSwipeCallback = 0L;

	public SwipeList(Context context)
	{
		super(context);
	}

	public static class SwipeAnimation {

		/**
		 * Transient state stops the list from recycling the view while it moves. The flag is
		 * cleared once the controller reports state 1 or 3, and the listener is removed at the
		 * same time.
		 */
		public void slideOut(View view, int offset)
		{
			ViewCompat.setHasTransientState(view, true);
			view.setPressed(false);

			final AnimationController animation = new AnimationController(view,
					View.TRANSLATION_X,
					offset,
					300,
					new AccelerateDecelerateInterpolator());
			animation.setStateListener(new AnimationController.StateListener()
			{
				@Override
				public void onStateChanged(int state)
				{
					if (state == 1 || state == 3)
					{
						animation.setStateListener(null);
						ViewCompat.setHasTransientState(view, false);
					}
				}
			});
			animation.start();

		}
	}

	// A left swipe hands the touched row to the listener, a right swipe hands null
	private void performSwipe(String swipeDirection)
	{
		final View targetRow = touchedView;
		if (targetRow != null)
		{
			long now = DateUtil.currentMillis();
			// Every qualifying move event calls this, so callbacks are throttled. After a callback
			// at 5000 ms, a move at 5600 ms is dropped and one at 6001 ms passes.
			if (lastSwipeCallback == 0 || lastSwipeCallback + swipeIntervalMs < now)
			{
				lastSwipeCallback = now;
				if (listener != null)
				{
					if (swipeDirection.equals("left"))
					{
						listener.onSwipe(targetRow);
					}
					else
					{
						listener.onSwipe(null);
					}

				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (editMode)
		{
			switch (event.getActionMasked())
			{
				case MotionEvent.ACTION_UP:
				{
					// lastSwipeTime is reset on every ACTION_DOWN, so a plain tap with no swipe
					// always reaches the normal click handling.
					if (lastSwipeTime == 0 || lastSwipeTime + swipeIntervalMs < DateUtil.currentMillis())
					{
						return super.onTouchEvent(event);
					}
					else
					{
						// a swipe just happened, so the release is not a click
						if (touchedView != null)
						{
							touchedView.setPressed(false);
						}
						return true;
					}
				}

				case MotionEvent.ACTION_DOWN:
				{
					// Local coordinates are stored for the swipe distance, while findChildAt()
					// locates the row from the raw screen position.
					downX = (int) event.getX();
					downY = (int) event.getY();
					touchedView = findChildAt(event);
					lastSwipeTime = 0;
					break;
				}

				case MotionEvent.ACTION_MOVE:
				{

					final int xPos  = (int) event.getX();
					final int yPos  = (int) event.getY();
					// xDiff is positive when the finger moves left. A drag from x 500 to x 250
					// with less than 50 px of vertical travel gives 250, which passes the 200 px
					// threshold and counts as a left swipe.
					final int xDiff = downX - xPos;
					final int yDif = downY - yPos;
					// horizontal swipe: far enough sideways with little vertical movement
					if (Math.abs(xDiff) > 200 && Math.abs(yDif) < 50)
					{
						lastSwipeTime = DateUtil.currentMillis();
						if (xDiff < 0)
						{
							performSwipe("right");
						}
						else
						{
							performSwipe("left");
						}
						if (touchedView != null)
						{
							touchedView.setPressed(false);
						}
						// Consuming the move keeps the list from scrolling or selecting during a
						// swipe.
						return true;
					}
					break;
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Raw screen coordinates are shifted by the list's on-screen position, because child hit
	 * rectangles are in the list's own coordinates. It returns null when the point falls between
	 * or outside the children.
	 */
	private View findChildAt(MotionEvent event)
	{
		final Rect rect     = new Rect();
		final int  children = getChildCount();
		int[]      location = new int[2];
		getLocationOnScreen(location);
		int x = (int) event.getRawX() - location[0];
		int y = (int) event.getRawY() - location[1];

		View child;
		for (int i = 0; i < children; i++)
		{
			child = getChildAt(i);
			child.getHitRect(rect);
			if (rect.contains(x, y))
			{
				return child;
			}
		}

		return null;
	}

	public void setItemsInEditMode(boolean editMode)
	{
		this.editMode = editMode;
	}

	public void setSwipeListener(ListSwipeFragment listener)
	{
		this.listener = listener;
	}

	public SwipeList(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SwipeList(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
