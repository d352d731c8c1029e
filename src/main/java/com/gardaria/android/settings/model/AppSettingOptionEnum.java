/*
 * Defines the possible values of a setting, each with the integer that is stored, a display string
 * and a tracking label string.
 */
package com.gardaria.android.settings.model;

import com.gardaria.android.R;

public enum AppSettingOptionEnum
{
	/**
	 * Numeric values must stay equal to declaration order, since AppSettingBusiness turns a stored
	 * integer back into a constant by indexing values().
	 */
	NOT_SET(0, R.string.settings_option_not_set, R.string.settings_option_not_set),
	ON(1, R.string.settings_option_on, R.string.tracking_option_on),
	OFF(2, R.string.settings_option_off, R.string.tracking_option_off),
	ONLY_DURATION(3, R.string.settings_option_cardio, R.string.tracking_option_duration),
	NUMPAD(4, R.string.settings_option_numpad, R.string.tracking_option_numpad),
	SWIPEPAD(5, R.string.settings_option_swipe, R.string.tracking_option_swipe);

	private int numericValue;
	private int stringIdentifier;
	private int trackingLabelStringIdentifier;

	private AppSettingOptionEnum(int numericValue, int stringIdentifier, int trackingLabelStringIdentifier)
	{
		this.numericValue = numericValue;
		this.stringIdentifier = stringIdentifier;
		this.trackingLabelStringIdentifier = trackingLabelStringIdentifier;
	}

	/**
	 * Linear search by stored integer; when nothing matches, defaultValue is returned, which may
	 * be null.
	 */
	public static AppSettingOptionEnum getByNumericValue(int numericValue, AppSettingOptionEnum defaultValue)
	{
		for (AppSettingOptionEnum option : values())
		{
			if (option.getNumericValue() == numericValue)
			{
				return option;
			}
		}

		return (defaultValue == null) ? null : defaultValue;
	}

	public int getNumericValue()
	{
		return numericValue;
	}

	public int getStringIdentifier()
	{
		return stringIdentifier;
	}

	public int getTrackingLabelStringIdentifier()
	{
		return trackingLabelStringIdentifier;
	}

	/**
	 * Takes an Integer that is unboxed on assignment, so passing null throws NullPointerException.
	 */
	public void setTrackingLabelStringIdentifier(Integer trackingLabelStringIdentifier)
	{
		this.trackingLabelStringIdentifier = trackingLabelStringIdentifier;
	}
}
