/*
 * Reads and writes one app setting as an integer in SettingsPrefs, keyed by the setting's
 * preference identifier.
 */
package com.gardaria.android.settings.model;

import com.gardaria.android.settings2.SettingsPrefs;

public class AppSettingBusiness
{
	public AppSettingOptionEnum getSetting(AppSettingEnum appSettingEnum, AppSettingOptionEnum defaultOption)
	{
		int storedNumericValue = SettingsPrefs.getInt(appSettingEnum.getStoredPreferenceIdentifier());
		// The stored integer is used as an index into values(), which matches numericValue because
		// each constant's value equals its position; a stored 0 is NOT_SET and yields
		// defaultOption.
		AppSettingOptionEnum storedOption = AppSettingOptionEnum.values()[storedNumericValue];
		return (!storedOption.equals(AppSettingOptionEnum.NOT_SET)) ? storedOption : defaultOption;
	}

	public void storeSetting(AppSettingEnum appSettingEnum, AppSettingOptionEnum selectedOption)
	{
		SettingsPrefs.setInt(appSettingEnum.getStoredPreferenceIdentifier(), selectedOption.getNumericValue());
	}
}
