/*
 * Loads a bundled asset as a String through the current activity's AssetManager. When no activity
 * is available or reading fails, it logs the problem and returns null.
 */
package com.gardaria.android.util;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.core.view.MainActivity;

import java.io.IOException;
import java.io.InputStream;

public final class AssetUtil {

    private final static String TAG = "e";

    public static String readAssetText(String filename) {
        MainActivity activity = AppContextHolder.getActivity();
        if (activity == null) {
            TrackingLogger.logMessage(Log.ERROR, TAG, "Activity is null and asset loading failed: " + filename);
            return null;
        }

        String result = null;
        // The stream is closed by try-with-resources even when reading throws.
        try (InputStream is = AppContextHolder.getActivity().getAssets().open(filename)) {
            // The buffer is sized from available() and filled by a single read call. The bytes are
            // then decoded with the platform default charset.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            result = new String(buffer);
        } catch (IOException ex) {
            TrackingLogger.logMessage(Log.ERROR, TAG, "Error while getting the content of the asset: " + filename);
            TrackingLogger.reportException(ex);
        }
        // This is still null when an IOException was caught, after the error message and the
        // exception have been reported.
        return result;
    }
}
