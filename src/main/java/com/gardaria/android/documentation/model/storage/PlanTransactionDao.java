/*
 * Gives one shared access point to the stored edit plan transactions, reading them all or deleting
 * them in bulk through the default DatabaseManager. The two filtered deletes load every row, pick
 * the matches in memory and remove them with one DAO delete call. Each method catches its own
 * exceptions, logs an error and reports the exception, so callers never see a failure: a failed
 * read yields an empty list and a failed delete leaves the table unchanged.
 */
package com.gardaria.android.documentation.model.storage;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseManager;
import com.gardaria.android.core.model.dao2.BaseDao;
import com.gardaria.android.core.model.transactions.EditPlanTransaction;

import java.util.ArrayList;
import java.util.List;

public class PlanTransactionDao extends BaseDao<EditPlanTransaction> {

    private static PlanTransactionDao instance;

    private PlanTransactionDao() {
        super(EditPlanTransaction.class);
    }

    /**
     * Lazily creates the one instance; synchronized so two threads calling at once cannot each
     * build their own.
     */
    public static synchronized PlanTransactionDao getInstance() {
        if (instance == null) {
            instance = new PlanTransactionDao();
        }
        return instance;
    }

    /**
     * Deletes all transactions in the database that have a timestamp greater or equal to the given param.
     */
    public void deleteBeforeTimestamp(Long timestamp) {
        try {
            // Matches are collected first so the delete runs once for the whole set after the
            // scan.
            ArrayList<EditPlanTransaction> result = new ArrayList<>();

            Dao<EditPlanTransaction, Integer> dao = DatabaseManager.getDefaultInstance().getDao(this.entityClass);
            List<EditPlanTransaction> transactions = dao.queryForAll();

            for (EditPlanTransaction editPlanTransaction : transactions) {
                // A null argument fails on unboxing here; the catch below then ends the call
                // before anything is deleted. Example: with 1000, rows stamped 1000 and 1500 are
                // removed and a row stamped 999 stays.
                if (editPlanTransaction.getTimestamp() >= timestamp) {
                    result.add(editPlanTransaction);
                }
            }
            dao.delete(result);
        } catch (Exception e) {
            TrackingLogger.logMessage(Log.ERROR, PlanTransactionDao.class.getSimpleName(), "Error while clearing plan transactions by timestamp in datatabase.");
            TrackingLogger.reportException(e);
        }
    }

    /**
     * Deletes all plan transactions in the database.
     */
    public void deleteAll() {
        DatabaseManager manager = DatabaseManager.getDefaultInstance();
        try {
            manager.clearTable(entityClass);
        } catch (Exception e) {
            TrackingLogger.logMessage(Log.ERROR, PlanTransactionDao.class.getSimpleName(), "Error while clearing plan transactions in datatabase.");
            TrackingLogger.reportException(e);
        }
    }

    /**
     * @return The list of all plan transactions
     */
    public ArrayList<EditPlanTransaction> getAll() {
        DatabaseManager manager = DatabaseManager.getDefaultInstance();

        // Starts empty so that a failed query still returns a non-null, empty list.
        ArrayList<EditPlanTransaction> response = new ArrayList<>();
        try {
            // Copied into a new ArrayList so the declared return type holds whatever list the
            // manager returns.
            response = new ArrayList<>(manager.queryAll(entityClass, manager.getDao(entityClass)));
        } catch (Exception e) {
            TrackingLogger.logMessage(Log.ERROR, PlanTransactionDao.class.getSimpleName(), "Error while obtaining plan transactions from datatabase.");
            TrackingLogger.reportException(e);
        }
        return response;
    }


    /**
     * Deletes all transactions in the database that have the given type
     */
    public void deleteByType(EditPlanTransaction.TYPE type) {
        try {
            ArrayList<EditPlanTransaction> result = new ArrayList<>();

            Dao<EditPlanTransaction, Integer> dao = DatabaseManager.getDefaultInstance().getDao(this.entityClass);
            List<EditPlanTransaction> transactions = dao.queryForAll();

            for (EditPlanTransaction editPlanTransaction : transactions) {
                // Calls equals on the stored type, so a row whose type is null throws, and the
                // catch ends the call with no row removed.
                if (editPlanTransaction.getTransactionType().equals(type)) {
                    result.add(editPlanTransaction);
                }
            }
            dao.delete(result);
        } catch (Exception e) {
            TrackingLogger.logMessage(Log.ERROR, PlanTransactionDao.class.getSimpleName(), "Error while clearing plan transactions by type in datatabase.");
            TrackingLogger.reportException(e);
        }
    }

}
