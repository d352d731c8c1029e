/*
 * Provides the single TrackingSetting the app uses. It is read from the database once and kept in
 * a static field for all later calls.
 */
package com.gardaria.android.core.model.dao2;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseManager;
import com.gardaria.android.core.model.TrackingSetting;

import java.util.ArrayList;

public class TrackingSettingDao extends BaseDao<TrackingSetting> {

    private static TrackingSettingDao instance;

    /**
     * Static, so it lives as long as the class. Nothing here resets it, so getSettings does not
     * see later database changes to the setting.
     */
    private static TrackingSetting cachedSetting;

    private TrackingSettingDao() {
        super(TrackingSetting.class);
    }

    public synchronized static TrackingSettingDao getInstance() {
        if (instance == null) {
            instance = new TrackingSettingDao();
        }
        return instance;
    }

    public TrackingSetting getSettings() {
        if (cachedSetting != null) {
            return cachedSetting;
        }

        ArrayList<TrackingSetting> settings = null;
        try {
            settings = (ArrayList<TrackingSetting>) DatabaseManager.getDefaultInstance().getDao(entityClass).queryForAll();
        }
        catch (Exception exception) {
            TrackingLogger.logMessage(Log.ERROR, TrackingSettingDao.class.getSimpleName(), "Error while getting tracking settings from database.");
            TrackingLogger.reportException(exception);
        }
        // When several rows exist, only the first is used. With no rows or a failed query, a new
        // TrackingSetting is created and cached, but it is not written to the database.
        if (settings != null && settings.size() > 0) {
            cachedSetting = settings.get(0);
        }
        else {
            cachedSetting = new TrackingSetting();
        }
        return cachedSetting;
    }
}
