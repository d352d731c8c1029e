/*
 * Wraps one ObjectAnimator that moves a float property of a view to targetValue with the given
 * duration and interpolator. It forwards the animator's lifecycle events to an optional
 * StateListener as the int codes that listener documents. start and cancel post the animator call
 * through a Handler on the calling thread's looper and return this for chaining. The animation
 * therefore starts or stops on a later pass of that loop, not inside the call.
 */
package com.gardaria.android.ui.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.util.Property;
import android.view.View;
import android.view.animation.Interpolator;

public class AnimationController {

    /**
     * Receives the animation state: 0 start, 1 end, 2 repeat, 3 cancel, 4 end of the reversed run.
     */
    public abstract static class StateListener {

        public abstract void onStateChanged(int state);
    }

    private StateListener stateListener;
    private boolean pendingReverse = false;
    private boolean reversing = false;

    private ObjectAnimator animator;

    public AnimationController(View targetView, Property<View, Float> property, Integer targetValue, int duration, Interpolator interpolator) {

        // With a single value, the animator takes its start value from the property when it
        // starts. The Integer target is unboxed here, so a null target throws at this line.
        animator = ObjectAnimator.ofFloat(targetView, property, targetValue);
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);

        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animation) {
                if (stateListener != null) {
                    stateListener.onStateChanged(3);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After a reversed run, end reports 4 and clears reversing; otherwise it reports
                // 1. A pending reverse is posted so it starts after this callback returns, and
                // reversing is set only once that reverse has begun.
                if (stateListener != null) {
                    if(reversing){
                        reversing = false;
                        stateListener.onStateChanged(4);
                    }else{
                        stateListener.onStateChanged(1);

                        if(pendingReverse){
                            Handler mainHandler = new Handler();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    animator.reverse();
                                    reversing = true;
                                }
                            });
                            pendingReverse = false;
                        }
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (stateListener != null) {
                    stateListener.onStateChanged(2);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (stateListener != null) {
                    stateListener.onStateChanged(0);
                }
            }
        });

    }

    public AnimationController cancel(){
        Handler mainHandler = new Handler();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                animator.cancel();
            }
        });

        return this;
    }

    public AnimationController start(){
        Handler mainHandler = new Handler();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                animator.start();
            }
        });

        return this;
    }

    /**
     * Events that fire while no listener is set are dropped, not queued, so a listener set later
     * sees only later events.
     */
    public void setStateListener(StateListener stateListener){
        this.stateListener = stateListener;
    }

}
