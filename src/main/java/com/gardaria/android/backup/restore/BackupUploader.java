/*
 * Uploads a local backup to the server as a chain of asynchronous steps, each started from the
 * previous step's callback. uploadBackup gathers the current user and the plan detail images
 * stored under "/data/", then runs BackupBuildTask, whose result BackupDataHandler passes to
 * uploadJsonBackup. After the JSON is posted, BackupUploadResponseHandler starts
 * uploadImagesRecursive, which uploads one image per request and calls finalizeBackup once the
 * list is empty. The image list is shared by every step and shrinks by one per upload. Being
 * offline ends the chain with onComplete instead of an error, and each failing step reports its
 * own ApiError code to the same outer callback.
 */
package com.gardaria.android.backup.restore;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.backup.state.BackupState;
import com.gardaria.android.callback.Action;
import com.gardaria.android.net.http.ApiError;
import com.gardaria.android.net.http.RefreshTokenCallback;
import com.gardaria.android.net.http.ResponseCallback;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.model.dao.UserRepository;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackupUploader extends BackupTaskBase {

    /**
     * Log tag shared with the package's response and failure callbacks.
     */
    static final String TAG = "z";

    public BackupUploader(Context context) {
        super(context);
    }

    /**
     * Success is reported only when the whole chain ends, through outerCallback.onSuccess in
     * finalizeBackup.
     */
    public void uploadBackup(final ResponseCallback<BackupState> outerCallback) {
        executeWithToken(outerCallback, () -> {
            if (!isOnline()) {
                outerCallback.onComplete();
                return;
            }
            try {
                UserRepository userStore = new UserRepository();
                User user = userStore.getCurrentUser();

                TrainingPlanRepository planStore = new TrainingPlanRepository();

                List<TrainingPlan> plans = new ArrayList<>();
                List<Image> images = new ArrayList<>();

                plans.addAll(planStore.getAllPlans());
                // The current plan is fetched separately and is added only when present.
                TrainingPlan currentPlan = planStore.getCurrentPlan();
                if (currentPlan != null) {
                    plans.add(currentPlan);
                }

                for (TrainingPlan plan : plans) {
                    // Only detail images whose link contains "/data/" are queued. Plans without a
                    // detail image are skipped. An image with a null link throws into the catch
                    // below, which reports BACKUP_ERROR_CREATE_DATA.
                    if (plan != null && plan.getDetailImage() != null && plan.getDetailImage().getImageLink().contains("/data/")) {
                        images.add(plan.getDetailImage());
                    }
                }

                // The same images list goes to the task and to the handler, and the handler later
                // passes it on to the upload steps.
                new BackupBuildTask(
                        new BackupDataHandler(this, user, images, outerCallback),
                        user,
                        images
                ).execute();
            } catch (Exception e) {
                TrackingLogger.logMessage(Log.ERROR, TAG, "Create backup failed.");
                TrackingLogger.reportException(e);
                outerCallback.onErrorCode(ApiError.BACKUP_ERROR_CREATE_DATA.getMessage(context), ApiError.BACKUP_ERROR_CREATE_DATA.code);
            }
        });
    }

    /**
     * The backup JSON is sent as the raw request body. Both handlers report to outerCallback, and
     * the success handler also carries the user and images on to the image step.
     */
    void uploadJsonBackup(JsonObject data, User user, List<Image> images, ResponseCallback<BackupState> outerCallback) {
        executeWithToken(outerCallback, () -> {
            Request jsonUploadRequest = post("https://u-api.app.example/api", "/app/backups",okhttp3.RequestBody.create(
                    okhttp3.MediaType.parse("application/json; charset=utf-8"),
                    data.toString()));

            UploadBackupFailedCallback failed = new UploadBackupFailedCallback(this, outerCallback);
            BackupUploadResponseHandler success =  new BackupUploadResponseHandler(this, outerCallback, user, images);
            getHttpClient().newCall(jsonUploadRequest)
                    .enqueue(RefreshTokenCallback.create(success, failed));
        });
    }

    /**
     * Removes the last image from the list before uploading it. On success,
     * ImageUploadResponseHandler calls this method again with the same list, so each round shrinks
     * the list by one. Example: three queued images lead to three image requests, and the fourth
     * call, with the list now empty, goes to finalizeBackup.
     */
    void uploadImagesRecursive(ResponseCallback<BackupState> outerCallback,
                               BackupState currentState, User user, List<Image> images) {
        executeWithToken(outerCallback, () -> {
            if (!isOnline()) {
                outerCallback.onComplete();
                return;
            }
            if (images.size() == 0) {
                finalizeBackup(outerCallback, currentState, user);
            } else {
                final Image currentImage = images.remove(images.size() - 1);
                // The form filename is the last path segment; for example, "dir/sub/pic.jpg" gives
                // "pic.jpg".
                String tmp[] = currentImage.getImageLink().split("/");
                String filename = tmp[tmp.length - 1];
                File toUpload = new File(currentImage.getImageLink());

                // A missing file reports BACKUP_ERROR_IMAGE_NOT_EXIST and returns. The remaining
                // images are then not uploaded and the backup is not finalized.
                if (!toUpload.exists()) {
                    TrackingLogger.logMessage(Log.ERROR, TAG, "Image, which should be uploaded, does not exist.");
                    outerCallback.onErrorCode(ApiError.BACKUP_ERROR_IMAGE_NOT_EXIST.getMessage(context), ApiError.BACKUP_ERROR_IMAGE_NOT_EXIST.code);
                    return;
                }

                // The server backup is addressed by currentState.getStartMillis(), both here and
                // in the activate call of finalizeBackup.
                String url = String.format("/app/backups/%s/upload", String.valueOf(currentState.getStartMillis()));

                MultipartBody.Builder requestBody = new MultipartBody.Builder();
                requestBody.setType(MultipartBody.FORM);
                requestBody.addFormDataPart("filename", filename);
                requestBody.addFormDataPart("file", filename, RequestBody.create(MediaType.parse("image/jpg"), toUpload));

                okhttp3.Request request = post("https://u-api.app.example/api", url, requestBody.build());
                ImageUploadFailureCallback failed = new ImageUploadFailureCallback(this, outerCallback);
                ImageUploadResponseHandler success = new ImageUploadResponseHandler(this, currentImage, outerCallback, currentState, user, images);
                getHttpClient().newCall(request).enqueue(RefreshTokenCallback.create(success, failed));
            }
        });
    }

    /**
     * This method is not wrapped in executeWithToken itself; it is called only from inside
     * uploadImagesRecursive's block. It posts an empty JSON object to the activate endpoint. A
     * successful reply sets the new status on endState in place, and onSuccess then hands out that
     * same object.
     */
    private void finalizeBackup(ResponseCallback<BackupState> outerCallback, BackupState endState, User user) {
        if (!isOnline()) {
            outerCallback.onComplete();
            return;
        }

        String endpoint = String.format("/app/backups/%s/activate", String.valueOf(endState.getStartMillis()));
        okhttp3.Request request = post("https://u-api.app.example/api",
                endpoint,
                okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), "{}"));

        RefreshTokenCallback.FailureSupplier failed = new RefreshTokenCallback.FailureSupplier() {
            @Override
            public Action provide() {
                TrackingLogger.logMessage(Log.ERROR, TAG, "Finalize backup failed");
                return () -> outerCallback.onErrorCode(ApiError.BACKUP_ERROR_FINALIZE.getMessage(context), ApiError.BACKUP_ERROR_FINALIZE.code);
            }
        };

        RefreshTokenCallback.ResponseHandler success = new RefreshTokenCallback.ResponseHandler() {
            @Override
            public Action handle(okhttp3.Response response) {
                String json = readBody(response);

                // As with the JSON upload, a successful status with an empty body is treated as
                // BACKUP_ERROR_FINALIZE.
                if (response.isSuccessful() && json != null && !json.isEmpty()) {
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(json).getAsJsonObject();
                    jsonObject = jsonObject.get("data").getAsJsonObject();
                    endState.withStatus(BackupState.PlanStatus.fromName(jsonObject.get("status").getAsString()));

                    TrackingLogger.logWithTag(TAG, "Backup finalized.");

                    return () -> outerCallback.onSuccess(endState);
                } else {
                    TrackingLogger.logMessage(Log.ERROR, TAG, "error when finalize backup; " + json);
                    return () -> outerCallback.onErrorCode(ApiError.BACKUP_ERROR_FINALIZE.getMessage(context), ApiError.BACKUP_ERROR_FINALIZE.code);
                }
            }
        };

        Call finaliseCall = getHttpClient().newCall(request);
        finaliseCall.enqueue(RefreshTokenCallback.create(success, failed));
    }

    /**
     * Asks for the server's backups with ACTIVE status. The reply is handed to
     * LastBackupResponseCallback and the failure case to LastBackupFailureCallback, and both are
     * given the same callback.
     */
    public void fetchActiveBackup(final ResponseCallback<BackupState> callback) {
        executeWithToken(callback, () -> {
            if (!isOnline()) {
                callback.onComplete();
                return;
            }
            // fetch last active backup
            okhttp3.Request request = get("https://u-api.app.example/api", "/app/backups?status=ACTIVE");

            LastBackupFailureCallback failureCallback = new LastBackupFailureCallback(this, callback);
            LastBackupResponseCallback successCallback = new LastBackupResponseCallback(this, callback);
            getHttpClient().newCall(request).enqueue(RefreshTokenCallback.create(successCallback, failureCallback));
        });
    }

}
