/*
 * Returns the single stored user, creating and saving an empty one when none can be read, behind a
 * lazily created shared DAO instance.
 */
package com.gardaria.android.core.model.dao2;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseManager;
import com.gardaria.android.core.model.User;

import java.sql.SQLException;
import java.util.ArrayList;

public class UserDao extends BaseDao<User>{

	private static UserDao instance;

	public static synchronized UserDao getInstance() {
		if (instance == null) {
			instance = new UserDao();
		}
		return instance;
	}

	private UserDao() {
		super(User.class);
	}

    /**
     * Takes the first row of the User table; if the table is empty or the query fails, a new User
     * is persisted with CREATE_UPDATE and returned, so callers never get null.
     */
    public User getCurrentUser() {
        ArrayList<User> users = null;

        try {
            users = (ArrayList<User>)DatabaseManager.getDefaultInstance().getDao(User.class).queryForAll();
        } catch (SQLException e) {
            TrackingLogger.logMessage(Log.ERROR, UserDao.class.getSimpleName(), "Error while getCurrentUser.");
            TrackingLogger.reportException(e);
        }

        if (users != null && users.size() > 0) {
            return users.get(0);
        } else {
            final User user = new User();
            persist(Action.CREATE_UPDATE, user);
            return user;
        }
    }
}
