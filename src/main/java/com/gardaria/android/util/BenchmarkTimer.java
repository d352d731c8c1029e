/*
 * Times code sections in debug builds by pairing trace calls that share an id. Each call stores
 * its label and time under the id. A later TRACE_OUT with that id computes the elapsed
 * milliseconds, logs them, and appends a tab-separated row to benchmark.csv in the app files
 * directory. The shared instance comes from getInstance, and the timings map lives in that one
 * instance.
 */
package com.gardaria.android.util;

import android.util.Log;
import android.util.Pair;

import com.gardaria.android.BuildConfig;
import com.gardaria.android.LooxApplication;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseManager;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The BenchmarkTimer class provides methods to trace application calls which
 * will be displayed as a formatted log output and appended to benchmark.csv.
 * <p/>
 * Useful for measuring method execution times.
 * <p/>
 */
public class BenchmarkTimer {

    private static final String TAG = "a";
    /**
     * This copies BuildConfig.DEBUG, so in other builds trace returns immediately and nothing is
     * recorded.
     */
    private static boolean ENABLED = BuildConfig.DEBUG;
    public static BenchmarkTimer instance;
    /**
     * Because this is fixed at DATETIME, currentTime uses DateUtil.currentMillis, which follows
     * any fixed time set in DateUtil.
     */
    private final ClockType clockType = ClockType.DATETIME;
    /**
     * Maps each timing id to the label and the millisecond time of its most recent trace call.
     */
    private Map<String, Pair<String, Long>> timings;
    private File benchmarkFile;

    // --------------------------------------------------------------------------
    // Init

    private BenchmarkTimer() {
        timings = new HashMap<>();
    }

    /**
     * Creates the instance lazily. The method is synchronized so that concurrent first calls get
     * the same object.
     */
    public static synchronized BenchmarkTimer getInstance() {
        if (BenchmarkTimer.instance == null) {
            BenchmarkTimer.instance = new BenchmarkTimer();
        }
        return instance;
    }

    // --------------------------------------------------------------------------
    // Public methods

    public void trace(String timingId, Object object, TraceType type) {
        if (!ENABLED) {
            return;
        }
        if (object != null) {
            // Only the simple class name of the object is used as the label, and a null object
            // gives a null label.
            this.recordTrace(timingId, object.getClass().getSimpleName(), type);
        } else {
            this.recordTrace(timingId, null, type);
        }
    }

    // --------------------------------------------------------------------------
    // Private methods

    private void recordTrace(String timingId, String traceLabel, TraceType type) {
        Long time = currentTime();
        if (DatabaseManager.isInitialized()) {
            // The object cache size is appended to the label. A null label becomes "null (n)"
            // through string concatenation.
            traceLabel += " (" + DatabaseManager.getDefaultInstance().getObjectCache().sizeAll() + ")";
        }
        // A duration is produced only for a TRACE_OUT whose id already has an entry. For example,
        // a TRACE_IN at 1000 ms followed by a TRACE_OUT at 1250 ms gives 250ms. Every call then
        // overwrites the entry, so a TRACE_OUT also becomes the start time for the next pair.
        if (timings.containsKey(timingId) && type == BenchmarkTimer.TraceType.TRACE_OUT) {
            // Finished calculating timings
            Long duration = time - timings.get(timingId).second;
            TrainingPlan currentPlan = null;
            if (DatabaseManager.isInitialized()) {
                currentPlan = new TrainingPlanRepository().getCurrentPlan();
            }
            logBenchmark(timingId, timings.get(timingId).first, traceLabel, duration, currentPlan);
            writeBenchmarkLine(timingId, timings.get(timingId).first, traceLabel, duration, currentPlan);
        }
        // Backup the start time or reset the timer if (id == TRACE_OUT)
        timings.put(timingId, Pair.create(traceLabel, time));
    }

    /**
     * Resolves and creates the file on first use and then appends one row. The row holds the id,
     * the in-label, the out-label, the duration followed by "ms", and the plan title or "null",
     * separated by tabs.
     */
    private void writeBenchmarkLine(String timingId, String traceLabelIn, String traceLabelOut, Long duration, TrainingPlan currentPlan) {
        FileWriter writer = null;
        try {
            if (benchmarkFile == null) {
                benchmarkFile = new File(LooxApplication.getAppContext().getFilesDir(), "benchmark.csv");
                if (!benchmarkFile.exists()) {
                    benchmarkFile.createNewFile();
                }
            }
            if (benchmarkFile != null && benchmarkFile.canWrite()) {
                writer = new FileWriter(benchmarkFile, true);
                writer.write(timingId + "\t" + traceLabelIn + "\t" + traceLabelOut + "\t" + String.valueOf(duration) + "ms\t" + (currentPlan != null ? currentPlan.getTitle() : "null") + "\n");
            }
        } catch (IOException ex) {
            TrackingLogger.logException(ex);
            // The cached file is dropped so that the next write resolves and creates it again.
            benchmarkFile = null;
        } finally {
            // The writer is closed in finally whether or not the write succeeded.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex) {
                    TrackingLogger.logException(ex);
                }
            }
        }
    }

    private Long currentTime() {
        switch (clockType) {
            case NANOTIME:
                // Dividing by 1,000,000 turns nanoseconds into milliseconds. These values only
                // make sense as differences.
                return System.nanoTime() / 1000000; // convert nano seconds to millis
            default:
            case DATETIME:
                return DateUtil.currentMillis();
        }
    }

    /**
     * Logs at DEBUG in a form such as "BM >> load (A > B): 250ms (title)". Null labels are printed
     * as empty text.
     */
    private void logBenchmark(String timingId, String traceLabelIn, String traceLabelOut, Long duration, TrainingPlan currentPlan) {
        TrackingLogger.logMessage(Log.DEBUG, TAG, "BM >> " + timingId + " ("
                + (traceLabelIn != null ? traceLabelIn : "") + " > "
                + (traceLabelOut != null ? traceLabelOut : "") + "): "
                + String.valueOf(duration) + "ms ("
                + (currentPlan != null ? currentPlan.getTitle() : "null") + ")");

    }

    // --------------------------------------------------------------------------
    // Types

    public enum TraceType {
        /**
         * Only TRACE_OUT closes a measurement. A TRACE_IN just records a start time, and a second
         * TRACE_IN restarts it.
         */
        TRACE_IN, TRACE_OUT
    }

    enum ClockType {
        NANOTIME, DATETIME
    }
}
