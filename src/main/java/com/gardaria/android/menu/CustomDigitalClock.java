/*
 * Shows the current date and time as text and redraws it once per second while the view is
 * attached to a window. Attaching creates a Handler and a Runnable that reschedules itself and
 * formats the shared Calendar on each tick. Detaching sets a flag, so the next tick returns
 * without posting again and the loop ends.
 */
package com.gardaria.android.menu;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.gardaria.android.util.DateUtil;

import java.util.Calendar;

/**
 * Text widget showing the current date and time, refreshed every second.
 */
public class CustomDigitalClock extends AppCompatTextView {

    /**
     * Created once in the constructors and reused by every tick, so no tick allocates a new
     * Calendar.
     */
    Calendar calendar;

    private Runnable ticker;

    private Handler handler;

    private boolean detached = false;

    @Override
    protected void onAttachedToWindow() {
        detached = false;
        super.onAttachedToWindow();
        handler = new Handler();

        /** Runnable for refreshing the time */
        ticker = new Runnable() {
            public void run() {
                if (detached) {
                    return;
                }
                calendar.setTimeInMillis(DateUtil.calendarNow().getTimeInMillis());
                setText(DateFormat.format(format, calendar));
                invalidate();
                long now = SystemClock.uptimeMillis();
                // Aligns the next tick to the next whole second of uptime. At 12345 ms, 12345 %
                // 1000 is 345, so next is 13000; at exactly 13000 it is 14000.
                long next = now + (1000 - now % 1000);
                handler.postAtTime(ticker, next);

            }
        };
        // Runs the first tick at once, so the text is filled on attach rather than a second later.
        ticker.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    /**
     * Default format for the date
     */
    String format = "EEE, dd.MM.yyyy k:mm:ss";

    private void initCalendar(Context context) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
    }

    public CustomDigitalClock(Context context) {
        super(context);
        initCalendar(context);
    }

    public CustomDigitalClock(Context context, AttributeSet attributes) {
        super(context, attributes);
        initCalendar(context);
    }

}
