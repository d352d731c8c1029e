/*
 * Converts three stored keyboard flags into input settings and then removes the old flags. For
 * repetition, weight and duration inputs, it stores NUMPAD or SWIPEPAD through AppSettingBusiness.
 * A SQLException from the tracking setting query ends the migration before any keyboard setting is
 * stored, leaving the old keys in place, and is logged.
 */
package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseHelper;
import com.gardaria.android.core.model.TrackingSetting;
import com.gardaria.android.settings.model.AppSettingBusiness;
import com.gardaria.android.settings.model.AppSettingEnum;
import com.gardaria.android.settings.model.AppSettingOptionEnum;
import com.gardaria.android.settings2.SettingsPrefs;

import java.sql.SQLException;
import java.util.List;

/**
 * Migration to convert from old keyboard settings in {@link SettingsPrefs} to {@link AppSettingBusiness}.
 * Also removes the old keyboard settings.
 */
public class Migration26 implements IMigration {

    @Override
    public void migrate(SQLiteDatabase sqLiteDatabase, DatabaseHelper databaseHelper) {

        try {
            AppSettingBusiness settings = new AppSettingBusiness();
            Dao<TrackingSetting, ?> trackingSettingDao = databaseHelper.getDao(TrackingSetting.class);

            List<TrackingSetting> savedTrackingSetting = trackingSettingDao.queryForAll();

            boolean trackingActive = true;
            if (savedTrackingSetting.size() > 0) {
                // get saved tracking setting
                TrackingSetting trackingSetting = savedTrackingSetting.get(0);
                trackingActive = trackingSetting.isTrackingActive();
            }

            // store repetition keyboard type, defaults to SWIPEPAD
            if (SettingsPrefs.hasKey("key_last_keyboard_repetition_swipe") &&
                    (!SettingsPrefs.hasKey("key_last_keyboard_repetition_swipe") ||
                    !SettingsPrefs.getBoolean("key_last_keyboard_repetition_swipe"))) {
                // NUMPAD is chosen only when the key exists and holds false; the second hasKey
                // test is already satisfied by the first, so a missing key or a stored true both
                // lead to SWIPEPAD.
                settings.storeSetting(AppSettingEnum.InputRepetition, AppSettingOptionEnum.NUMPAD);
            } else {
                settings.storeSetting(AppSettingEnum.InputRepetition, AppSettingOptionEnum.SWIPEPAD);
            }

            // store weight keyboard type, defaults to SWIPEPAD
            if (SettingsPrefs.hasKey("key_last_keyboard_weight_swipe") &&
                    (!SettingsPrefs.hasKey("key_last_keyboard_weight_swipe") ||
                    !SettingsPrefs.getBoolean("key_last_keyboard_weight_swipe"))) {
                // The same rule as for repetitions applies: a key that is present and false gives
                // NUMPAD, and anything else gives SWIPEPAD.
                settings.storeSetting(AppSettingEnum.InputWeight, AppSettingOptionEnum.NUMPAD);
            } else {
                settings.storeSetting(AppSettingEnum.InputWeight, AppSettingOptionEnum.SWIPEPAD);
            }

            // store duration keyboard type, defaults to SWIPEPAD
            if (SettingsPrefs.hasKey("key_last_keyboard_duration_swipe") &&
                    (!SettingsPrefs.hasKey("key_last_keyboard_duration_swipe") ||
                    !SettingsPrefs.getBoolean("key_last_keyboard_duration_swipe"))) {
                // Duration follows the same rule, so a stored false is the only case that selects
                // NUMPAD.
                settings.storeSetting(AppSettingEnum.InputDuration, AppSettingOptionEnum.NUMPAD);
            } else {
                settings.storeSetting(AppSettingEnum.InputDuration, AppSettingOptionEnum.SWIPEPAD);
            }

            // The old keys are removed only after all three settings have been stored, so the
            // values are read before they disappear.
            SettingsPrefs.remove("key_last_keyboard_repetition_swipe");
            SettingsPrefs.remove("key_last_keyboard_weight_swipe");
            SettingsPrefs.remove("key_last_keyboard_duration_swipe");

        } catch (SQLException e) {
            TrackingLogger.logUntagged(Migration26.class.getSimpleName() + " app setting migration" + e.toString());
        }
    }
}
