/*
 * Covers the backup feature at three levels. It checks PlanStatus name lookup, and the backup
 * screen's state both without a login and with a session the server has dropped. It also checks
 * LocalDatabaseRestorer's handling of image files. The restore test writes files into the app's
 * image directory, runs restores of prepared backups through a callback and waits for each
 * outcome. It then triggers the restart step that rolls back a failed restore.
 */
package com.gardaria.android.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.backup.restore.LocalDatabaseRestorer;
import com.gardaria.android.backup.state.BackupState;
import com.gardaria.android.backup.state.BackupState.PlanStatus;
import com.gardaria.android.core.model.dao.ImageBusiness;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.dialog.InvalidLoginDialog;
import com.gardaria.android.dialog.LoginRequiredDialog;
import com.gardaria.android.net.http.ApiError;
import com.gardaria.android.net.http.ResponseCallback;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The rules the backup jobs rest on: backup states, the screen's states, what the restorer does with images. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackupRulesTest {

    @Test
    public void statusesResolveOnlyByTheirExactNames() {
        assertEquals(PlanStatus.ACTIVE, PlanStatus.fromName("ACTIVE"));
        assertEquals(PlanStatus.PROCESSING, PlanStatus.fromName("PROCESSING"));
        assertEquals(PlanStatus.DEACTIVATED, PlanStatus.fromName("DEACTIVATED"));
        // Lookup is case-sensitive, and unknown names give null rather than an exception.
        assertNull(PlanStatus.fromName("active"));
        assertNull(PlanStatus.fromName("FINISHED"));
    }

    @Test
    public void withoutLoginTheScreenAsksForItAndARefusedLoginOffersARetry() throws Exception {
        AppLauncher.startServer();
        // Logging out before launch makes the backup screen open without a session.
        new UserRepository().logout();
        MainActivity a = AppLauncher.launch();
        AppLauncher.openMenuEntry(a, R.string.title_settings);
        AppLauncher.clickText(a.getCurrentView(), a.getString(R.string.settings_backup));
        assertEquals(a.getString(R.string.backup_no_backup_yet), Backups.text(a, R.id.backup_last_date));
        // With no session, the create button stays hidden and the login-required dialog is the
        // latest one shown.
        assertFalse(a.findViewById(R.id.backup_button_create).isShown());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginRequiredDialog);

        // logged in here, but the server no longer knows the session
        a = Backups.launchPaid();
        // The app still holds a login that the server has dropped, so the screen learns of it only
        // from the server's reply, and the dialog appears asynchronously.
        Backups.endServerSession();
        AppLauncher.openMenuEntry(a, R.string.title_settings);
        AppLauncher.clickText(a.getCurrentView(), a.getString(R.string.settings_backup));
        AppLauncher.waitFor(() -> ShadowDialog.getLatestDialog() instanceof InvalidLoginDialog);
        assertFalse(a.findViewById(R.id.backup_button_create).isShown());
        // Only the info button stays visible; the create button remains hidden.
        assertTrue(a.findViewById(R.id.backup_button_info).isShown());
    }

    @Test
    public void restoreReplacesTheImagesAndAFailedOneRollsThemBack() throws Exception {
        MainActivity a = Backups.launchPaid();
        File dir = new File(ImageBusiness.getImageDirectory());
        dir.mkdirs();
        // A one-byte file stands for an image the device had before the restore.
        Files.write(new File(dir, "img_old.jpg").toPath(), new byte[]{1});

        // (the app may download catalogue images into the same folder meanwhile: only these names count)
        Object[] result = restore(a, Backups.otherDeviceBackup("img_7.jpg", new byte[]{7, 7}));
        // A successful restore deletes the old image along with its .backup copy and writes the
        // backup's image with the bytes the server served.
        assertEquals(true, result[0]);
        assertFalse(new File(dir, "img_old.jpg").exists());
        assertFalse(new File(dir, "img_old.jpg.backup").exists());
        assertArrayEquals(new byte[]{7, 7}, Files.readAllBytes(new File(dir, "img_7.jpg").toPath()));

        // the server lacks the image this backup names: the old images wait as copies for the rollback
        result = restore(a, Backups.otherDeviceBackup("img_8.jpg", null));
        // After the failed restore, the previous images are kept only as copies with a .backup
        // suffix.
        assertEquals(ApiError.RESTORE_ERROR.code, result[0]);
        assertTrue(new File(dir, "img_7.jpg.backup").exists());
        assertFalse(new File(dir, "img_7.jpg").exists());
        // The restart step puts the .backup copies back under their own names and deletes them; no
        // database .backup file is left either.
        new LocalDatabaseRestorer(a).restartApplication();
        AppLauncher.waitFor(() -> new File(dir, "img_7.jpg").exists() && !new File(dir, "img_7.jpg.backup").exists());
        assertFalse(new File(LocalDatabaseRestorer.getDatabaseFile() + ".backup").exists());
    }

    /** Restores the backup with this id as the screen does; the outcome: true, or the error code. */
    private static Object[] restore(MainActivity a, int id) throws Exception {
        // One-element holder the anonymous callback writes into, read once waitFor sees it filled.
        // It holds a Boolean on success, the int code on an error code, or "offline" from
        // onComplete; onError leaves it empty.
        Object[] result = new Object[1];
        new LocalDatabaseRestorer(a).restore(new BackupState(id), new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean restored) {
                result[0] = restored;
            }

            @Override
            public void onError(String msg) {
            }

            @Override
            public void onErrorCode(String msg, int code) {
                result[0] = code;
            }

            @Override
            public void onComplete() {
                result[0] = "offline";
            }
        });
        AppLauncher.waitFor(() -> result[0] != null);
        return result;
    }
}
