/*
 * Global switches and pixel sizes shared by the coachmark classes. CoachmarkGate reads enabled and
 * debug, and the dash lengths scale with the stroke: a stroke of 6 gives dashes 1.2 on and 24 off.
 */
package com.gardaria.android.coachmarks;

import com.gardaria.android.util.DeviceUtil;

public class CoachmarkConfig {

    public static boolean enabled = true;
    public static boolean debug = false;

    public static final int MARGIN_LARGE = DeviceUtil.dpToPixelsBoxed(16);
    public static final int MARGIN_XL = DeviceUtil.dpToPixelsBoxed(20);
    public static final int STROKE_WIDTH = DeviceUtil.dpToPixelsBoxed(2);
    public static final float DASH_ON = 0.2f * STROKE_WIDTH;
    public static final int DASH_OFF = STROKE_WIDTH * 4;

}
