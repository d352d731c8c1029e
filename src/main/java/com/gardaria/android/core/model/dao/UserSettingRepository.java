/*
 * Wraps UserSettingDao to read the single current user setting and to persist it again through the
 * inherited save.
 */
package com.gardaria.android.core.model.dao;

import com.gardaria.android.core.model.UserSetting;
import com.gardaria.android.core.model.dao2.UserSettingDao;

public class UserSettingRepository extends BaseDao<UserSetting> {

    public UserSettingRepository() {
        super(UserSettingDao.getInstance());
    }

    public void saveCurrentSetting() {
        UserSetting setting = getCurrentSetting();
        save(setting);

    }

    public UserSetting getCurrentSetting() {
        return ((UserSettingDao) dao).getUserSetting();
    }

}
