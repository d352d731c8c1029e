/*
 * doInBackground checks for the database copy and, when one exists, asks LocalDatabaseRestorer for
 * both rollbacks. onPostExecute sends one message with the combined result.
 */
package com.gardaria.android.backup.restore;

import android.os.Handler;
import android.os.Message;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.core.db.DatabaseTask;

import java.io.File;

/**
 * Rolls a failed restore back in the background: the database copy is put back in place and the
 * images are recovered from their ".backup" copies. Both copies exist only once the restore has
 * made them (the images are renamed only after the database copy succeeded), so without a
 * database copy there is nothing to roll back and nothing is touched. Then it sends the handler 1
 * when the rollback succeeded, else 0.
 */
class RecoverImagesTaskHolder extends DatabaseTask<Void, Void, Boolean> {

    private final Handler handler;

    RecoverImagesTaskHolder(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The copy's path is the database file's path with ".backup" appended.
        File databaseCopy = new File(LocalDatabaseRestorer.getDatabaseFile().getAbsolutePath() + ".backup");
        if (!databaseCopy.exists()) {
            // Nothing to undo counts as success, so the handler receives 1.
            return true;
        }
        LocalDatabaseRestorer restorer = new LocalDatabaseRestorer(LooxApplication.getInstance());
        // Both steps are separate statements, so the images are recovered even when restoring the
        // database failed; the result is true only if both succeed.
        boolean databaseRestored = restorer.restoreDatabaseFromBackup();
        boolean imagesRecovered = restorer.recoverImagesFromBackup();
        return databaseRestored && imagesRecovered;
    }

    @Override
    protected void onPostExecute(Boolean recovered) {
        Message msg = Message.obtain();
        msg.what = recovered ? MSG_SUCCESS : MSG_ERROR;
        handler.sendMessage(msg);
    }
}
