/*
 * Accumulates running time by adding the gap between successive SystemClock.elapsedRealtime
 * readings to elapsedMillis at each start, tick or stop. It also carries the countdown duration in
 * seconds (-1 for none), a title and a once-only alert flag. It is Serializable so it can be
 * stored in a Bundle.
 */
package com.gardaria.android.documentation.timer;

import android.os.SystemClock;

import java.io.Serializable;

public class Stopwatch implements Serializable {

    private boolean running = false;

    private long elapsedMillis = 0;

    /**
     * Realtime reading of the last start, tick or stop; it stays 0 until one of these runs.
     */
    private long lastTick = 0;

    private String title;

    private int duration = -1;

    private boolean alerted = false;

    Stopwatch() {
    }

    public void setElapsedMillis(long elapsedMillis) {
        this.elapsedMillis = elapsedMillis;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public long getLastTick() {
        return lastTick;
    }

    public long getElapsedMillis() {
        return elapsedMillis;
    }

    /**
     * Truncates, so 1999 ms gives 1.
     */
    public int getElapsedSeconds() {
        return (int) (this.elapsedMillis / 1000);
    }

    public boolean isAlerted() {
        return alerted;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Starting a stopwatch that is already running only ticks, so the accumulated time is never
     * reset.
     */
    public void start() {
        if (running) {
            tick();
        } else {
            lastTick = SystemClock.elapsedRealtime();
            running = true;
        }
    }

    /**
     * Example: lastTick 1000 and now 1250 adds 250 ms while running. While stopped, only lastTick
     * moves.
     */
    public void tick() {
        long time = SystemClock.elapsedRealtime();
        if (running)
            elapsedMillis += time - lastTick;
        lastTick = time;
    }

    public void stop() {
        long time = SystemClock.elapsedRealtime();
        if (running)
            elapsedMillis += time - lastTick;
        running = false;
        lastTick = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getDuration() {
        return duration;
    }

    public void setAlerted(boolean alerted) {
        this.alerted = alerted;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Copies every field, used by the controller to hand out and take in detached copies.
     */
    Stopwatch(Stopwatch other) {
        running = other.running;
        elapsedMillis = other.elapsedMillis;
        lastTick = other.lastTick;
        title = other.title;
        duration = other.duration;
        alerted = other.alerted;
    }
}
