/*
 * Wraps the tracking-setting DAO: getTrackingSetting reads the settings object from it, and
 * saveTrackingSetting writes that same object back through the inherited save.
 */
package com.gardaria.android.core.model.dao;

import com.gardaria.android.core.model.TrackingSetting;
import com.gardaria.android.core.model.dao2.TrackingSettingDao;

public class TrackingSettingRepository extends BaseDao<TrackingSetting> {

    public TrackingSettingRepository() {
        super(TrackingSettingDao.getInstance());
    }

    public void saveTrackingSetting() {
        save(getTrackingSetting());
    }

    public TrackingSetting getTrackingSetting() {
        return ((TrackingSettingDao) dao).getSettings();
    }
}
