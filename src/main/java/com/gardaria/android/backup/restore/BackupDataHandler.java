/*
 * Receives the result of the BackupBuildTask that BackupUploader.uploadBackup starts. A
 * MSG_SUCCESS message carries the built backup JSON in msg.obj, and that JSON goes with the user,
 * image list and callback held from construction to uploader.uploadJsonBackup, the next upload
 * step. Any other message code ends the chain with BACKUP_ERROR_ASYNC_TASK.
 */
package com.gardaria.android.backup.restore;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonObject;
import com.gardaria.android.net.http.ApiError;
import com.gardaria.android.net.http.ResponseCallback;
import com.gardaria.android.core.db.DatabaseTask;
import com.gardaria.android.core.model.User;

import java.util.List;

class BackupDataHandler extends Handler {
    final BackupUploader uploader;
    final User user;
    final List images;
    final ResponseCallback callback;

    BackupDataHandler(BackupUploader uploader, User user, List images, ResponseCallback callback) {
        this.uploader = uploader;
        this.user = user;
        this.images = images;
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == DatabaseTask.MSG_SUCCESS) {
            uploader.uploadJsonBackup((JsonObject) msg.obj, user, images, callback);
        } else {
            callback.onErrorCode(ApiError.BACKUP_ERROR_ASYNC_TASK.getMessage(uploader.context),
                    ApiError.BACKUP_ERROR_ASYNC_TASK.code);
        }
    }
}
