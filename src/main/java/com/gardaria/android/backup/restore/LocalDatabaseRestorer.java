/*
 * Replaces local data with a server backup while keeping a way back. restore first copies the open
 * database file to a ".backup" sibling and adds a ".backup" suffix to every file in the image
 * folder, then runs BackupRestoreTask with a handler from createRestoreHandler. On success that
 * handler reports true and deletes both kinds of backup copy. On failure it reports RESTORE_ERROR
 * and keeps the copies, so restoreDatabaseFromBackup and recoverImagesFromBackup can put the old
 * database and images back. restartApplication runs RecoverImagesTaskHolder and restarts the app
 * once its handler gets a message.
 */
package com.gardaria.android.backup.restore;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.backup.state.BackupState;
import com.gardaria.android.core.db.DatabaseManager;
import com.gardaria.android.core.db.DatabaseTask;
import com.gardaria.android.net.http.ApiError;
import com.gardaria.android.net.http.ResponseCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class LocalDatabaseRestorer extends BackupTaskBase {

    private final static String TAG = "f0";

    /**
     * The "images/" folder under the app's internal files directory; every image renamed, restored
     * or deleted here sits directly in it.
     */
    private final File imageDir;

    public LocalDatabaseRestorer(Context context) {
        super(context);

        this.imageDir = new File(context.getFilesDir().getAbsolutePath() + "/images/");
        // mkdirs also returns false when the folder already exists, so this warning alone does not
        // mean the folder is missing.
        if (!imageDir.mkdirs()) {
            TrackingLogger.logMessage(Log.WARN, TAG, "Could not create image download dir");
        }
    }

    private FilenameFilter createSuffixFilter(final String suffix) {
        return new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return s.endsWith(suffix);
            }
        };
    }

    /**
     * Copies the database byte for byte in 1 KB chunks. FileOutputStream truncates its target, so
     * an older ".backup" copy is overwritten. Any IOException returns false, which makes restore
     * stop before the images are touched.
     */
    private boolean backupDatabase() {
        final File dbFile = getDatabaseFile();
        final File backupDbFile = new File(dbFile.getAbsolutePath() + ".backup");

        try {
            // createNewFile returns false for an existing file, and that result is ignored; only
            // an IOException stops the copy.
            backupDbFile.createNewFile();
        } catch (IOException e) {
            TrackingLogger.reportException(e);
            return false;
        }

        try (final InputStream in = new FileInputStream(dbFile);
            final OutputStream out = new FileOutputStream(backupDbFile)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            TrackingLogger.reportException(e);
            return false;
        }

        return true;
    }

    private boolean addBackupSuffixToImages() {
        return appendSuffixToImages(".backup");
    }

    private void deleteDatabaseBackup() {
        File backup = new File(getDatabaseFile().getAbsolutePath() + ".backup");
        backup.delete();
    }

    /**
     * The file of the database the app has open (DatabaseManager's), not a path built anew from the
     * current application object.
     */
    public static File getDatabaseFile() {
        return new File(DatabaseManager.getDefaultInstance().getHelper().getReadableDatabase().getPath());
    }

    public void deleteImageBackups() {
        // imageDir must exist here: listFiles returns null for a missing folder, and Arrays.asList
        // then throws.
        for (File file : Arrays.asList(imageDir.listFiles(createSuffixFilter(".backup")))) {
            if (!file.delete()) {
                TrackingLogger.logMessage(Log.WARN, TAG, "Could not delete a backup file.");
            }
        }
    }

    /**
     * The handler ignores the message code, so the app restarts whatever RecoverImagesTaskHolder
     * reports.
     */
    public void restartApplication() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                LooxApplication.restart();
            }
        };

        new RecoverImagesTaskHolder(handler).execute();
    }

    /**
     * Returns the result of renameTo, so the result is false when no ".backup" copy exists. A
     * failed delete of the current file is only logged, and the rename is still tried.
     */
    public boolean restoreDatabaseFromBackup() {
        final File currentDbFile = getDatabaseFile();
        final File backupDbFile = new File(currentDbFile.getAbsolutePath() + ".backup");

        if (!currentDbFile.delete()) {
            TrackingLogger.logMessage(Log.ERROR, TAG, "Could not delete corrupted database");
        }

        return backupDbFile.renameTo(currentDbFile);
    }

    /**
     * Deletes every image that does not end in ".backup" first, then strips the suffix from the
     * backups, so a restored name never meets a newer file of the same name. Returns true in every
     * case, including a missing folder or a failed rename.
     */
    public boolean recoverImagesFromBackup() {
        if (!imageDir.exists()) {
            return true;
        }

        final FilenameFilter filterClearImages = new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return !s.endsWith(".backup");
            }
        };

        // clear currently loaded images
        for (File file : Arrays.asList(imageDir.listFiles(filterClearImages))) {
            if (!file.delete()) {
                TrackingLogger.logMessage(Log.WARN, TAG,
                        "Could not delete image while recovering from failed backup restore");
            }
        }

        for (File backupFile : Arrays.asList(imageDir.listFiles(createSuffixFilter(".backup")))) {
            // The pattern is anchored at the end, so only the final suffix is removed:
            // "pic.jpg.backup" becomes "pic.jpg".
            backupFile.renameTo(new File(backupFile.getAbsolutePath().replaceAll("\\.backup$", "")));
        }

        return true;
    }

    /**
     * Renames every file in the folder whatever its name, so a file already ending in ".backup"
     * gets a second suffix. Rename results are ignored, and the method returns true in every case.
     */
    private boolean appendSuffixToImages(String suffix) {
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }

        for (File file : Arrays.asList(imageDir.listFiles())) {
            file.renameTo(new File(file.getAbsolutePath() + suffix));
        }

        return true;
    }

    public void restore(BackupState state, ResponseCallback<Boolean> callback) {
        this.executeWithToken(callback, () -> {
            if (!isOnline()) {
                callback.onComplete();
                return;
            }

            // The && skips renaming images when the database copy failed. Either failure ends the
            // call with RESTORE_ERROR_SAVING_OLD_DATA before any restore task starts.
            boolean dbBackuped = backupDatabase();
            boolean imagesBackuped = dbBackuped && addBackupSuffixToImages();

            if (!dbBackuped || !imagesBackuped) {
                ApiError apiError = ApiError.RESTORE_ERROR_SAVING_OLD_DATA;
                callback.onErrorCode(apiError.getMessage(context), apiError.code);
                return;
            }

            BackupRestoreTask task = createRestoreTask(callback, imageDir, state);
            task.execute();
        });
    }

    /**
     * Protected, so a subclass can supply a different task or handler.
     */
    protected BackupRestoreTask createRestoreTask(final ResponseCallback<Boolean> callback, File imageDir, BackupState endState) {
        Handler handler = createRestoreHandler(callback);
        return new BackupRestoreTask(handler, imageDir, endState);
    }

    protected Handler createRestoreHandler(final ResponseCallback<Boolean> callback) {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The backup copies are removed only on success, and only after onSuccess. On
                // failure they stay for the recovery methods.
                if (msg.what == DatabaseTask.MSG_SUCCESS) {
                    callback.onSuccess(true);
                    deleteDatabaseBackup();
                    deleteImageBackups();
                } else {
                    ApiError apiError = ApiError.RESTORE_ERROR;
                    callback.onErrorCode(apiError.getMessage(context), apiError.code);
                }
            }
        };
    }

}
