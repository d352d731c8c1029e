/*
 * Wipes the app's local data. clearAll recursively deletes the internal files and cache
 * directories, then resets every app setting to the not-set option. Deletion goes depth-first
 * because a directory can only be deleted once it is empty. Failures are logged rather than
 * thrown, so a partly failed wipe still returns normally.
 */
package com.gardaria.android.core.model.dao2;

import android.util.Log;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.settings2.SettingsPrefs;
import com.gardaria.android.settings.model.AppSettingEnum;
import com.gardaria.android.settings.model.AppSettingOptionEnum;

import java.io.File;

import okhttp3.Cache;

public class LocalStorageCleaner {

    private static final String TAG = "h";

    private static LocalStorageCleaner instance;

    private LocalStorageCleaner(){
    }

    public synchronized static LocalStorageCleaner getInstance() {
        if (instance == null) {
            instance = new LocalStorageCleaner();
        }
        return instance;
    }

    /**
     * Writes NOT_SET's numeric value under each setting's stored preference key, one write per
     * AppSettingEnum constant.
     */
    private void clearAppSettings() {
        AppSettingEnum[] appSettings = AppSettingEnum.values();
        for(AppSettingEnum appSettingEnum : appSettings){
            SettingsPrefs.setInt(appSettingEnum.getStoredPreferenceIdentifier(), AppSettingOptionEnum.NOT_SET.getNumericValue());
        }
    }

    /**
     * deleteFile catches its own exceptions, so clearAppSettings is skipped only when something
     * outside it throws, such as getting the context.
     */
    public void clearAll() {
        try {
            deleteFile(LooxApplication.getContext().getFilesDir());
            deleteFile(LooxApplication.getContext().getCacheDir());
            clearAppSettings();
        }
        catch (Exception e) {
            TrackingLogger.logMessage(Log.ERROR, TAG, "Error while clear local storage.");
            TrackingLogger.reportException(e);
        }
    }

    /**
     * Also deletes the directory passed in, so the files and cache directories themselves are
     * removed, not just emptied.
     */
    private void deleteFile(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory() && fileOrDirectory.exists()) {
                for (File child : fileOrDirectory.listFiles()) {
                    deleteFile(child);
                }
            }
            // A false result is only logged, with no exception reported. If a child could not be
            // deleted, the parent's delete then fails too, because the parent is not empty.
            if (!fileOrDirectory.delete()) {
                TrackingLogger.logMessage(Log.ERROR , TAG,  "Error while delete a file: " + fileOrDirectory.getPath());
            }
        }
        catch (Exception e) {
            TrackingLogger.logMessage(Log.ERROR , TAG,  "Error while delete a file: "  + fileOrDirectory.getPath());
            TrackingLogger.reportException(e);
        }
    }

    /**
     * Deletes the OkHttp cache's directory, contents included; a failure is logged but not
     * reported.
     */
    public void clearCacheDirectory(Cache cache) {
        try {
            deleteFile(cache.directory());
        } catch (Exception e) {
            TrackingLogger.logMessage(Log.ERROR , TAG,  "Failed to clear cache directoy.");
        }
    }
}
