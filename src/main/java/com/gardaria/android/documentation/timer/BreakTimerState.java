/*
 * Holds a break countdown's timing in elapsed-realtime milliseconds, so changes to the wall clock
 * do not affect it, and is Serializable so it can be saved and restored. Elapsed seconds are the
 * gap between startTime and currentTime. Only updateCurrentTime, start and stop move currentTime,
 * so a stopped state keeps its elapsed value.
 */
package com.gardaria.android.documentation.timer;

import android.os.SystemClock;

import java.io.Serializable;

public class BreakTimerState implements Serializable {

    private boolean running;
    private long startTime;
    private long currentTime;
    private int restPeriod;
    private String exerciseTitle;

    BreakTimerState() {
        running = false;
        startTime = 0;
        currentTime = 0;
        restPeriod = -1;
    }

    public int getRestPeriod() {
        return restPeriod;
    }

    public String getExerciseTitle() {
        return exerciseTitle;
    }

    public int getElapsedSeconds() {
        // Truncates: 4999 ms counts as 4 seconds.
        return (int) ((currentTime - startTime) / 1000);
    }

    public long getCurrentTime() {
        return currentTime;
    }

    /**
     * True once started and then stopped; a fresh state is neither paused nor running.
     */
    public boolean isPaused() {
        return startTime > 0 && !running;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        long now = SystemClock.elapsedRealtime();
        // Moves an earlier start time forward by the time spent stopped, so it does not count toward elapsed seconds.
        if (startTime == 0) {
            startTime = now;
        } else if (!running) {
            // Example: started at 1000, stopped at 5000 with 4 s elapsed, then started again at
            // 8000: startTime becomes 4000 and currentTime 8000, still 4 s.
            startTime += now - currentTime;
        }
        if (currentTime == 0 || !running) {
            currentTime = now;
        }
        running = true;
    }

    public void stop() {
        if (running) {
            currentTime = SystemClock.elapsedRealtime();
        }
        running = false;
    }

    public void updateCurrentTime() {
        currentTime = SystemClock.elapsedRealtime();
    }

    public void setRestPeriod(int restPeriod) {
        this.restPeriod = restPeriod;
    }

    public void setExerciseTitle(String exerciseTitle) {
        this.exerciseTitle = exerciseTitle;
    }

    BreakTimerState(BreakTimerState breakTimerState) {
        running = breakTimerState.running;
        startTime = breakTimerState.startTime;
        currentTime = breakTimerState.currentTime;
        restPeriod = breakTimerState.restPeriod;
        exerciseTitle = breakTimerState.exerciseTitle;
    }
}
