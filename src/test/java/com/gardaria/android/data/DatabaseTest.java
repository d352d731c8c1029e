/*
 * Tests the database's lifecycle by imitating app process ends and starts within one Robolectric
 * run. stopApp closes the helper, empties the object cache and clears DatabaseManager's static
 * instance; startApp runs the application's onCreate, which sets the database up again. The
 * upgrade tests first create a current database, then change the file with plain SQLite and set an
 * older user version, so the next start runs the migrations from that version.
 */
package com.gardaria.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.gardaria.android.analysis.body.model.BodyAnalysisBusiness;
import com.gardaria.android.analysis.body.model.BodyAnalysisDataPoint;
import com.gardaria.android.analysis.model.AnalysisType;
import com.gardaria.android.core.db.DatabaseHelper;
import com.gardaria.android.core.db.DatabaseManager;
import com.gardaria.android.core.model.dao.ExerciseRepository;
import com.gardaria.android.core.model.dao.ExerciseSetBusiness;
import com.gardaria.android.core.model.dao.ImageBusiness;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's database at a start of the app: created from nothing with the stored catalogue, or
 * upgraded from an older version by the numbered migrations.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void firstStartCreatesDatabaseWithCatalogue() throws Exception {
        startWithNewDatabase();

        ExerciseRepository catalogue = new ExerciseRepository();
        // Seven exercises come from the asset, and exercise 101's title is read from it.
        assertEquals(7, catalogue.getAllExercises().size());
        assertEquals("Bench press", catalogue.getExerciseById(101).getTitle());
        assertNull(catalogue.getExerciseById(108)); // status "deleted" in the asset
    }

    @Test
    public void olderDatabaseIsUpgradedWithItsData() throws Exception {
        startWithNewDatabase();
        // Stopped before the file is opened, so the app's helper holds no connection while the
        // file is rewritten.
        stopApp();
        // Turn the file back into one of version 11: no body data point table yet, an old weight
        // point table, sets stored before the input limits.
        SQLiteDatabase old = SQLiteDatabase.openDatabase(databaseFile(), null, SQLiteDatabase.OPEN_READWRITE);
        old.execSQL("DROP TABLE bodyanalysisdatapoint");
        old.execSQL("INSERT INTO analysisbodyweightpoint (editDate, weight) VALUES (1500000000000, 82.5), (1500000001000, 0)");
        old.execSQL("INSERT INTO exercise_set (id, weight, repetitions) VALUES (1, 1200.5, 150), (2, 80, 12)");
        // setVersion writes SQLite's user_version, which SQLiteOpenHelper compares with the app's
        // version on the next open to run the upgrade from 11.
        old.setVersion(11);
        old.close();

        startApp();

        List<BodyAnalysisDataPoint> weights = new BodyAnalysisBusiness().getAllDocumentedDataPoints(AnalysisType.BODYWEIGHT);
        assertEquals(1, weights.size()); // Migration12 moved both, Migration14 dropped the zero one
        assertEquals(82.5f, weights.get(0).getQuantity(), 0f);
        assertEquals(1500000000000L, weights.get(0).getDate());
        ExerciseSetBusiness sets = new ExerciseSetBusiness();
        assertEquals(999.875f, sets.getById(1).getWeight(), 0f); // Migration22 caps
        // Repetitions of 150 are capped to 99, while set 2 with 80 and 12 stays as it was.
        assertEquals(99, sets.getById(1).getRepetitions().intValue());
        assertEquals(80f, sets.getById(2).getWeight(), 0f);
        // The version after all migrations is 32, so this assertion has to change with every new
        // migration.
        assertEquals(32, DatabaseManager.getDefaultInstance().getHelper().getReadableDatabase().getVersion());
    }

    @Test
    public void upgradeKeepsThePreviewImageThatReplacesAnOldDetailImage() throws Exception {
        startWithNewDatabase();
        stopApp();
        // a file of version 22: an exercise with an old detail image (up to 39742) and a preview
        SQLiteDatabase old = SQLiteDatabase.openDatabase(databaseFile(), null, SQLiteDatabase.OPEN_READWRITE);
        // Image 901 is the old detail image and 902 the preview, and the exercise row points to
        // both.
        old.execSQL("INSERT INTO image (id, identifierNumeric, imageName) VALUES (901, 100, 'old.jpg'), (902, 200, 'preview.jpg')");
        old.execSQL("INSERT INTO exercise (id, detailImage_id, previewImage_id) VALUES (901, 901, 902)");
        old.setVersion(22);
        old.close();

        startApp();

        ImageBusiness images = new ImageBusiness();
        assertNull(images.getById(901)); // Migration23 deletes the old detail image
        assertEquals("preview.jpg", images.getById(902).getImageName()); // the exercise shows its preview now
    }

    private static String databaseFile() {
        // The path of the app's database file in Robolectric's data directory, opened directly to
        // rewrite the file.
        return RuntimeEnvironment.getApplication().getDatabasePath(DatabaseHelper.DATABASE_NAME).getPath();
    }

    /** The app starts on a device without its database. */
    static void startWithNewDatabase() throws Exception {
        // Stopping first keeps the open helper from holding the file while it is deleted.
        stopApp();
        RuntimeEnvironment.getApplication().deleteDatabase(DatabaseHelper.DATABASE_NAME);
        startApp();
    }

    /**
     * The app's process ends: its database is closed and its DatabaseManager gone. Robolectric keeps
     * static fields from test to test, so the one made by an earlier test's start is dropped here.
     */
    static void stopApp() throws Exception {
        // The helper is closed and the cache cleared before the instance is dropped, because
        // afterwards getDefaultInstance no longer reaches them. setAccessible allows writing the
        // static field whatever its access.
        DatabaseManager.getDefaultInstance().getHelper().close();
        DatabaseManager.getDefaultInstance().getObjectCache().clearAll();
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The app's process starts: LooxApplication.onCreate opens (creates or upgrades) the database. */
    static void startApp() {
        // Calls onCreate again on the same application object, which is what opens the database
        // anew.
        RuntimeEnvironment.getApplication().onCreate();
    }
}
