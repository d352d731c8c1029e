/*
 * Stacks pages from a PageList vertically and moves between them one at a time, either through
 * scrollToPage or by dragging the current page past its header or footer. Pages are attached in
 * index order, with the page after the current one kept ready. dispatchTouchEvent forwards touches
 * to the current page first, and moves the page doesn't consume reach onTouchEvent. There the page
 * is offset by a damped drag and, past the header or footer height, switched. Each switch animates
 * the container's scroll and then reports the new index to an OnPageChangedListener.
 */
package com.gardaria.android.documentation.training.verticalscroll;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.analytics.DocumentationEvents;
import com.gardaria.android.documentation.training.page.ExerciseTimerPage;
import com.gardaria.android.util.TranslationUtil;

public class ScrollViewParent extends LinearLayout {
	/**
	 * Index of the shown page. It changes only when a switch animation ends, so getCurrentItem
	 * still reports the old page during the animation.
	 */
	private int currentPage = 0;
	private PageList pages;
	/**
	 * Set while a switch animates; scrollToPage ignores calls until it is cleared in
	 * onAnimationEnd.
	 */
	private boolean animating = false;
	private OnPageChangedListener pageChangedListener;
	private View scrollContainer;

	private int dragState = 0; // -1 = previous slides offscreen, 0 = no drag,
								// 1
	// = next slides offscreen
	private int dragStartY = -1;
	/**
	 * Drag distance applied to the current page after damping, negative toward the header and
	 * positive toward the footer.
	 */
	private int dragOffset = 0;

	private int headerHeight;
	private int footerHeight;
	private View currentPageView;
	/**
	 * True from ACTION_DOWN until release, cancel or a page switch; moves without it only update
	 * dragStartY.
	 */
	private boolean dragging = false;

	public static abstract class OnPageChangedListener {
		public abstract void onPageChanged(int position);
	};

	private void reset() {
		removeAllViews();
		currentPage = 0;
	}

	public int getCurrentItem() {
		return this.currentPage;
	}

	private boolean hasPreviousPage() {
		if (currentPage == 0) {
			return false;
		}

		return true;
	}

	/**
	 * A timer page directly before the current one is skipped, landing two pages back.
	 */
	private void goToPreviousPage() {
		if (!hasPreviousPage()) {
			return;
		}

		dragging = false;

		ScrollPage prevPage = this.pages.getPage(currentPage - 1);
		if (prevPage instanceof ExerciseTimerPage) {
			scrollToPage(currentPage - 2);
		} else {
			scrollToPage(currentPage - 1);
		}
	}

	private boolean hasNextPage() {
		if (currentPage == (pages.getCount() - 1)) {
			return false;
		}

		return true;
	}

	private void goToNextPage() {
		if (!hasNextPage()) {
			return;
		}

		dragging = false;
		scrollToPage(currentPage + 1);
	}

	public ScrollViewParent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewParent(Context context) {
		super(context);
	}

	/**
	 * Children are taken to be pages 0..n-1 in order, so an index below the child count counts as
	 * attached. Page 0 hides its top controls and the last page its bottom controls.
	 */
	private void attachPage(int index) {
		if (index < 0 || index >= pages.getCount() || this.getChildCount() > index) {
			return;
		}

		ScrollPage page = this.pages.getPage(index);

		if (page != null) {
			addView(page.getView());
			if (index == 0) {
				page.hideTopControls();
			}
			if (index == (pages.getCount() - 1)) {
				page.hideBottomControls();
			}
		}
	}

	public void initPages(PageList pages, int currentPage) {
		reset();
		this.currentPage = currentPage;
		this.pages = pages;
		scrollContainer = findViewById(R.id.scrollview_parent);

		// Attaches every page up to the current one plus the next; for example, current 2 attaches
		// 0 through 3.
		for (int i = 0; i <= (currentPage + 1); i++) {
			attachPage(i);
		}

		// Runs later on the view's message queue, so the offset uses the measured height. Page n
		// is taken to start at n times that height.
		scrollContainer.post(new Runnable() {

			@Override
			public void run() {
				ScrollViewParent.this.scrollTo(
						0,
						ScrollViewParent.this.getMeasuredHeight()
								* ScrollViewParent.this.currentPage);
			}

		});

		if (pages != null && pages.getPage(currentPage) != null) {
			pages.getPage(currentPage).setExpanded(true);
		}
	}

	public void setOnPageChangedListener(
			OnPageChangedListener pageChangedListener) {
		this.pageChangedListener = pageChangedListener;
	}

	/**
	 * Pages strictly between the current and target page are set GONE, so the animation always
	 * covers one page height. All pages are taken to share the current page's height.
	 */
	public void scrollToPage(final int page) {
		if (animating || currentPage == page) {
			return;
		}
		animating = true;

		final int startIndex;
		final int endIndex;
		boolean scrollDown = true;
		final int currentItem = getCurrentItem();
		int hiddenPagesCount = 0;

		final ScrollPage fromPage = pages.getPage(currentItem);
		final ScrollPage toPage = pages.getPage(page);
		final int viewHeight = fromPage.getView().getHeight();

		if (toPage == null) {
			animating = false;
			return;
		}

		fromPage.onViewReady();

		if (currentItem > page) { // => Scroll up page or multiple pages
			scrollDown = false;
			startIndex = page;
			endIndex = currentItem;
		} else {
			scrollDown = true;
			startIndex = currentItem;
			endIndex = page;
		}

		for (int pageIndex = startIndex; pageIndex <= endIndex; pageIndex++) {
			ScrollPage scrollPage = pages.getPage(pageIndex);
			if (!scrollPage.isInflated()) {
				attachPage(pageIndex);
			}

			if (pageIndex > startIndex && pageIndex < endIndex) {
				scrollPage.getView().setVisibility(View.GONE);
				hiddenPagesCount++;
			}
		}

		final Animator.AnimatorListener listener = new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				fromPage.setExpanded(false);
				toPage.setExpanded(true);
				currentPage = page;

				// Restore View visibilities for hidden pages
				for (int pageIndex = startIndex; pageIndex <= endIndex; pageIndex++) {
					if (pageIndex > startIndex && pageIndex < endIndex) {
						ScrollViewParent.this.pages.getPage(pageIndex).getView()
								.setVisibility(View.VISIBLE);
					}
				}

				// With visibility restored, page * viewHeight is the target's real position, so
				// this jump leaves the screen unchanged.
				ScrollViewParent.this.scrollContainer.scrollTo(0, page
						* viewHeight);

				if (pageChangedListener != null) {
					pageChangedListener.onPageChanged(page);
				}
				animating = false;

				// Keeps the following page attached ahead of the next switch.
				ScrollViewParent.this.attachPage(page + 1);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		};

		// Going down from 1 to 4 with pages 2 and 3 gone, the start is (4-1-2)*h = h, which shows
		// page 1, and the end is 2h, where page 4 now sits. Going up from 4 to 1, page 4 sits at
		// 2h and page 1 at h, so no hidden count is needed.
		int scrollPosition;
		final int endY;
		if (scrollDown) {
			scrollPosition = (page - 1 - hiddenPagesCount) * viewHeight;
			endY = scrollPosition + viewHeight;
		} else {
			scrollPosition = (page + 1) * viewHeight;
			endY = scrollPosition - viewHeight;
		}
		scrollContainer.scrollTo(0, scrollPosition);

		// The animation starts 10 ms after the jump to the start position.
		scrollContainer.postDelayed(new Runnable() {
			@Override
			public void run() {
				animateScroll(scrollContainer, new Point(0, endY), 300, listener);
			}
		}, 10);
	}

	/**
	 * Animates the view's scrollX and scrollY properties together to endPos with ease-in-out
	 * timing; listener may be null.
	 */
	public static void animateScroll(View view, Point endPos, long duration,
			Animator.AnimatorListener listener) {
		ObjectAnimator animX = ObjectAnimator
				.ofInt(view, "scrollX", endPos.x);
		ObjectAnimator animY = ObjectAnimator
				.ofInt(view, "scrollY", endPos.y);

		AnimatorSet animSetXY = new AnimatorSet();
		animSetXY.setDuration(duration);
		animSetXY.playTogether(animX, animY);

		if (listener != null) {
			animSetXY.addListener(listener);
		}

		animSetXY.setInterpolator(new AccelerateDecelerateInterpolator());
		animSetXY.start();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every touch is routed to onTouchEvent; children get events only through the forwarding
		// in dispatchTouchEvent.
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Non-move events always go to the current page as well. A move goes to the page only
		// while no drag is active, and if the page consumes it, for example a nested scroll view
		// with room left, the pager's drag handling is skipped.
		if (ev.getAction() != MotionEvent.ACTION_MOVE) {
			this.pages.getPage(currentPage).getView().dispatchTouchEvent(ev);
		} else if (dragState == 0) {
			boolean isExerciseSlide = this.pages.getPage(currentPage).getView()
					.dispatchTouchEvent(ev);

			// Check if current slide or nested slide captured the event
			if (isExerciseSlide) {
				return true;
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();

		final int y = (int) ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Header and footer heights from the layout params serve as the thresholds for
			// switching pages.
			currentPageView = this.pages.getPage(currentPage).getWrapper();
			View header = currentPageView.findViewById(R.id.scrollview_header);
			headerHeight = header.getLayoutParams().height;

			View footer = currentPageView.findViewById(R.id.scrollview_footer);
			footerHeight = footer.getLayoutParams().height;

			dragOffset = 0;
			dragging = true;
			dragStartY = -1;
			break;

		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				if (dragStartY > -1) {
					// deltaY is positive when the finger moves up, toward the next page.
					int deltaY = dragStartY - (int) ev.getY();

					if (hasPreviousPage()
							&& (dragState < 0 || (dragState == 0 && deltaY < 0))) {
						dragState = -1;
						// Pulling away from the content is damped to 0.45 while moving back counts
						// fully. The compound assignment truncates to int, so a 100 px pull down
						// adds -45.
						dragOffset += deltaY * (deltaY >= 0 ? 1 : 0.45);

						// Past the header height the previous page opens. The synthetic
						// ACTION_CANCEL resets the drag fields, and because goToPreviousPage
						// cleared dragging, no return animation plays.
						if (headerHeight <= -dragOffset) {
							DocumentationEvents.swipeBack();

							goToPreviousPage();
							this.dispatchTouchEvent(MotionEvent.obtain(0, 0,
									MotionEvent.ACTION_CANCEL, 0, 0, 0));
							dragStartY = y;
						} else if (dragOffset >= 0) {
							dragOffset = 0;
							dragState = 0;
							dragStartY = -1;
							currentPageView.scrollTo(0, 0);

							this.dispatchTouchEvent(ev);
						} else {
							currentPageView.scrollTo(0, dragOffset);
							dragStartY = y;
						}
					} else if (hasNextPage()
							&& (dragState > 0 || (dragState == 0 && deltaY > 0))) {
						dragState = 1;

						dragOffset += deltaY * (deltaY <= 0 ? 1 : 0.45);

						if (footerHeight <= dragOffset) {
							// The footer label, compared case-insensitively with three translated
							// texts, decides which analytics event is logged. The current page's
							// timer starts before the switch.
							TextView footerTextView = ((TextView) currentPageView
									.findViewById(R.id.scrollview_footer_text));
							String footerText = footerTextView.getText()
									.toString();
							String startFlow = TranslationUtil
									.getStringMaybeUpper(
											R.string.exercise_start, false);
							String dataInput = TranslationUtil
									.getStringMaybeUpper(
											R.string.value_input, true);
							String nextSet = TranslationUtil
									.getStringMaybeUpper(
											R.string.next_set, true);
							pages.getPage(getCurrentItem()).startTimer();
							if (footerText.toUpperCase().equals(
									startFlow.toUpperCase())) {
								DocumentationEvents.swipeTrainingStart();
							} else if (footerText.toUpperCase().equals(
									dataInput.toUpperCase())) {
								DocumentationEvents.swipeDocumentation();
							} else if (footerText.toUpperCase().equals(
									nextSet.toUpperCase())) {
								DocumentationEvents.swipeContinue();
							}
							goToNextPage();

							this.dispatchTouchEvent(MotionEvent.obtain(0, 0,
									MotionEvent.ACTION_CANCEL, 0, 0, 0));
							dragStartY = y;
						} else if (dragOffset <= 0) {
							dragOffset = 0;
							dragState = 0;
							dragStartY = -1;
							currentPageView.scrollTo(0, 0);

							this.dispatchTouchEvent(ev);
						} else {
							currentPageView.scrollTo(0, dragOffset);
							dragStartY = y;
						}
					} else {
						dragOffset = 0;
						dragState = 0;
						dragStartY = -1;
						this.dispatchTouchEvent(ev);
					}
				} else {
					dragStartY = y;
				}
			} else {
				dragStartY = y;
			}
			break;

		case MotionEvent.ACTION_UP:
			// On release, a switch needs the pull to reach the header or footer height minus the
			// label's padding, a lower bar than during the move.
			if (dragState == -1 && dragOffset < 0 && hasPreviousPage()) {
				View headerView = currentPageView
						.findViewById(R.id.scrollview_header_text);
				if (headerHeight - headerView.getPaddingTop() <= -dragOffset) {
					goToPreviousPage();
				}
			} else if (dragState == 1 && dragOffset > 0 && hasNextPage()) {
				TextView footerView = (TextView) currentPageView
						.findViewById(R.id.scrollview_footer_text);

				if (footerHeight - footerView.getPaddingBottom() <= dragOffset) {
					goToNextPage();
				}
			}
			// fall through

		case MotionEvent.ACTION_CANCEL:
			// Smoothly reset view
			if (dragOffset != 0 && dragging) {
				long duration;
				// The return animation's length scales with the pull: an offset of 30 against a 60
				// px footer gives 150 ms, and a full pull gives 300 ms. After a switch, dragging
				// is false, so nothing animates.
				if (dragOffset > 0) {
					duration = Math.abs((300L * dragOffset) / footerHeight);
				} else {
					duration = Math.abs((300L * dragOffset) / headerHeight);
				}

				animateScroll(currentPageView, new Point(0, 0), duration, null);
			}

			dragOffset = 0;
			dragState = 0;
			dragging = false;
			dragStartY = -1;
			break;
		}

		// Always consumes the event so the rest of the gesture keeps arriving here.
		return true;
	}
}
