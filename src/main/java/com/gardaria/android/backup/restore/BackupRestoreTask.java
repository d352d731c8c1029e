/*
 * doInBackground works in a fixed order: fetch the content, download every listed image, import
 * inside one transaction, then store the settings outside it. Any exception lands in the catch,
 * which logs, reports and clears the shared object cache. The backup is addressed by the state's
 * start millis, which holds the backup id. onPostExecute maps the boolean to one handler message.
 * fetchContent and downloadImage both close their responses themselves.
 */
package com.gardaria.android.backup.restore;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.misc.TransactionManager;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.backup.state.BackupState;
import com.gardaria.android.core.db.DatabaseManager;
import com.gardaria.android.core.db.DatabaseTask;
import com.gardaria.android.net.http.BodyReader;
import com.gardaria.android.net.http.ClientCache;
import com.gardaria.android.net.http.HttpClients;
import com.gardaria.android.settings.model.AppSettingOptionEnum;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

/**
 * Restores one backup in the background. It fetches the backup JSON from the server, downloads
 * its user images into the image directory, then replaces the stored plans, body analysis values
 * and comments by those of the backup in one database transaction, and stores the backup's
 * settings last. what == 1 means success; any failure sends 0 and, as the transaction is rolled
 * back, leaves the database as it was.
 */
class BackupRestoreTask extends DatabaseTask<Void, Void, Boolean> {

    private static final String TAG = "g0";
    /**
     * Base address of the backup service; the backup path and "/files" are appended to it.
     */
    private static final String API_URL = "https://u-api.app.example/api";

    private final Handler handler;
    private final File imageDir;
    private final BackupState state;

    BackupRestoreTask(Handler handler, File imageDir, BackupState state) {
        this.handler = handler;
        this.imageDir = imageDir;
        this.state = state;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // A start value of 42, for example, gives "/app/backups/42"; the same path is used for
            // the content and the image files.
            final String backupPath = String.format("/app/backups/%s", String.valueOf(state.getStartMillis()));
            final JsonObject content = fetchContent(backupPath);
            // Null covers an error status, an empty body and a body without "content".
            if (content == null) {
                return false;
            }
            // The list is optional. The first image that fails aborts the restore before the
            // database is touched.
            if (content.has("user_images")) {
                for (JsonElement element : content.getAsJsonArray("user_images")) {
                    String name = element.getAsJsonObject().get("name").getAsString();
                    if (!downloadImage(backupPath, name)) {
                        return false;
                    }
                }
            }

            final BackupImporter importer = new BackupImporter();
            // All steps below run in one transaction. An exception from any of them rolls
            // everything back and reaches the outer catch.
            TransactionManager.callInTransaction(DatabaseManager.getDefaultInstance().getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            // These steps run before any import, so the backup's rows replace the
                            // stored ones instead of being added to them.
                            importer.reapplyStoredPlans();
                            importer.reapplyFavoritePlans();
                            importer.resetActivePlan();
                            importer.deleteBodyAnalysis();
                            importer.clearUserComments();

                            // User, archive and favourites are imported only when their key is
                            // present; the three calls after them receive the whole content
                            // whatever it holds.
                            if (content.has("user")) {
                                importer.importUser(content);
                            }
                            if (content.has("archive")) {
                                importer.importArchive(content);
                            }
                            if (content.has("favorites")) {
                                importer.importFavorites(content);
                            }
                            importer.importActivePlan(content);
                            importer.importBodyAnalysis(content);
                            importer.importUserComments(content);
                            // Runs after every plan has been imported.
                            importer.fixVideoLinks();
                            return null;
                        }
                    });

            // Without a "settings" object the stored settings stay as they are. A key missing
            // inside it takes the default given here; a missing "inputWeight", for example, gives
            // SWIPEPAD.
            if (content.has("settings")) {
                JsonObject settings = content.getAsJsonObject("settings");
                importer.storeSettings(
                        setting(settings, "exerciseTimer", AppSettingOptionEnum.ON),
                        setting(settings, "breakTimer", AppSettingOptionEnum.ON),
                        setting(settings, "inputRepetition", AppSettingOptionEnum.SWIPEPAD),
                        setting(settings, "inputWeight", AppSettingOptionEnum.SWIPEPAD),
                        setting(settings, "inputDuration", AppSettingOptionEnum.SWIPEPAD),
                        setting(settings, "analytics", AppSettingOptionEnum.ON),
                        setting(settings, "crashReporting", AppSettingOptionEnum.ON));
            }
            return true;
        } catch (Exception e) {
            TrackingLogger.logMessage(Log.ERROR, TAG, "Restore backup failed.");
            TrackingLogger.reportException(e);
            // The rolled-back rows may still sit in the shared object cache under their ids.
            DatabaseManager.getDefaultInstance().getObjectCache().clearAll();
            return false;
        }
    }

    /**
     * The backup JSON under "data"."content", or null when the server does not answer with it.
     */
    private JsonObject fetchContent(String backupPath) throws Exception {
        Request request = HttpClients.createRequestBuilder().url(API_URL + backupPath).build();
        try (Response response = ClientCache.getGeneralClient().newCall(request).execute()) {
            String json = BodyReader.readBody(response);
            if (!response.isSuccessful() || json == null || json.isEmpty()) {
                TrackingLogger.logMessage(Log.ERROR, TAG, "Backup cannot be loaded; " + json);
                return null;
            }
            // If the body has no "data" object, data is null and the next line throws;
            // doInBackground catches that and reports a failed restore.
            JsonObject data = new JsonParser().parse(json).getAsJsonObject().getAsJsonObject("data");
            return data.has("content") ? data.getAsJsonObject("content") : null;
        }
    }

    /**
     * Writes the backup's file of this name into the image directory.
     */
    private boolean downloadImage(String backupPath, String name) throws Exception {
        // addPathSegment encodes the name as one segment, so "a b.jpg" is requested as "a%20b.jpg"
        // and a "/" in a name cannot add a segment.
        HttpUrl url = HttpUrl.parse(API_URL + backupPath + "/files").newBuilder().addPathSegment(name).build();
        Request request = HttpClients.createRequestBuilder().url(url).build();
        try (Response response = ClientCache.getGeneralClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                TrackingLogger.logMessage(Log.ERROR, TAG, "Backup image cannot be loaded: " + name);
                return false;
            }
            // Creates the directory and any parents when absent. FileOutputStream replaces an
            // existing file of the same name.
            imageDir.mkdirs();
            try (InputStream in = body.byteStream();
                 OutputStream out = new FileOutputStream(new File(imageDir, name))) {
                // Copies in 1 KB chunks until read reports the end of the stream with -1.
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            }
        }
        return true;
    }

    private static AppSettingOptionEnum setting(JsonObject settings, String key, AppSettingOptionEnum defaultOption) {
        if (!settings.has(key)) {
            return defaultOption;
        }
        // getAsInt throws for a value that is not a number, which fails the restore. The number is
        // mapped through getByNumericValue, which also receives the default.
        return AppSettingOptionEnum.getByNumericValue(settings.get(key).getAsInt(), defaultOption);
    }

    @Override
    protected void onPostExecute(Boolean restored) {
        Message msg = Message.obtain();
        // doInBackground returns only true or false, so this unboxing never meets null.
        msg.what = restored ? MSG_SUCCESS : MSG_ERROR;
        handler.sendMessage(msg);
    }
}
