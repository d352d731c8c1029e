/*
 * handle reads the body through the uploader and returns a deferred Action. The callback fires
 * only when the caller runs that action, so handle itself only parses and logs. A successful
 * answer gives onSuccess with a state or with null. Any other answer gives onErrorCode with a
 * resolved message and a numeric code.
 */
package com.gardaria.android.backup.restore;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.backup.state.BackupState;
import com.gardaria.android.callback.Action;
import com.gardaria.android.net.http.ApiError;
import com.gardaria.android.net.http.RefreshTokenCallback;
import com.gardaria.android.net.http.ResponseCallback;

import okhttp3.Response;

/**
 * Handles the answer to the request of the active backups, {"data": [{"id", "status", "end"}]}
 * with the newest first. The first entry becomes a BackupState holding the id as its start and the
 * activation time in millis as its end; an empty list gives null, which means no backup exists.
 * An error answer passes the server's error code on, or BACKUP_ERROR_LAST_BACKUP_INFO when the
 * body names none.
 */
class LastBackupResponseCallback implements RefreshTokenCallback.ResponseHandler {
    final BackupUploader uploader;
    final ResponseCallback callback;

    LastBackupResponseCallback(BackupUploader uploader, ResponseCallback callback) {
        this.uploader = uploader;
        this.callback = callback;
    }

    @Override
    public Action handle(Response response) {
        String json = uploader.readBody(response);

        // A successful status with a null or empty body takes the error branch.
        if (response.isSuccessful() && json != null && !json.isEmpty()) {
            // A body without a "data" array throws here; this method does not catch it.
            JsonArray backups = new JsonParser().parse(json).getAsJsonObject().get("data").getAsJsonArray();
            if (backups.size() == 0) {
                TrackingLogger.logWithTag(BackupUploader.TAG, "No active backup.");
                return () -> callback.onSuccess(null);
            }
            JsonObject jsonObject = backups.get(0).getAsJsonObject();
            // For example, {"id": 7, "end": 5000} gives BackupState(7) with end millis 5000; only
            // the first entry is read.
            final BackupState lastState = new BackupState(jsonObject.get("id").getAsInt())
                    .setEndMillis(jsonObject.get("end").getAsLong());
            lastState.withStatus(BackupState.PlanStatus.fromName(jsonObject.get("status").getAsString()));

            TrackingLogger.logWithTag(BackupUploader.TAG, "Last backup fetched.");
            return () -> callback.onSuccess(lastState);
        } else {
            TrackingLogger.logMessage(Log.ERROR, BackupUploader.TAG, "FetchActiveBackup: backup info cannot be loaded; " + json);
            // A null body skips parsing. A body the uploader finds no error in also yields null.
            ApiError serverError = json != null ? uploader.parseApiError(json) : null;
            // When the server names no error, the generic last-backup error is used.
            final ApiError apiError = serverError != null ? serverError : ApiError.BACKUP_ERROR_LAST_BACKUP_INFO;
            return () -> callback.onErrorCode(apiError.getMessage(uploader.context), apiError.code);
        }
    }
}
