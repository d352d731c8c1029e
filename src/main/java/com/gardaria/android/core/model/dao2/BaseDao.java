/*
 * Generic base for the entity data-access singletons: each subclass passes its entity class to the
 * constructor, and each method reaches the database through the shared DatabaseManager on every
 * call. Writes go through an Action value; persist applies it to one item and persistAll to a
 * list. persistAll chooses between an ORMLite batch and a direct run depending on whether the
 * writable database is already in a transaction. SQL errors are caught, logged and reported rather
 * than thrown, so read methods fall back to empty lists or null.
 */
package com.gardaria.android.core.model.dao2;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.callback.Identifiable;
import com.gardaria.android.core.db.DatabaseManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * T must be Identifiable because persist uses getId() as the key for ORMLite's object cache.
 */
public abstract class BaseDao<T extends Identifiable> {

    /**
     * Set once by the subclass constructor. It is the key for fetching the Dao, the class in
     * object-cache entries, and the name in log messages.
     */
    protected Class<T> entityClass;

    protected BaseDao(Class<T> entityClass) {
        this.entityClass = entityClass;
    }

    /**
     * A null item is ignored. The dao is fetched on each call, so no Dao is held between calls.
     */
    public void persist(final Action action, final T item) {
        if (item == null) {return;}
        try {
            final Dao<T, Integer> dao = DatabaseManager.getDefaultInstance().getDao(entityClass);

            // A null action throws a NullPointerException at this switch, which the SQLException
            // catch below does not handle.
            switch (action) {
                case CREATE:
                    dao.create(item);
                    // After create the item carries its id. It is put into the dao's object cache
                    // only when no entry for that id exists, so an instance already cached is
                    // kept.
                    if (dao.getObjectCache().get(entityClass, item.getId()) == null) {
                        dao.getObjectCache().put(entityClass, item.getId(), item);
                    }
                    break;
                // UPDATE, DELETE and REFRESH leave the object cache as it is.
                case UPDATE:
                    dao.update(item);
                    break;
                case CREATE_UPDATE:
                    dao.createOrUpdate(item);
                    if (dao.getObjectCache().get(entityClass, item.getId()) == null) {
                        dao.getObjectCache().put(entityClass, item.getId(), item);
                    }
                    break;
                case DELETE:
                    dao.delete(item);
                    break;
                case REFRESH:
                    dao.refresh(item);
                    break;
            }
        }
        catch (SQLException exception) {
            TrackingLogger.logMessage(Log.ERROR, getClass().getSimpleName(), "Error while persist data in db: " + entityClass.getName() + " for Action " + action.name());
            TrackingLogger.reportException(exception);
        }
    }

    /**
     * Runs a table-wide delete through TableUtils on the helper's connection source instead of
     * through the Dao.
     */
    public void clearTable() {
        try {
            TableUtils.clearTable(DatabaseManager.getDefaultInstance().getHelper().getConnectionSource(), entityClass);
        }
        catch (SQLException exception) {
            TrackingLogger.logMessage(Log.ERROR, getClass().getSimpleName(), "Error while clearing table for " + entityClass.getSimpleName());
            TrackingLogger.reportException(exception);
        }
    }

    /**
     * Always returns a new, modifiable ArrayList: a copy of the query result, or an empty list
     * when the query failed or gave null.
     */
    public ArrayList<T> findAll() {
        List<T> list = null;
        try {
            list = DatabaseManager.getDefaultInstance().getDao(entityClass).queryForAll();
        }
        catch (SQLException exception) {
            TrackingLogger.logMessage(Log.ERROR, getClass().getSimpleName(), "Error while query all from db: " + entityClass.getName());
            TrackingLogger.reportException(exception);
        }

        if (list != null) {
            return new ArrayList<>(list);
        }

        return new ArrayList<>();
    }

    /**
     * A null or empty list returns before the dao is opened. Outside a transaction all items run
     * in one callBatchTasks call. The first failing item stops the loop, so later items are not
     * processed.
     */
    public void persistAll(final Action action, final ArrayList<T> items) {

        if (items == null || items.isEmpty()) {
            return;
        }

        try {
            final Dao<T, Integer> dao = DatabaseManager.getDefaultInstance().getDao(entityClass);
            // The loop repeats persist's switch for each item but without the object-cache puts
            // that persist does for CREATE and CREATE_UPDATE.
            Callable<Void> batch = new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    for (T item : items) {
                        switch (action) {
                            case CREATE:
                                dao.create(item);
                                break;
                            case UPDATE:
                                dao.update(item);
                                break;
                            case CREATE_UPDATE:
                                dao.createOrUpdate(item);
                                break;
                            case DELETE:
                                dao.delete(item);
                                break;
                            case REFRESH:
                                dao.refresh(item);
                                break;
                        }
                    }
                    return null;
                }
            };
            // Inside a running transaction the items go straight in: a batch nested in it is a
            // savepoint that ORMLite's Android connection never ends, which keeps the database
            // locked to this thread.
            if (DatabaseManager.getDefaultInstance().getHelper().getWritableDatabase().inTransaction()) {
                batch.call();
            } else {
                dao.callBatchTasks(batch);
            }
        }
        catch (SQLException exception) {
            TrackingLogger.logMessage(Log.ERROR, getClass().getSimpleName(), "Error while persist list data in db: " + entityClass.getName());
            TrackingLogger.reportException(exception);
        }
        catch (Exception exception) {
            TrackingLogger.logMessage(Log.ERROR, getClass().getSimpleName(), "Error while persist list data in db: " + entityClass.getName());
            TrackingLogger.reportException(exception);
        }
    }

    /**
     * Returns the row with that primary key, or null both when none exists and when the query
     * fails, so callers cannot tell the two apart.
     */
    public T findById(int itemID) {
        try {
            return DatabaseManager.getDefaultInstance().getDao(entityClass).queryForId(itemID);
        }
        catch (SQLException exception) {
            TrackingLogger.logMessage(Log.ERROR, getClass().getSimpleName(), "Error while get if from db: " + entityClass.getName());
            TrackingLogger.reportException(exception);
        }
        return null;
    }

    /**
     * Drops the Dao's in-memory object cache, including entries that persist put there.
     */
    public void clearCache() {
        try {
            DatabaseManager.getDefaultInstance().getDao(entityClass).clearObjectCache();
        }
        catch (SQLException exception) {
            TrackingLogger.logMessage(Log.ERROR, getClass().getSimpleName(), "Error while clearing cache: " + entityClass.getName());
            TrackingLogger.reportException(exception);
        }
    }

    /**
     * Selects the Dao operation that persist and persistAll apply to each item.
     */
    public enum Action {
        CREATE,
        UPDATE,
        CREATE_UPDATE,
        DELETE,
        REFRESH
    }
}
