/*
 * Shows a coachmark over a caller-supplied view, using a circular mask and the overview right-menu
 * text from string resources, and gives the base overlay a fixed screen name through
 * getScreenName.
 */
package com.gardaria.android.documentation;

import android.view.View;

import com.gardaria.android.R;
import com.gardaria.android.coachmarks.model.Coachmark;
import com.gardaria.android.coachmarks.model.Mask;
import com.gardaria.android.coachmarks.CoachmarkOverlay;

public class OverviewCoachmarkScreen extends CoachmarkOverlay {

    public void showOverviewCoachmark(View v) {
        // The anonymous Coachmark sets its mask and text in an instance initializer. The qualified
        // OverviewCoachmarkScreen.this reaches the enclosing overlay's resources from inside the
        // anonymous class.
        addTarget(v, new Coachmark() {
            {
                this.setMask(new Mask(Mask.Shape.CIRCLE));

                this.setText(OverviewCoachmarkScreen.this.getResources().getString(
                        R.string.coachmark_docu_overview_right_menu_text));
            }
        });
    }

    @Override
    protected String getScreenName() {
        return "coachmarks_screen_shown:com.gardaria.android.documentation.a.a";
    }
}
