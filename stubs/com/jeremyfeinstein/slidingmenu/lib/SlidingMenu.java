// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), which is not
// served: a small working side menu with only the members the app calls.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layout of two layers: the menu behind, the content above. Opening slides the content to the
 * right until only the behind offset of it is left visible and shows the menu; closing slides it
 * back and hides the menu. While the menu is open, a tap on the visible part of the content closes
 * it. The open, close and toggle calls animate; the listeners are told when a move starts and ends.
 */
public class SlidingMenu extends FrameLayout {

    private static final long ANIMATION_MILLIS = 250;

    private final FrameLayout behind;
    private final FrameLayout above;
    private View menu;

    private int behindOffset;
    private boolean menuShowing;
    private ValueAnimator animator;

    private OnOpenedListener onOpenedListener;
    private OnCloseListener onCloseListener;
    private OnClosedListener onClosedListener;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        behind.setVisibility(View.INVISIBLE);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        menu = view;
        behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyMenuWidth();
    }

    public void setMenu(int layoutId) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutId, behind, false));
    }

    /**
     * The width in pixels of the content that stays visible beside the open menu.
     */
    public void setBehindOffset(int offsetPx) {
        behindOffset = offsetPx;
        applyMenuWidth();
    }

    /**
     * The touch mode for the content; the stand-in does not open the menu by swiping in any mode.
     */
    public void setTouchModeAbove(int touchMode) {
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        if (menuShowing) {
            return;
        }
        menuShowing = true;
        behind.setVisibility(View.VISIBLE);
        slideContentTo(menuWidth(), new Runnable() {
            @Override
            public void run() {
                if (onOpenedListener != null) {
                    onOpenedListener.onOpened();
                }
            }
        });
    }

    public void showContent() {
        if (!menuShowing) {
            return;
        }
        menuShowing = false;
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
        slideContentTo(0, new Runnable() {
            @Override
            public void run() {
                behind.setVisibility(View.INVISIBLE);
                if (onClosedListener != null) {
                    onClosedListener.onClosed();
                }
            }
        });
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    /**
     * The name the side menu manager closes the menu with: same as showContent.
     */
    public void c() {
        showContent();
    }

    /**
     * The name the side menu manager uses after a redraw: same as toggle.
     */
    public void d() {
        toggle();
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        onOpenedListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While open, touches on the content belong to the slider: a tap there closes the menu.
        if (menuShowing && event.getX() >= above.getTranslationX()) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (menuShowing && event.getX() >= above.getTranslationX()) {
            // Here only the lift of a tap on the content closes the menu; the library also lets
            // the content be dragged shut with the finger.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                showContent();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMenuWidth();
        if (menuShowing && (animator == null || !animator.isRunning())) {
            above.setTranslationX(menuWidth());
        }
    }

    private int menuWidth() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.max(0, width - behindOffset);
    }

    private void applyMenuWidth() {
        if (menu != null) {
            LayoutParams params = (LayoutParams) menu.getLayoutParams();
            params.width = menuWidth();
            menu.setLayoutParams(params);
        }
    }

    private void slideContentTo(float target, final Runnable whenDone) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(above.getTranslationX(), target);
        animator.setDuration(ANIMATION_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                above.setTranslationX((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    whenDone.run();
                }
            }
        });
        animator.start();
    }
}
