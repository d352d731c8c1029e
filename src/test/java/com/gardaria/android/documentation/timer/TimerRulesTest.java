/*
 * Checks the stopwatch and the break timer state against a clock moved by hand. advance sets the
 * clock to a fixed offset past uptime, and each test starts, stops and restarts a timer to show
 * that only running time counts.
 */
package com.gardaria.android.documentation.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The phases of the exercise stopwatch and of the break timer state. */
@RunWith(RobolectricTestRunner.class)
public class TimerRulesTest {

    private static void advance(long millis) {
        // Sets the clock to millis past the current uptime, so each call moves it on by millis.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + millis);
    }

    @Test
    public void stopwatchCountsRunningTimeOnlyAndRestartsOnStartWhenStopped() {
        Stopwatch stopwatch = new Stopwatch();
        stopwatch.start();
        advance(2_500);
        stopwatch.tick();
        // 2,500 ms of running time reads as 2 seconds: whole seconds are rounded down.
        assertEquals(2, stopwatch.getElapsedSeconds());
        stopwatch.stop();
        advance(10_000); // paused: not counted
        stopwatch.tick();
        stopwatch.start();
        advance(1_600);
        stopwatch.start(); // running: a second start only ticks
        // 2,500 ms before the stop plus 1,600 ms after the restart make 4,100; the 10,000 ms while
        // stopped are left out, and the second start does not reset the count.
        assertEquals(4_100, stopwatch.getElapsedMillis());
        assertTrue(stopwatch.isRunning());
    }

    @Test
    public void breakTimerIsPausedOnlyAfterAStartAndDoesNotCountTheTimeStopped() {
        BreakTimerState state = new BreakTimerState();
        assertFalse(state.isPaused());
        // Before any start the state is not paused and the rest period is -1.
        assertEquals(-1, state.getRestPeriod());
        state.start();
        advance(30_900);
        state.updateCurrentTime();
        // 30,900 ms reads as 30 seconds, again rounded down.
        assertEquals(30, state.getElapsedSeconds());
        state.stop();
        assertTrue(state.isPaused());
        advance(20_000);
        state.start(); // the time stopped does not count
        state.updateCurrentTime();
        // The 20,000 ms between stop and start do not count, so the elapsed time stays at 30
        // seconds.
        assertEquals(30, state.getElapsedSeconds());
        assertFalse(state.isPaused());
    }
}
