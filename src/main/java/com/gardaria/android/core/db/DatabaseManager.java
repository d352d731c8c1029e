/*
 * Gives the app one shared entry point to its ORMLite SQLite database. A single instance is
 * created lazily; it owns the DatabaseHelper, a map of DAOs per model class, and one LRU object
 * cache that all of those DAOs share. On first use, the constructor copies any Loox.db.backup file
 * over Loox.db, then creates and opens the helper, and getInstance registers the DAOs for the
 * model classes. The generic query, create and delete helpers take the DAO as an argument and turn
 * a failure into a logged error plus a null, zero or false return. clearAllData empties the model
 * tables and the shared cache, then calls clear on each repository.
 */
package com.gardaria.android.core.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.LruObjectCache;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.gardaria.android.LooxApplication;
import com.gardaria.android.analysis.body.model.BodyAnalysisBusiness;
import com.gardaria.android.analysis.body.model.BodyAnalysisDataPoint;
import com.gardaria.android.core.model.ApiDialogMessage;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.StoredExercise;
import com.gardaria.android.core.model.StoredImage;
import com.gardaria.android.core.model.TrackingSetting;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.UserSetting;
import com.gardaria.android.core.model.dao.ExpertBusiness;
import com.gardaria.android.core.model.dao.ImageBusiness;
import com.gardaria.android.core.model.dao.TrackingSettingRepository;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.core.model.dao.UserSettingRepository;
import com.gardaria.android.core.model.transactions.EditPlanTransaction;
import com.gardaria.android.documentation.model.UserComment;
import com.gardaria.android.documentation.model.dao.UserCommentBusiness;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.exception.ValidationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class DatabaseManager {

    private static final String TAG = "d";

    /**
     * Holds the one app-wide instance, which getInstance creates under its class lock.
     */
    @SuppressLint("StaticFieldLeak")
    private static DatabaseManager instance;
    /**
     * Set to true only after the constructor and registerDaos have both finished. isInitialized
     * reads it without taking the lock.
     */
    private static boolean initialized;
    public Context context;

    /**
     * Static, so every DAO attached in getDao shares this cache of up to 10,000 objects.
     * clearAllData empties it along with the tables.
     */
    private static LruObjectCache objectCache = new LruObjectCache(10_000);

    private DatabaseHelper helper;

    /**
     * Keyed by each DAO's data class, so getDao returns the same DAO instance on later calls for
     * that class.
     */
    private Map<Class, Dao> daos = new HashMap<>();

    /**
     * The backup is copied over Loox.db before the helper is created and opened, so any restored
     * file is in place by the time the database is first opened.
     */
    private DatabaseManager(Context context) {
        this.context = context;
        restoreBackupDatabase();
        initHelper(context);
    }

    /**
     * The context argument matters only on the first call. Later calls return the existing
     * instance and ignore it.
     */
    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
            instance.registerDaos();
            initialized = true;
        }

        return instance;
    }

    /**
     * Uses the application context, so callers without their own Context can still reach the
     * database.
     */
    public static DatabaseManager getDefaultInstance() {
        return getInstance(LooxApplication.getContext());
    }

    /**
     * Registers all daos up front.
     */
    private void registerDaos() {
        // Each getDao call creates a DAO and attaches the shared cache. The first SQLException
        // stops the remaining registrations and is rethrown as a ValidationException.
        try {
            getDao(TrainingPlan.class);
            getDao(TrainingDay.class);
            getDao(TrainingContainer.class);
            getDao(ExerciseContainer.class);
            getDao(Exercise.class);
            getDao(ExerciseSet.class);
            getDao(Image.class);
            getDao(Expert.class);
            getDao(UserSetting.class);
            getDao(TrackingSetting.class);
            getDao(ApiDialogMessage.class);
            getDao(UserComment.class);
            getDao(BodyAnalysisDataPoint.class);
            getDao(User.class);
            getDao(EditPlanTransaction.class);
            getDao(StoredImage.class);
            getDao(StoredExercise.class);

        } catch (SQLException e) {
            throw new ValidationException("One or multiple Dao's could not be inited in " +
                    DatabaseManager.class.getSimpleName());
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * If a 'Loox.db.backup' file exists in the 'databases' directory, it replaces the main DB file
     * and is deleted afterwards.
     */
    private void restoreBackupDatabase() {
        // The path is built from the application context's data directory, not from the context
        // passed to the constructor. For example, it resolves to <dataDir>/databases/Loox.db and
        // <dataDir>/databases/Loox.db.backup.
        final File dbDirectory = new File(LooxApplication
                .getContext().getApplicationInfo().dataDir + "/databases/");
        final File dbFile = new File(dbDirectory.getAbsolutePath() + "/Loox.db");
        final File dbBackupFile = new File(dbDirectory.getAbsolutePath() + "/Loox.db.backup");
        if (dbBackupFile.exists()) {
            try {
                dbFile.delete();
                dbFile.createNewFile();
                try (final InputStream dbBackupInputStream = new FileInputStream(dbBackupFile);
                     final OutputStream dbOutputStream = new FileOutputStream(dbFile)
                ) {
                    byte[] b = new byte[1024];
                    int length;
                    // Copies 1024 bytes at a time until read returns -1 at end of file.
                    while ((length = dbBackupInputStream.read(b)) > 0) {
                        dbOutputStream.write(b, 0, length);
                    }
                    dbBackupInputStream.close();
                    dbOutputStream.close();
                    // The backup is removed only after the whole copy has succeeded. If an
                    // IOException is thrown earlier, the file stays and the restore is tried again
                    // on the next start.
                    dbBackupFile.delete();
                }

            } catch (IOException e) {
                TrackingLogger.reportException(e);
            }
        }
    }

    public LruObjectCache getObjectCache() {
        return objectCache;
    }

    /**
     * If the helper has been closed, a new DatabaseHelper is built with the stored context before
     * it is returned.
     */
    public DatabaseHelper getHelper() {
        if (!helper.isOpen()) {

            TrackingLogger.logMessage(Log.INFO, TAG, "open helper in dbm");
            initHelper(context);
        }
        return helper;
    }

    /**
     * Only the thirteen tables listed here are emptied, in order from sets up through plans. The
     * shared object cache is cleared next, so the DAOs stop returning cached rows.
     */
    public void clearAllData() {
        clearTable(ExerciseSet.class);
        clearTable(Exercise.class);
        clearTable(ExerciseContainer.class);
        clearTable(TrainingContainer.class);
        clearTable(TrainingDay.class);
        clearTable(TrainingPlan.class);
        clearTable(Expert.class);
        clearTable(Image.class);
        clearTable(User.class);
        clearTable(BodyAnalysisDataPoint.class);
        clearTable(UserComment.class);
        clearTable(UserSetting.class);
        clearTable(TrackingSetting.class);
        objectCache.clearAll();

        // Database rows are gone at this point; these calls clear each repository's own state.
        new TrainingPlanRepository().clearAll(true);
        new ExpertBusiness().clear();
        new ImageBusiness().clear();
        new UserRepository().clear();
        new BodyAnalysisBusiness().clearCache();
        new UserCommentBusiness().clear();
        new UserSettingRepository().clear();
        new TrackingSettingRepository().clear();
    }

    /**
     * Replaces the current helper. With a non-null context, getWritableDatabase opens the database
     * right away; with null, the helper is only constructed.
     */
    public void initHelper(Context context) {
        helper = new DatabaseHelper(context);
        if (context != null) {
            helper.getWritableDatabase();
        }
    }

    /**
     * Returns null, not an empty list, after any exception, so callers must check for null.
     */
    public <T> List<T> queryForEq(String fieldName, Object value, Dao<T, Integer> dao) {
        try {
            return dao.queryForEq(fieldName, value);
        } catch(SQLException exception) {
            TrackingLogger.logException(exception);
        } catch(Exception exception) {
            TrackingLogger.logException(exception);
        }

        return null;
    }

    /**
     * Returns 0 after a SQLException, which looks the same as a call that deleted nothing.
     */
    public <T> int deleteItem(Class<T> type, T item, Dao<T, Integer> dao) {
        int deletedAmount = 0;
        try {
            deletedAmount = dao.delete(item);
        } catch(SQLException exception) {
            TrackingLogger.logException(exception);
        }

        return deletedAmount;
    }

    /**
     * Returns null after a SQLException.
     */
    public <T> List<T> queryAll(Class<T> type, Dao<T, Integer> dao) {
        List<T> items = null;
        try {
            items = dao.queryForAll();
        } catch(SQLException exception) {
            TrackingLogger.logException(exception);
        }
        return items;
    }

    public <T> boolean deleteAll(Class<T> type, final ArrayList<T> items, Dao<T, Integer> dao) {
        try {
            dao.delete(items);
            return true;
        } catch(Exception exception) {
            TrackingLogger.logException(exception);
            return false;
        }
    }

    /**
     * Returns null after a SQLException; otherwise ORMLite's status tells whether the row was
     * created or updated.
     */
    public <T> Dao.CreateOrUpdateStatus createOrUpdate(Class<T> type, final T item, Dao<T, Integer> dao) {

        Dao.CreateOrUpdateStatus status = null;
        try {
            status = dao.createOrUpdate(item);
        } catch(SQLException exception) {
            TrackingLogger.logException(exception);
        }

        return status;
    }

    /**
     * Looks the DAO up by the requested type and stores it under dao.getDataClass(). It needs
     * helper to be set, which the constructor ensures before registerDaos runs.
     */
    public <T> Dao<T, Integer> getDao(Class<T> type) throws SQLException {
        Dao dao = daos.get(type);
        if (dao == null) {
            dao = helper.getDao(type);
            dao.setObjectCache(objectCache);
            daos.put(dao.getDataClass(), dao);
        }
        return dao;
    }

    public <T> boolean createAll(Class<T> type, final ArrayList<T> items, final Dao<T, Integer> dao) {
        try {
            // All creates run inside ORMLite's callBatchTasks. The first failing create ends the
            // loop and makes the method return false.
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    for (int i = 0; i < items.size(); i++) {
                        dao.create(items.get(i));
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            TrackingLogger.logException(e);
            return false;
        }
        return true;
    }

    public <T> void clearTable(Class<T> type) {
        try {
            // Deletes every row but keeps the table and its schema.
            TableUtils.clearTable(helper.getConnectionSource(), type);
        } catch (SQLException e) {
            TrackingLogger.logException(e);
        }
    }

    /**
     * Unlike getHelper, this does not reopen a closed helper.
     */
    public ConnectionSource getConnectionSource() {
        return helper.getConnectionSource();
    }

}
