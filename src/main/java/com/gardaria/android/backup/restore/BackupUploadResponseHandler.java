/*
 * Handles the server's reply to the JSON backup upload. The handler does not act directly: it
 * returns an Action for the caller to run. On a successful, non-empty reply it reads the "data"
 * object's "id" and "status" into a new BackupState and returns an Action that starts the image
 * uploads with the same callback, user and image list. Any other reply returns an Action that
 * reports BACKUP_ERROR_DATA_UPLOAD.
 */
package com.gardaria.android.backup.restore;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.backup.state.BackupState;
import com.gardaria.android.callback.Action;
import com.gardaria.android.net.http.ApiError;
import com.gardaria.android.net.http.RefreshTokenCallback;
import com.gardaria.android.net.http.ResponseCallback;
import com.gardaria.android.core.model.User;

import okhttp3.Response;

import java.util.List;

class BackupUploadResponseHandler implements RefreshTokenCallback.ResponseHandler {
    final BackupUploader uploader;
    final ResponseCallback callback;
    final User user;
    /**
     * This is the image queue shared with BackupUploader; the image step removes entries from it
     * as it uploads them.
     */
    final List images;

    BackupUploadResponseHandler(BackupUploader uploader, ResponseCallback callback, User user, List images) {
        this.uploader = uploader;
        this.callback = callback;
        this.user = user;
        this.images = images;
    }

    @Override
    public Action handle(Response response) {
        String json = uploader.readBody(response);

        // A successful status with an empty body counts as a failure, because there is no id to
        // carry on with.
        if (response.isSuccessful() && json != null && !json.isEmpty()) {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(json).getAsJsonObject();
            jsonObject = jsonObject.get("data").getAsJsonObject();

            // The server's id becomes the state object that every later step uses to address this
            // backup.
            final BackupState currentState = new BackupState(jsonObject.get("id").getAsInt());
            currentState.withStatus(BackupState.PlanStatus.fromName(jsonObject.get("status").getAsString()));

            TrackingLogger.logWithTag(BackupUploader.TAG, "Upload json backup finished.");
            return () -> uploader.uploadImagesRecursive(callback, currentState, user, images);
        } else {
            TrackingLogger.logMessage(Log.ERROR, BackupUploader.TAG, "StartBackupProcess: backup cannot be uploaded");
            return () -> callback.onErrorCode(ApiError.BACKUP_ERROR_DATA_UPLOAD.getMessage(uploader.context), ApiError.BACKUP_ERROR_DATA_UPLOAD.code);
        }
    }
}
