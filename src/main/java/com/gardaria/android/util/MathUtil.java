package com.gardaria.android.util;

public class MathUtil {

    /**
     * Round like we do in real life: round half away from zero.
     */
    public static int roundHalfUp(float num) {
        // -2.5 gives -3, where Math.round would give -2.
        return (int) (num < 0 ? Math.ceil(num - 0.5f) : Math.floor(num + 0.5f));
    }

    public static float roundToTenth(float f) {
        return Math.round(f * 10) / 10f;
    }
}
