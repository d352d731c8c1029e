/*
 * Robolectric tests drive the backup screen end to end against the local server. Each test
 * launches a paid, logged-in account through Backups.launchPaid and writes a user comment as the
 * data to back up. It then opens the screen, creates a backup, and checks either the server's
 * record, the restored database, or the error dialogs and rollback. Order matters: a comment
 * written after createBackup is the one a restore must drop and a failed restore must keep.
 */
package com.gardaria.android.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.analysis.Workouts;
import com.gardaria.android.backup.restore.LocalDatabaseRestorer;
import com.gardaria.android.core.db.DatabaseManager;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.ImageBusiness;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.creation.OwnPlans;
import com.gardaria.android.dialog.BackupErrorDialog;
import com.gardaria.android.dialog.ConfirmDialog;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The backup screen's jobs (Settings → Backup): making a backup, restoring it, and both failing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackupTest {

    @Test
    public void makingABackupUploadsTheDataActivatesItAndShowsIt() throws Exception {
        MainActivity a = Backups.launchPaid();
        Backups.comment("Knees out");
        Backups.openBackup(a);
        // Before any backup the info line shows the "no backup" text; openBackup waits only until
        // this text is non-empty.
        assertEquals(a.getString(R.string.view_no_backup_avaliable), Backups.text(a, R.id.backup_last_info));

        Backups.createBackup(a);

        // Exactly one backup exists on the server, and the app's create flow has already activated
        // it.
        List<JsonObject> backups = Backups.serverBackups();
        assertEquals(1, backups.size());
        assertEquals("ACTIVE", backups.get(0).get("status").getAsString());
        // The backup is fetched again by its id to reach the uploaded content, where the comment
        // written before openBackup must appear.
        JsonObject content = Backups.serverGet(Backups.BACKUPS + "/" + backups.get(0).get("id").getAsInt())
                .getAsJsonObject("data").getAsJsonObject("content");
        assertEquals("Knees out", content.getAsJsonArray("user_comments").get(0).getAsJsonObject().get("comment").getAsString());
        assertTrue(content.has("settings"));
        // no plan image here: the uploader takes only images under "/data/", and Robolectric's app folder is not there

        assertEquals(a.getString(R.string.view_backup_avaliable), Backups.text(a, R.id.backup_last_info));
        // The end time comes from the server in milliseconds and is formatted with the
        // day.month.year hours:minutes pattern in the JVM's default time zone. The same string
        // must appear both as the date line and inside the restore button's label.
        String date = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMAN).format(new Date(backups.get(0).get("end").getAsLong()));
        assertEquals(date, Backups.text(a, R.id.backup_last_date));
        assertTrue(Backups.text(a, R.id.backup_button_restore).contains(date));
    }

    @Test
    public void restoringBringsBackTheBackedUpData() throws Exception {
        MainActivity a = Backups.launchPaid();
        OwnPlans.create(a, "Backup check", 1);
        Workouts.twoWeeksOfSquats(a);
        Backups.comment("Knees out");
        Backups.openBackup(a);
        Backups.createBackup(a);
        // This comment is written after the backup, so a successful restore must remove it.
        Backups.comment("Written after the backup");

        a.findViewById(R.id.backup_button_restore).performClick();
        // The restore counts as finished once its success dialog is showing.
        Backups.waitForDialog(a.getString(R.string.api_success_dialog_restorebackup_title));

        // Only the comment from before the backup survives.
        assertEquals(Collections.singletonList("Knees out"), Backups.comments());
        // The restorer's copy of the database file (its path plus ".backup") is gone after a
        // successful restore.
        assertFalse(new File(LocalDatabaseRestorer.getDatabaseFile() + ".backup").exists());
        // read as the database holds them, not as the restore's objects in the cache
        DatabaseManager.getDefaultInstance().getObjectCache().clearAll();
        TrainingPlanRepository plans = new TrainingPlanRepository();
        // The own plan created before the backup comes back with its one training day.
        assertEquals("Backup check", plans.getAllPlans().get(0).getTitle());
        assertEquals(1, plans.getAllPlans().get(0).getTrainingDays().size());
        // the active plan, its squats logged in weeks 1 and 2 (3 x 10 at 20 kg, then at 25 kg), is current again
        TrainingPlan active = plans.getCurrentPlan();
        assertEquals("Full body for beginners", active.getTitle());
        List<String> logged = new ArrayList<>();
        // Covers day 0 of weeks 1 and 2 and collects "reps x weight" for squat sets only; the
        // weight prints as a double, so 20 becomes "20.0".
        for (int week = 1; week <= 2; week++) {
            for (ExerciseSet set : plans.getWeekDays(active, week).get(0).getAllSets()) {
                if ("Squat".equals(set.getExercise().getTitle())) {
                    logged.add(set.getRepetitions() + " x " + set.getWeight());
                }
            }
        }
        // Three sets of 10 at 20.0 in week 1, then three at 25.0 in week 2, in the order they were
        // read.
        assertEquals(Arrays.asList("10 x 20.0", "10 x 20.0", "10 x 20.0", "10 x 25.0", "10 x 25.0", "10 x 25.0"), logged);
    }

    @Test
    public void failingUploadAndRestoreShowTheirErrorsAndKeepTheData() throws Exception {
        MainActivity a = Backups.launchPaid();
        Backups.comment("Knees out");
        Backups.openBackup(a);
        Backups.createBackup(a);
        Backups.comment("Written after the backup");
        // An image with known bytes in the app's image directory lets the test check that the
        // rollback puts it back unchanged.
        File image = new File(ImageBusiness.getImageDirectory(), "img_1.jpg");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // After this call the app's backup requests fail, so both the create and the restore below
        // take their error paths.
        Backups.endServerSession();

        a.findViewById(R.id.backup_button_create).performClick();
        // A failed create shows its error title in a ConfirmDialog.
        assertTrue(Backups.waitForDialog(a.getString(R.string.api_error_dialog_startbackup_title)) instanceof ConfirmDialog);

        a.findViewById(R.id.backup_button_restore).performClick();
        // A failed restore shows a BackupErrorDialog; the comments are unchanged while it is open.
        AppLauncher.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BackupErrorDialog);
        List<String> kept = Arrays.asList("Knees out", "Written after the backup");
        assertEquals(kept, Backups.comments());

        // its OK rolls the images and the database copy back and restarts the app
        AppLauncher.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.dialog_button_ok));
        // After OK the image file reappears and a new activity is started, which is the app's
        // restart.
        AppLauncher.waitFor(() -> image.exists());
        AppLauncher.waitFor(() -> shadowOf(a).getNextStartedActivity() != null);
        assertEquals(kept, Backups.comments());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(image.toPath()));
        // The failed create left the server with the single earlier backup.
        assertEquals(1, Backups.serverBackups().size());
    }
}
