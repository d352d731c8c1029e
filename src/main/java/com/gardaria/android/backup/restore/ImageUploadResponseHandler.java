/*
 * The success side of one image upload. On a 2xx reply it returns an Action that calls
 * uploadImagesRecursive again with the same state, user and list, so the next image is sent, or
 * the backup is finalized once the list is empty. Any other status returns an Action that reports
 * BACKUP_ERROR_IMAGE_UPLOAD and ends the chain.
 */
package com.gardaria.android.backup.restore;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.backup.state.BackupState;
import com.gardaria.android.callback.Action;
import com.gardaria.android.net.http.ApiError;
import com.gardaria.android.net.http.RefreshTokenCallback;
import com.gardaria.android.net.http.ResponseCallback;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.User;

import okhttp3.Response;

import java.util.List;

class ImageUploadResponseHandler implements RefreshTokenCallback.ResponseHandler {
    final BackupUploader uploader;
    final Image image;
    final ResponseCallback callback;
    final BackupState state;
    final User user;
    /**
     * This is the queue shared with BackupUploader; the current image has already been removed
     * from it.
     */
    final List images;

    ImageUploadResponseHandler(BackupUploader uploader, Image image, ResponseCallback callback, BackupState state, User user, List images) {
        this.uploader = uploader;
        this.image = image;
        this.callback = callback;
        this.state = state;
        this.user = user;
        this.images = images;
    }

    @Override
    public Action handle(Response response) {
        // The response body is not read; only the status code decides whether the chain continues.
        if (response.isSuccessful()) {
            TrackingLogger.logWithTag(BackupUploader.TAG, "Image with id " + image.getId() + " uploaded");
            return () -> uploader.uploadImagesRecursive(callback, state, user, images);
        } else {
            TrackingLogger.logMessage(Log.ERROR, BackupUploader.TAG, "UploadImageRecursive: Image cannot be uploaded");
            return () -> callback.onErrorCode(ApiError.BACKUP_ERROR_IMAGE_UPLOAD.getMessage(uploader.context), ApiError.BACKUP_ERROR_IMAGE_UPLOAD.code);
        }
    }
}
