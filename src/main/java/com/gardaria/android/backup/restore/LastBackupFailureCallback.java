/*
 * Holds the uploader, used for its context, and the callback that receives the error. The
 * FailureSupplier contract separates logging, done at once, from notification, which happens only
 * when the returned Action runs.
 */
package com.gardaria.android.backup.restore;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.callback.Action;
import com.gardaria.android.net.http.ApiError;
import com.gardaria.android.net.http.RefreshTokenCallback;
import com.gardaria.android.net.http.ResponseCallback;

/**
 * Supplies the action for a failed request of the active backup. Logging happens when provide is
 * called, and the error callback runs only when the returned action executes.
 */
class LastBackupFailureCallback implements RefreshTokenCallback.FailureSupplier {
    final BackupUploader uploader;
    final ResponseCallback callback;

    LastBackupFailureCallback(BackupUploader uploader, ResponseCallback callback) {
        this.uploader = uploader;
        this.callback = callback;
    }

    @Override
    public Action provide() {
        TrackingLogger.logMessage(Log.ERROR, BackupUploader.TAG, "Fetch last backup failed.");
        // The message text is resolved with the uploader's context when the action executes, not
        // when provide is called.
        return () -> callback.onErrorCode(ApiError.BACKUP_ERROR_LAST_BACKUP_INFO.getMessage(uploader.context), ApiError.BACKUP_ERROR_LAST_BACKUP_INFO.code);
    }
}
