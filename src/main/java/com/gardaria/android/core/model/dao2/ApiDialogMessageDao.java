/*
 * Singleton data access for ApiDialogMessage rows. It sends each operation through the shared
 * DatabaseManager rather than the inherited BaseDao helpers. The list and single-item methods
 * fetch the default manager and its ORMLite dao for the entity, then hand both to one manager
 * call. A SQLException is logged and reported instead of thrown, so callers never see a failure
 * and cannot assume a write happened.
 */
package com.gardaria.android.core.model.dao2;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseManager;
import com.gardaria.android.core.model.ApiDialogMessage;

import java.sql.SQLException;
import java.util.ArrayList;

public class ApiDialogMessageDao extends BaseDao<ApiDialogMessage> {

    /**
     * Holds the single shared instance, created lazily by getInstance.
     */
    private static ApiDialogMessageDao instance;

    private ApiDialogMessageDao() {
        super(ApiDialogMessage.class);
    }

    /**
     * Lazily creates the one instance; synchronized, so two threads calling it at once cannot each
     * build their own.
     */
    public synchronized static ApiDialogMessageDao getInstance() {
        if (instance == null) {
            instance = new ApiDialogMessageDao();
        }
        return instance;
    }

    /**
     * Deletes exactly the given entities through the manager's deleteAll; on SQLException nothing
     * is rethrown, only logged and reported.
     */
    public void clearMessages(ArrayList<ApiDialogMessage> messages) {
        DatabaseManager dbManager = DatabaseManager.getDefaultInstance();
        try {
            dbManager.deleteAll(ApiDialogMessage.class, messages, dbManager.getDao(ApiDialogMessage.class));
        }
        catch (SQLException exception) {
            TrackingLogger.logMessage(Log.ERROR, ApiDialogMessageDao.class.getSimpleName(), "Error while clearing API dialoge message entities from database.");
            TrackingLogger.reportException(exception);
        }
    }

    /**
     * Inserts the message or updates its existing row, using entityClass, which the constructor
     * set to ApiDialogMessage.class.
     */
    public void saveMessage(ApiDialogMessage message) {
        try {
            final DatabaseManager dbManager = DatabaseManager.getDefaultInstance();
            dbManager.createOrUpdate(entityClass, message, dbManager.getDao(entityClass));
        }
        catch (SQLException exception2) {
            TrackingLogger.logMessage(Log.ERROR, ApiDialogMessageDao.class.getSimpleName(), "Error while save the setting of the API dialog message.");
            TrackingLogger.reportException(exception2);
        }
    }

    /**
     * Removes every row of the table, whatever is in memory, in contrast to clearMessages, which
     * removes only the passed entities.
     */
    public void deleteAllMessages() {
        DatabaseManager.getDefaultInstance().clearTable(ApiDialogMessage.class);
    }

    /**
     * Starts from an empty list, so a failed query still returns a non-null, empty list.
     */
    public ArrayList<ApiDialogMessage> loadMessages() {
        ArrayList<ApiDialogMessage> messages = new ArrayList<>();
        DatabaseManager dbManager = DatabaseManager.getDefaultInstance();
        try {
            messages = (ArrayList<ApiDialogMessage>) dbManager.queryAll(ApiDialogMessage.class, dbManager.getDao(ApiDialogMessage.class));
        }
        catch (SQLException exception) {
            TrackingLogger.logMessage(Log.ERROR, ApiDialogMessageDao.class.getSimpleName(), "Error while getting all API Dialoge messages from database.");
            TrackingLogger.reportException(exception);
        }
        return messages;
    }

    /**
     * Deletes a single entity; on failure the message's toString text goes into the error log.
     */
    public void removeMessage(ApiDialogMessage message) {
        DatabaseManager dbManager = DatabaseManager.getDefaultInstance();
        try {
            dbManager.deleteItem(ApiDialogMessage.class, message, dbManager.getDao(ApiDialogMessage.class));
        }
        catch (SQLException exception) {
            TrackingLogger.logMessage(Log.ERROR, ApiDialogMessageDao.class.getSimpleName(), "Error while remove API dialoge message: " + message + " from database.");
            TrackingLogger.reportException(exception);
        }
    }

    /**
     * Inserts all given messages through the manager's createAll; errors are logged and reported,
     * not thrown.
     */
    public void createMessages(ArrayList<ApiDialogMessage> messages) {
        DatabaseManager dbManager = DatabaseManager.getDefaultInstance();
        try {
            dbManager.createAll(ApiDialogMessage.class, messages, dbManager.getDao(ApiDialogMessage.class));
        }
        catch (SQLException exception) {
            TrackingLogger.logMessage(Log.ERROR, ApiDialogMessageDao.class.getSimpleName(), "Error while create API dialoge messages in database.");
            TrackingLogger.reportException(exception);
        }
    }
}
