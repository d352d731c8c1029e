/*
 * ListView of exercise rows that, in editable mode, lets the user long-press a row to drag it and
 * swipe a row horizontally to open or close it. A long click snapshots the pressed row into a
 * bitmap drawn over the children. Touch moves shift that bitmap, swap the row with a neighbour in
 * the adapter, and auto-scroll at the edges. Releasing animates the bitmap into place and posts an
 * ExerciseRowEvent with the net move. Drag state lives in shared fields that the touch handler,
 * scroll listener and long-click listener all update, and resetDrag clears it.
 */
package com.gardaria.android.exercise.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.f.event.EventBus;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.exercise.list.event.ExerciseRowEvent;
import com.gardaria.android.exercise.list.item.ExerciseRowView;
import com.gardaria.android.exercise.list.item.RowView;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Collections;

public class ExerciseListView extends ListView {

    private static final String TAG = ExerciseListView.class.getSimpleName();

    /**
     * Lets ObjectAnimator tween the drag drawable's bounds by interpolating each edge linearly.
     */
    private static final TypeEvaluator<Rect> RECT_EVALUATOR = new TypeEvaluator<Rect>() {

        @Override
        public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
            return new Rect(interpolate(startValue.left, endValue.left, fraction), interpolate(startValue.top, endValue.top, fraction), interpolate(startValue.right, endValue.right, fraction),
                    interpolate(startValue.bottom, endValue.bottom, fraction));
        }

        public int interpolate(int start, int end, float fraction) {
            // Example: start 100, end 200, fraction 0.25 gives 100 + 0.25 * 100 = 125. The cast
            // truncates toward zero.
            return (int) (start + fraction * (end - start));
        }
    };

    /**
     * Snapshot of the dragged row, drawn in dispatchDraw; null whenever no drag is shown.
     */
    private BitmapDrawable dragDrawable;
    private ArrayList<RowView> allListItems;
    /**
     * originalRect is the row's frame when the drag began and stays the anchor for every offset.
     * currentRect is the frame the drawable is moved to.
     */
    private Rect originalRect;
    private Rect currentRect;
    /**
     * Adapter ids, which are original indexes, of the dragged row and its current neighbours; -1
     * means none.
     */
    private long prevItemId = -1;
    private long dragItemId = -1;
    private long nextItemId = -1;

    private int activePointerId = -1;
    private int lastTouchY = -1;
    private int downY = -1;
    private int downX = -1;
    /**
     * Pixels that swaps have already folded into the drawable position after downY was reset; see
     * maybeSwapItems.
     */
    private int dragOffset = 0;
    private boolean dragging = false;
    private boolean autoScrolling = false;
    private int scrollStep = 0;
    private boolean scrollPending = false;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private View downView = null;
    private long lastSwipeTime = 0;
    private boolean editable = false;
    /**
     * Row currently swiped open; while set, a long press does not start a drag.
     */
    private ExerciseRowView swipedItem = null;
    /**
     * True from ACTION_DOWN until a swipe fires, so one gesture triggers at most one swipe.
     */
    private boolean tracking = false;

    /**
     * Re-checks neighbours and swaps when the visible window moves during a drag, because
     * auto-scroll shifts rows under a finger that may not move.
     */
    private OnScrollListener scrollListener = new OnScrollListener() {
        private int lastFirstVisibleItem = -1;
        private int lastVisibleItemCount = -1;
        private int firstVisibleItem;
        private int visibleItemCount;
        private int currentScrollState;

        // When scrolling settles during a drag that is still auto-scrolling, another scroll step
        // is requested. This keeps the list scrolling while the drawable sits at an edge.
        private void onScrollIdle() {
            if (visibleItemCount <= 0 || currentScrollState != SCROLL_STATE_IDLE) {
                return;
            }

            if (dragging && autoScrolling) {
                updateAutoScroll();
            } else if (scrollPending) {
                endDrag();
            }

        }

        public void onFirstItemChanged() {
            if (firstVisibleItem == lastFirstVisibleItem) {
                return;
            }

            if (dragging && dragItemId != -1) {
                updateNeighbourIds(dragItemId);
                maybeSwapItems();
            }
        }

        // Compares the index just past the last visible row against its value from the previous
        // callback, so a change in the visible count alone also triggers a re-check.
        public void onCountChanged() {
            int currentLastVisibleItem = firstVisibleItem + visibleItemCount;
            int lastLastVisibleItem = lastFirstVisibleItem + lastVisibleItemCount;
            if (currentLastVisibleItem == lastLastVisibleItem) {
                return;
            }

            if (dragging && dragItemId != -1) {
                updateNeighbourIds(dragItemId);
                maybeSwapItems();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            this.firstVisibleItem = firstVisibleItem;
            this.visibleItemCount = visibleItemCount;

            // The first callback seeds the last values with the current ones, so nothing counts as
            // changed on that call.
            if (lastFirstVisibleItem == -1) {
                lastFirstVisibleItem = firstVisibleItem;
            }
            if (lastVisibleItemCount == -1) {
                lastVisibleItemCount = visibleItemCount;
            }

            onFirstItemChanged();
            onCountChanged();

            lastFirstVisibleItem = firstVisibleItem;
            lastVisibleItemCount = visibleItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            this.currentScrollState = scrollState;
            ExerciseListView.this.scrollState = scrollState;
            onScrollIdle();
        }
    };

    /**
     * Starts a drag when editable and no row is swiped open. The result is always true, so the
     * long click is consumed in every case.
     */
    private AdapterView.OnItemLongClickListener longClickListener = new OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // To avoid anything start dragging, when one ExerciseRowView is swiped
            if (editable && swipedItem == null) {

                dragOffset = 0;
                // The position comes from the coordinates stored at ACTION_DOWN rather than the
                // listener's position argument.
                position = pointToPosition(downX, downY);
                View childView = getChildAt(position - getFirstVisiblePosition());

                if (childView != downView) {
                    TrackingLogger.logMessage(Log.ERROR, TAG, "LastDownView UNGLEICH der selektierten?!");
                }

                // Only rows backed by an ExerciseRowView in allListItems can be dragged; other
                // rows give null here.
                RowView rowView = findListItem(childView);

                if (rowView != null) {
                    dragItemId = getAdapter().getItemId(position);
                    dragDrawable = createDragDrawable(downView);
                    if (downView != null) {
                        // The real row is hidden so only the floating snapshot is seen; resetDrag
                        // or the end animation shows it again.
                        downView.setVisibility(View.INVISIBLE);
                    }
                    dragging = true;
                    updateNeighbourIds(dragItemId);
                }
            }
            return true;
        }

    };

    public ExerciseListView(Context context) {
        super(context);
        setupList(context);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragDrawable != null) {
            dragDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (editable) {
            switch (event.getActionMasked()) {
            // Records the gesture start, then closes every other row. The remembered swiped row is
            // cleared when the touch lands on a different row.
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                downX = (int) event.getX();
                downY = (int) event.getY();
                activePointerId = event.getPointerId(0);
                downView = getViewUnder(event);

                if (swipedItem != findListItem(downView)) {
                    swipedItem = null;
                }

                resetOtherItems(downView);

                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    if (activePointerId != -1) {
                        int pointerIndex = event.findPointerIndex(activePointerId);

                        lastTouchY = (int) event.getY(pointerIndex);
                        int delta = lastTouchY - downY;

                        // The drawable's top is originalRect.top + finger delta + dragOffset, the
                        // same value maybeSwapItems compares against neighbour tops.
                        currentRect.offsetTo(originalRect.left, originalRect.top + delta + dragOffset);
                        dragDrawable.setBounds(currentRect);
                        invalidate();

                        maybeSwapItems();
                        autoScrolling = false;
                        updateAutoScroll();
                        // Returning here skips super.onTouchEvent, so the ListView does not scroll
                        // with the finger during a drag.
                        return true;
                    }
                } else {
                    if (!tracking) {
                        return true;
                    }

                    int currentPointerX = (int) event.getX();
                    int currentPointerY = (int) event.getY();
                    int deltaX = downX - currentPointerX;
                    int deltaY = downY - currentPointerY;

                    // A swipe needs more than 200 px of horizontal travel with less than 50 px of
                    // vertical travel. Example: down at x=400, now at x=150 gives deltaX 250,
                    // which is positive, so it counts as "left" and opens the row.
                    if (Math.abs(deltaX) > 200 && Math.abs(deltaY) < 50) {
                        if (deltaX < 0) {
                            handleSwipe("right", downView);
                        } else {
                            handleSwipe("left", downView);
                        }
                        tracking = false;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                resetDrag();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (activePointerId != -1) {
                    event.findPointerIndex(activePointerId);
                    // Extracts the index of the lifted pointer from the action bits; the drag ends
                    // only if that pointer was the one moving the drawable.
                    int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;

                    int pointerId = event.getPointerId(pointerIndex);

                    if (pointerId == activePointerId) {
                        endDrag();
                    }
                }
                break;
            default:
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setAllListItems(ArrayList<RowView> allListItems) {
        this.allListItems = allListItems;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Builds the floating bitmap at the child's current frame and records that frame as
     * originalRect. It returns null when there is no child.
     */
    private BitmapDrawable createDragDrawable(View draggedChild) {
        if (draggedChild != null) {
            int width = draggedChild.getWidth();
            int height = draggedChild.getHeight();
            int top = draggedChild.getTop();
            int left = draggedChild.getLeft();

            Bitmap b = createHighlightedBitmap(draggedChild);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), b);

            originalRect = new Rect(left, top, left + width, top + height);
            currentRect = new Rect(originalRect);
            drawable.setBounds(currentRect);

            return drawable;
        }
        return null;
    }

    private Bitmap captureView(View v) {
        Bitmap b;
        try {
            b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            v.draw(c);
        } catch (OutOfMemoryError e) {
            b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
            TrackingLogger.reportException(e);
        }
        return b;
    }

    private Bitmap createHighlightedBitmap(View v) {
        Bitmap image = captureView(v);

        // create a canvas to draw the overlay
        Canvas canvas = new Canvas(image);

        // Outline width is 1 dp. The rectangle's right and bottom edges are inset by that width.
        Integer width = DeviceUtil.dpToPixelsBoxed(1);
        Rect canvasRect = new Rect(0, 0, image.getWidth() - width, image.getHeight() - width);
        Paint blueLight = new Paint();

        blueLight.setStyle(Paint.Style.STROKE);
        blueLight.setStrokeWidth(width);
        blueLight.setColor(getResources().getColor(R.color.loox_blue));

        canvas.drawBitmap(image, 0, 0, null);
        canvas.drawRect(canvasRect, blueLight);

        return image;
    }

    /**
     * Snaps the drawable toward the dragged row's current slot and animates it there. It then
     * posts the move event, and the row is revealed and state cleared when the animation ends.
     */
    private void endDrag() {
        if (scrollPending) {
            scrollPending = false;

            if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
                scrollPending = true;
                return;
            }
        }

        // no drag in progress, just reset
        if (!dragging) {
            resetDrag();
            return;
        }

        dragging = false;
        autoScrolling = false;
        activePointerId = -1;

        // If the dragged row is still among the visible children, the drawable targets its top.
        // Otherwise the target is chosen from the list bounds.
        View view = getViewForId(dragItemId);
        if (view != null) {
            currentRect.offsetTo(originalRect.left, view.getTop());
        } else {
            int index = getFirstVisiblePosition();
            int offset;

            if (dragItemId < index) {
                offset = dragDrawable != null ? getTop() - dragDrawable.getIntrinsicHeight() : getBottom();
            } else {
                offset = 0;
            }

            currentRect.offsetTo(originalRect.left, offset);
        }

        // The animator changes the bounds through setBounds, and each frame is redrawn by
        // invalidating. The list is disabled while it runs so no new touches start. The row hidden
        // for the drag is shown again at the end.
        final View draggedView = downView;
        // draggedView is captured before this block so the end callback restores this particular
        // row even if downView changes meanwhile.
        if (dragDrawable != null) {
            ObjectAnimator dragAnimator = ObjectAnimator.ofObject(dragDrawable, "bounds", RECT_EVALUATOR, currentRect);
            dragAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ExerciseListView.this.invalidate();
                }
            });
            dragAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setEnabled(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setEnabled(true);
                    if (draggedView != null) {
                        draggedView.setVisibility(View.VISIBLE);
                    }
                    resetDrag();
                }
            });
            dragAnimator.start();
        }
        // Runs right after the animation starts, while downView still points at the dragged row.
        postMoveEvent(downView);

    }

    /**
     * Calls recycle on every RowView except the one under exceptView; with a null view, every row
     * is recycled.
     */
    private void resetOtherItems(View exceptView) {
        RowView rowView = findListItem(exceptView);

        for (RowView item : allListItems) {
            if (rowView != item) {
                item.recycle();
            }
        }
    }

    /**
     * Maps each visible child to its adapter id through firstVisiblePosition + i. It returns null
     * when the id is not on screen or the adapter is not an ExerciseListAdapter.
     */
    public View getViewForId(long itemId) {
        if (getAdapter() instanceof ExerciseListAdapter) {
            ExerciseListAdapter adapter = (ExerciseListAdapter) getAdapter();

            int firstVisiblePosition = getFirstVisiblePosition();
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                long id = adapter.getItemId(firstVisiblePosition + i);
                if (id == itemId) {
                    return v;
                } else {
                    TrackingLogger.logMessage(Log.WARN, TAG, "getViewForId(" + itemId + ") not found");
                }
            }
        }
        return null;
    }

    /**
     * The result is stored so onScrollIdle knows whether to request another scroll step.
     */
    private void updateAutoScroll() {
        autoScrolling = autoScrollTo(currentRect);
    }

    public void setupList(Context context) {
        allListItems = new ArrayList<RowView>();
        this.setDivider(new ColorDrawable(LooxApplication.getAppContext().getResources().getColor(R.color.loox_grey_dark)));
        // Divider of 0.5 dp rounded up to whole pixels, so 1.5 px becomes 2.
        this.setDividerHeight((int) Math.ceil(DeviceUtil.dpToPixelsFloat(0.5f)));
        this.setOnItemLongClickListener(longClickListener);
        this.setOnScrollListener(scrollListener);
        // Divides 15 by the display density. Example: density 2.0 gives 7 px per step, density 3.0
        // gives 5.
        scrollStep = (int) (15 / context.getResources().getDisplayMetrics().density);
        this.setContentDescription("ui_test__active_exercise_list");
    }

    /**
     * Neighbour ids come from the adapter at position ±1. At the list ends getItemId gives -1, and
     * if the row is not visible both become -1.
     */
    private void updateNeighbourIds(long itemId) {
        int position = getPositionForId(itemId);
        if (position == -1) {
            prevItemId = -1;
            nextItemId = -1;
        } else {
            ExerciseListAdapter adapter = ((ExerciseListAdapter) getAdapter());
            prevItemId = adapter.getItemId(position - 1);
            nextItemId = adapter.getItemId(position + 1);
        }
    }

    /**
     * Clears all drag and swipe-tracking state, shows the hidden row again, and redraws so the
     * drawable disappears.
     */
    private void resetDrag() {
        prevItemId = -1;
        dragItemId = -1;
        nextItemId = -1;
        dragDrawable = null;
        dragging = false;
        if (downView != null && downView.getVisibility() == View.INVISIBLE) {
            downView.setVisibility(View.VISIBLE);
        }
        downView = null;
        autoScrolling = false;
        activePointerId = -1;
        tracking = false;

        invalidate();

    }

    /**
     * Position of a view within allListItems, whose order swapItems does not change; -1 when
     * absent.
     */
    private int indexOfItemView(View v) {
        for (int i = 0; i < allListItems.size(); i++) {
            if (allListItems.get(i).getView().equals(v)) {
                return i;
            }
        }
        return -1;
    }

    public int getPositionForId(long itemId) {
        View v = getViewForId(itemId);
        if (v == null) {
            TrackingLogger.logMessage(Log.WARN, TAG, "getPositionForId(" + itemId + ") not found");
            return -1;
        } else {
            return getPositionForView(v);
        }
    }

    /**
     * Swaps the dragged row with its next or previous neighbour once the drawable's top passes
     * that neighbour's top, but only within the same training.
     */
    private void maybeSwapItems() {
        int deltaY = lastTouchY - downY;
        // Same top the drawable was given in ACTION_MOVE.
        int top = originalRect.top + dragOffset + deltaY;

        View dragView = getViewForId(dragItemId);
        View nextView = getViewForId(nextItemId);
        View prevView = getViewForId(prevItemId);
        if (dragView == null) {
            return;
        }

        boolean isNext = nextView != null && top > nextView.getTop();
        boolean isPrev = prevView != null && top < prevView.getTop();

        if (isNext || isPrev) {
            View switchView;
            if (isNext) {
                switchView = nextView;
            } else {
                switchView = prevView;
            }

            ExerciseContainer a = (ExerciseContainer) dragView.getTag();
            ExerciseContainer b = (ExerciseContainer) switchView.getTag();

            if (b == null) {
                return;
            }

            // Let's make sure we do not switch items outside their training
            TrainingContainer tmpa = a.getTrainingContainer();
            // Each side uses its eager original training container when one exists, so rows from
            // one training compare equal.
            TrainingContainer firstTrainingContainer = tmpa.getEagerOriginalTrainingContainer() != null ? tmpa.getEagerOriginalTrainingContainer() : tmpa;

            TrainingContainer tmpb = b.getTrainingContainer();
            TrainingContainer secondTrainingContainer = tmpb.getEagerOriginalTrainingContainer() != null ? tmpb.getEagerOriginalTrainingContainer() : tmpb;

            if (firstTrainingContainer.getId() != secondTrainingContainer.getId()) {
                return;
            }

            int downPosition = getPositionForView(dragView);
            int switchPosition = getPositionForView(switchView);

            swapItems(downPosition, switchPosition);

            updateNeighbourIds(dragItemId);
            // Resets the finger baseline and folds the travelled delta into dragOffset so the
            // drawable does not jump. Example: originalRect.top 300, delta 80 gives top 380;
            // afterwards delta is 0, dragOffset is 80, and the top is still 380.
            downY = lastTouchY;

            dragOffset += deltaY;

            final ViewTreeObserver observer = getViewTreeObserver();
            // Runs once after notifyDataSetChanged has laid out the swapped rows, using their new
            // tops before the next frame is drawn.
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    observer.removeOnPreDrawListener(this);

                    // Distance between the two rows' new positions, used to start the displaced
                    // row where it used to be.
                    float delta = dragView.getTop() - switchView.getTop();

                    int currentSDK = android.os.Build.VERSION.SDK_INT;
                    // On API levels 16 and 17, translations are set directly without an animator.
                    if (currentSDK == android.os.Build.VERSION_CODES.JELLY_BEAN || currentSDK == android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (dragView != downView && dragView.getTranslationY() + delta == 0) {
                            dragView.setTranslationY(0);
                        } else {
                            switchView.setTranslationY(delta);
                        }
                        if (downView != null) {
                            downView.setTranslationY(downView.getTranslationY() - delta);
                        }
                    } else {
                        // Elsewhere the displaced row starts offset by delta and slides back to
                        // its new slot over 150 ms.
                        switchView.setTranslationY(delta);
                        ObjectAnimator animator = ObjectAnimator.ofFloat(switchView, View.TRANSLATION_Y, 0);
                        animator.setDuration(150);
                        animator.start();
                    }
                    return true;
                }
            });

        }
    }

    /**
     * Ignores swipes within 1000 ms of the last accepted one. Example: last at 5000 means 6000 is
     * ignored and 6001 is accepted. A left swipe opens the row; a right swipe closes it and
     * forgets it.
     */
    private void handleSwipe(String direction, View target) {
        long currentTime = DateUtil.currentMillis();
        if (lastSwipeTime != 0 && lastSwipeTime + 1000 >= currentTime) {
            return;
        }
        lastSwipeTime = currentTime;
        swipedItem = findListItem(target);

        if (swipedItem != null) {
            if (direction.equals("left")) {
                swipedItem.swipeOpen();
            } else if (direction.equals("right")) {
                swipedItem.closeIfSwiped();
                swipedItem = null;
            }
        }
    }

    /**
     * Net move is the view's index in the adapter list, which swaps reorder, minus its index in
     * allListItems, which they do not. Example: index 4 against 2 posts a diff of 2, and a diff of
     * 0 posts nothing.
     */
    private void postMoveEvent(View view) {
        int index = ((ExerciseListAdapter) getAdapter()).getItems().indexOf(view);
        int oldIndex = indexOfItemView(view);
        int diff = index - oldIndex;
        if (diff == 0) {
            return;
        }

        if (view.getTag() instanceof ExerciseContainer) {
            ExerciseRowView clickedView = findListItem(view);
            ExerciseRowEvent event = new ExerciseRowEvent((ExerciseContainer) view.getTag(), diff, clickedView.getTrainingContainer());
            EventBus.post(event);
        }
    }

    /**
     * Matches only ExerciseRowView entries whose view equals v; a null v or other RowView types
     * give null.
     */
    private ExerciseRowView findListItem(View v) {
        for (RowView view : allListItems) {
            if (view instanceof ExerciseRowView && view.getView().equals(v)) {
                return (ExerciseRowView) view;
            }
        }
        return null;
    }

    private View getViewUnder(MotionEvent event) {
        Rect childRect = new Rect();
        int count = this.getChildCount();
        int[] listViewCoordinates = new int[2];
        this.getLocationOnScreen(listViewCoordinates);
        // Raw screen coordinates minus the list's screen position give list-local coordinates that
        // can be compared with child hit rects.
        int x = (int) event.getRawX() - listViewCoordinates[0];
        int y = (int) event.getRawY() - listViewCoordinates[1];
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            child.getHitRect(childRect);
            if (childRect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Swaps in place in the adapter's own list. positionMap is left unchanged, so each view keeps
     * its id and getViewForId still finds the dragged row.
     */
    private void swapItems(int fromIndex, int toIndex) {
        ExerciseListAdapter adapter = (ExerciseListAdapter) getAdapter();

        ArrayList<View> changedItems = adapter.getItems();
        Collections.swap(changedItems, fromIndex, toIndex);

        adapter.setItems(changedItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true if a scroll step was requested. It scrolls up while the rect's top is at or
     * above 0 and content lies above, and down while its bottom reaches the view height and
     * content lies below. Example: height 1000, top 950, rect height 100 gives 1050 ≥ 1000, so it
     * scrolls down.
     */
    public boolean autoScrollTo(Rect rect) {
        int scrollY = computeVerticalScrollOffset();
        int viewHeight = getHeight();
        int scrollHeight = computeVerticalScrollExtent();
        int totalHeight = computeVerticalScrollRange();
        int rectTop = rect.top;
        int rectHeight = rect.height();

        if (rectTop <= 0 && scrollY > 0) {
            smoothScrollBy(-scrollStep, 0);
            return true;
        }
        if (rectTop + rectHeight >= viewHeight && scrollY + scrollHeight < totalHeight) {
            smoothScrollBy(scrollStep, 0);
            return true;
        }

        return false;
    }

    public boolean isEditable() {
        return editable;
    }
}
