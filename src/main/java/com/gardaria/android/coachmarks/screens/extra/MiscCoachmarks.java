/*
 * Coachmark screen with three hints: a masked add hint with text above, and swipe and long-click
 * hints that draw an image instead of a mask. Without a mask, CoachmarkBounds places the image so
 * its pivot meets the target centre, and gives null bounds if no image is set.
 */
package com.gardaria.android.coachmarks.screens.extra;

import android.view.View;

import com.gardaria.android.R;
import com.gardaria.android.coachmarks.CoachmarkOverlay;
import com.gardaria.android.coachmarks.model.Coachmark;
import com.gardaria.android.coachmarks.model.Mask;

public class MiscCoachmarks extends CoachmarkOverlay {

    @Override
    protected String getScreenName() {
        return "coachmarks_screen_shown:com.gardaria.android.coachmarks.a.a.a.b";
    }

    public void showAddCoachmark(View v) {
        addTarget(v, new Coachmark() {
            {
                setMask(new Mask(Mask.Shape.CIRCLE));
                setText(getResources().getString(R.string.coachmark_add_text));
                setTextAbove(true);
            }
        });
    }

    public void showSwipeCoachmark(View v) {
        addTarget(v, new Coachmark() {
            {
                // No mask is set, so the drawable's bitmap size defines the coachmark bounds.
                setImage(getResources().getDrawable(R.drawable.icon_swipe_coachmarks));
                setText(getResources().getString(R.string.coachmark_swipe_text));
            }
        });
    }

    public void showLongClickCoachmark(View v) {
        addTarget(v, new Coachmark() {
            {
                setImage(getResources().getDrawable(R.drawable.long_klick_coachmarks));
                setText(getResources().getString(R.string.coachmark_long_click_text));
            }
        });
    }

}
