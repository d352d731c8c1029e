/*
 * Lists the app settings that can be stored, each with its preference key, title string and
 * tracking action string. AppSettingBusiness uses the key for storage, and AppSettingItem shows
 * the title and builds UI test ids from the constant name.
 */
package com.gardaria.android.settings.model;

import com.gardaria.android.R;

public enum AppSettingEnum
{
	Analytics("setting_analytics", R.string.settings_other_app_tracking, R.string.tracking_setting_type_app_tracking),
	CrashReporting("setting_crash_reporting", R.string.settings_other_crash_reporting, R.string.tracking_setting_type_crash_reporting),
	ExerciseTimer("setting_exercise_timer", R.string.settings_docu_exercisetimer, R.string.tracking_setting_type_exercisetimer),
	BreakTimer("setting_break_timer", R.string.settings_docu_breaktimer, R.string.tracking_setting_type_breaktimer),
	InputRepetition("setting_input_repetition", R.string.settings_docu_input_repetition, R.string.tracking_setting_type_inputrepetition),
	InputWeight("setting_input_weight", R.string.settings_docu_input_weight, R.string.tracking_setting_type_inputweight),
	InputDuration("setting_input_duration", R.string.settings_docu_input_duration, R.string.tracking_setting_type_inputduration);

	/**
	 * Key under which AppSettingBusiness stores the option's numeric value; changing it stores
	 * under a different key, so values saved under the old one are no longer read.
	 */
	private String storedPreferenceIdentifier;
	private int titleStringIdentifier;
	private int trackingActionStringIdentifier;

	private AppSettingEnum(String storedPreferenceIdentifier, int titleStringIdentifier, int trackingActionStringIdentifier)
	{
		this.storedPreferenceIdentifier = storedPreferenceIdentifier;
		this.titleStringIdentifier = titleStringIdentifier;
		this.trackingActionStringIdentifier = trackingActionStringIdentifier;
	}

	public String getStoredPreferenceIdentifier()
	{
		return storedPreferenceIdentifier;
	}

	public int getTitleStringIdentifier()
	{
		return titleStringIdentifier;
	}

	public int getTrackingActionStringIdentifier()
	{
		return trackingActionStringIdentifier;
	}

	/**
	 * Enum constants are shared, so this change is seen by every user of that constant for the
	 * rest of the process.
	 */
	public void setTrackingActionStringIdentifier(int trackingActionStringIdentifier)
	{
		this.trackingActionStringIdentifier = trackingActionStringIdentifier;
	}
}
