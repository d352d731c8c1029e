/*
 * Coachmark screen that highlights one view with a circular mask and explanatory text, registered
 * through the inherited addTarget.
 */
package com.gardaria.android.coachmarks.screens.extra;

import android.graphics.PointF;
import android.view.View;

import com.gardaria.android.R;
import com.gardaria.android.coachmarks.CoachmarkOverlay;
import com.gardaria.android.coachmarks.model.Coachmark;
import com.gardaria.android.coachmarks.model.Mask;
import com.gardaria.android.util.DeviceUtil;

public class EditNavbarCoachmarks extends CoachmarkOverlay {

    public void showEditNavbarCoachmark(View v) {
        addTarget(v, new Coachmark() {
            {
                setMask(new Mask(Mask.Shape.CIRCLE));
                setText(getResources().getString(R.string.coachmark_edit_navbar_text));
                // The vertical text offset is the value of pxToDpRounded(20); getTextBounds adds
                // it to the text's top, moving the text by that amount.
                setTextOffset(new PointF(0, DeviceUtil.pxToDpRounded(20)));
            }
        });
    }

    @Override
    protected String getScreenName() {
        return "coachmarks_screen_shown:com.gardaria.android.coachmarks.a.a.a.a";
    }
}
