/*
 * Slide-in error banner: it is inflated hidden, and show sets the text, places the banner above
 * its resting spot and animates it down into view. Tapping it, or calling hide, animates it back
 * up and then removes it from layout. Both directions use the same offset and a 600 ms
 * ease-in-out.
 */
package com.gardaria.android.f.banner;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.ui.animation.AnimationController;
import com.gardaria.android.util.DeviceUtil;

public class ErrorInfoView extends BaseWidget<LinearLayout>{

    private int translationDistance;

    public ErrorInfoView(ViewGroup parent) {
        super();
        view = inflateView(R.layout.layout_errorinfo, parent);

        view.setVisibility(View.GONE);

        // Offset for 150 dp, used by show as the start position and by hide as the target, so both
        // animations cover the same distance.
        translationDistance = DeviceUtil.dpToPixelsBoxed(150);
    }

    public void show(final String message) {
        view.bringToFront();

        final TextView textView = (TextView) view.findViewById(R.id.errorinfo_text);
        textView.setText(message);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               hide();
            }
        });

        // Moving the banner off-position before making it visible keeps it from appearing at its
        // resting place for a frame.
        view.setTranslationY(Integer.valueOf(translationDistance).floatValue() * (-1));
        view.setVisibility(View.VISIBLE);

        final AnimationController showAnim = new AnimationController(
                view,
                View.TRANSLATION_Y,
                0,
                600,
                new AccelerateDecelerateInterpolator());

        showAnim.start();
    }

    public void hide() {
        final AnimationController hideAnim = new AnimationController(
                view,
                View.TRANSLATION_Y,
                translationDistance * (-1),
                600,
                new AccelerateDecelerateInterpolator());

        hideAnim.setStateListener(new AnimationController.StateListener() {
            @Override
            public void onStateChanged(int animationState) {
                // Only state 1 sets GONE; other reported states leave the banner in layout.
                if(animationState == 1){
                    view.setVisibility(View.GONE);
                }
            }
        });

        hideAnim.start();
    }
}
