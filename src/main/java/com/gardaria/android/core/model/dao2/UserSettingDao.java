/*
 * Loads the user's settings once and keeps them in a static cache, so every later getUserSetting
 * call returns the same object without querying the database.
 */
package com.gardaria.android.core.model.dao2;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseManager;
import com.gardaria.android.core.model.UserSetting;

import java.sql.SQLException;
import java.util.ArrayList;

public class UserSettingDao extends BaseDao<UserSetting> {

	private static UserSettingDao instance;

	public static synchronized UserSettingDao getInstance() {
		if (instance == null) {
			instance = new UserSettingDao();
		}
		return instance;
	}

    /**
     * Static, so the cached setting is shared by all callers and outlives the DAO instance;
     * nothing shown here clears it.
     */
    private static UserSetting cachedUserSetting;

    private UserSettingDao() {
        super(UserSetting.class);
    }

    public UserSetting getUserSetting() {
        if (cachedUserSetting != null) {
            return cachedUserSetting;
        }

        ArrayList<UserSetting> userSettings = null;

        try {
            userSettings = (ArrayList<UserSetting>)DatabaseManager.getDefaultInstance().getDao(UserSetting.class).queryForAll();
        } catch (SQLException e) {
            TrackingLogger.logMessage(Log.ERROR, UserSettingDao.class.getSimpleName(), "Error while getUserSetting.");
            TrackingLogger.reportException(e);
        }

        if (userSettings != null && userSettings.size() > 0) {
            cachedUserSetting = userSettings.get(0);
        } else {
            // An empty table or failed read yields a new UserSetting that is cached but, unlike
            // the user in UserDao, not saved to the database.
            cachedUserSetting = new UserSetting();
        }

        return cachedUserSetting;
    }
}
