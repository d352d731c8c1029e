/*
 * Screen-width-based sizes, each read once from DeviceUtil.getScreenWidthDpValue() when the class
 * initializes, so later screen changes are not picked up. sizeHalf is that width integer-divided
 * by 2, so a width of 411 gives 205.
 */
package com.gardaria.android.ui.dimens;

import com.gardaria.android.util.DeviceUtil;

public class Dimens {
    public static final int sizeSmall = DeviceUtil.getScreenWidthDpValue();
    public static final int sizeMedium = DeviceUtil.getScreenWidthDpValue();
    public static final int sizeLarge = DeviceUtil.getScreenWidthDpValue();
    public static final int sizeXLarge = DeviceUtil.getScreenWidthDpValue();
    public static final int sizeHalf = DeviceUtil.getScreenWidthDpValue() / 2;
}
