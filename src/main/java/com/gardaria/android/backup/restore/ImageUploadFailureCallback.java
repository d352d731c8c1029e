/*
 * The failure side of an image upload request: it logs the error and returns an Action that
 * reports BACKUP_ERROR_IMAGE_UPLOAD through the callback. The chain then stops, so no further
 * images are sent and the backup is not finalized. ImageUploadResponseHandler uses the same code
 * for a non-2xx reply.
 */
package com.gardaria.android.backup.restore;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.callback.Action;
import com.gardaria.android.net.http.ApiError;
import com.gardaria.android.net.http.RefreshTokenCallback;
import com.gardaria.android.net.http.ResponseCallback;

class ImageUploadFailureCallback implements RefreshTokenCallback.FailureSupplier {
    final BackupUploader uploader;
    final ResponseCallback callback;

    ImageUploadFailureCallback(BackupUploader uploader, ResponseCallback callback) {
        this.uploader = uploader;
        this.callback = callback;
    }

    @Override
    public Action provide() {
        TrackingLogger.logMessage(Log.ERROR, BackupUploader.TAG, "UploadImageRecursive: Image cannot be uploaded");
        return () -> callback.onErrorCode(ApiError.BACKUP_ERROR_IMAGE_UPLOAD.getMessage(uploader.context), ApiError.BACKUP_ERROR_IMAGE_UPLOAD.code);
    }
}
