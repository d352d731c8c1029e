/*
 * After each layout, finds the views tagged with STICKY_TAG under the scroll view's child. On
 * every layout and scroll change it picks the one to pin, and dispatchDraw paints a second copy of
 * it over the content. The real view stays where it is in the content; only the copy is pinned.
 */
package com.gardaria.android.core.view.element;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical scroll view whose descendants tagged "sticky" stay drawn at the top once scrolled past
 * it, until the next sticky view pushes them out. Without such views it is a plain scroll view.
 */
public class CustomStickyScrollView extends ScrollView {

    public static final String STICKY_TAG = "sticky";

    private final List<View> stickyViews = new ArrayList<>();
    private View stickingView;
    /**
     * Zero or negative: how far the pinned copy is pushed up by the next sticky view.
     */
    private int stickingOffset;

    public CustomStickyScrollView(Context context) {
        super(context);
    }

    public CustomStickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomStickyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Cleared and refilled each time, so views added or removed since the last layout are
        // picked up.
        stickyViews.clear();
        if (getChildCount() > 0) {
            collectStickyViews(getChildAt(0));
        }
        updateStickingView();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateStickingView();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (stickingView != null) {
            canvas.save();
            // The canvas is in content coordinates, so adding the scroll position puts the copy at
            // the visible top, moved up by the offset while it is pushed out.
            canvas.translate(getPaddingLeft() + leftInContent(stickingView), getScrollY() + stickingOffset);
            canvas.clipRect(0, 0, stickingView.getWidth(), stickingView.getHeight());
            stickingView.draw(canvas);
            canvas.restore();
        }
    }

    private void collectStickyViews(View view) {
        // A sticky view's own children are not searched, so a sticky view inside another is never
        // pinned.
        if (STICKY_TAG.equals(view.getTag())) {
            stickyViews.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectStickyViews(group.getChildAt(i));
            }
        }
    }

    /**
     * The sticking view is the lowest sticky view whose top has scrolled past the top edge; the next
     * one below pushes it up as it arrives.
     */
    private void updateStickingView() {
        View candidate = null;
        View next = null;
        int scrollY = getScrollY();
        for (View sticky : stickyViews) {
            int top = topInContent(sticky);
            if (top <= scrollY) {
                if (candidate == null || top > topInContent(candidate)) {
                    candidate = sticky;
                }
            } else if (next == null || top < topInContent(next)) {
                next = sticky;
            }
        }
        stickingOffset = 0;
        if (candidate != null && next != null) {
            // Example: pinned view at 100 with height 40, next at 160, scroll 130: 160 - 130 - 40
            // gives -10, so it is drawn 10 px higher; while the next is still 40 or more below the
            // top, the offset stays 0.
            stickingOffset = Math.min(0, topInContent(next) - scrollY - candidate.getHeight());
        }
        boolean changed = candidate != stickingView;
        stickingView = candidate;
        // Redraws on every update while a view is pinned, as its drawn place moves with the
        // scroll.
        if (changed || candidate != null) {
            invalidate();
        }
    }

    private int topInContent(View view) {
        int top = 0;
        View current = view;
        // Stops at the scroll view's direct child without adding that child's own top.
        while (current != null && current.getParent() != this) {
            top += current.getTop();
            current = (View) current.getParent();
        }
        return top;
    }

    private int leftInContent(View view) {
        int left = 0;
        View current = view;
        while (current != null && current.getParent() != this) {
            left += current.getLeft();
            current = (View) current.getParent();
        }
        return left;
    }
}
