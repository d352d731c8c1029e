/*
 * Checks MathUtil's rounding: halves go away from zero (2.5 gives 3, -2.5 gives -3, -2.4 gives
 * -2), and roundToTenth keeps one decimal (1.26 gives 1.3, -0.46 gives -0.5), compared exactly
 * with a delta of 0.
 */
package com.gardaria.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathUtilTest {

    @Test
    public void roundsHalfAwayFromZero() {
        assertEquals(3, MathUtil.roundHalfUp(2.5f));
        assertEquals(-3, MathUtil.roundHalfUp(-2.5f));
        assertEquals(-2, MathUtil.roundHalfUp(-2.4f));
    }

    @Test
    public void roundsToTenth() {
        assertEquals(1.3f, MathUtil.roundToTenth(1.26f), 0f);
        assertEquals(-0.5f, MathUtil.roundToTenth(-0.46f), 0f);
    }
}
