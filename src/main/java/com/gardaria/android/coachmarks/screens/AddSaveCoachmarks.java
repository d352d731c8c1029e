/*
 * Coachmark screen for adding and saving: each show method registers the given view with the
 * overlay as a target, described by a Coachmark configured in an instance initializer. Both use a
 * circular mask, so their bounds come from the mask rather than an image.
 */
package com.gardaria.android.coachmarks.screens;

import android.graphics.PointF;
import android.view.View;

import com.gardaria.android.R;
import com.gardaria.android.coachmarks.CoachmarkOverlay;
import com.gardaria.android.coachmarks.model.Coachmark;
import com.gardaria.android.coachmarks.model.Line;
import com.gardaria.android.coachmarks.model.Mask;
import com.gardaria.android.util.DeviceUtil;

public class AddSaveCoachmarks extends CoachmarkOverlay {

    /**
     * Key string this screen hands to the overlay.
     */
    @Override
	protected String getScreenName() {
		return "coachmarks_screen_shown:com.gardaria.android.coachmarks.a.a.a";
	}	

	public void showAddCoachmark(View v) {
        addTarget(v, new Coachmark() {
            {
                setMask(new Mask(Mask.Shape.CIRCLE));
                setText(getResources().getString(R.string.coachmark_add_set_text));
                // Adds 25 dp of extra horizontal margin and puts the text above the target.
                setExtraMarginX(DeviceUtil.dpToPixelsBoxed(25));
                setTextAbove(true);
            }
        });
    }

    public void showSaveCoachmark(View v) {
        addTarget(v, new Coachmark() {
            {
                setMask(new Mask(Mask.Shape.CIRCLE));
                setText(getResources().getString(R.string.coachmark_save_text));
                // A negative Y offset of 10 dp lifts the text box, since getTextBounds adds this
                // offset to its top.
                setTextOffset(new PointF(0, -DeviceUtil.dpToPixelsBoxed(10)));
                setLineMode(Line.Mode.HORIZONTAL_FIRST);
            }
        });
    }

}
