package com.gardaria.android.settings.model;

/**
 * Pairs an option value with the string resource shown as the setting's description when that
 * option is selected.
 */
public class AppSettingOption
{
	private int descriptionIdentifier;
	private AppSettingOptionEnum option;

	public AppSettingOption(AppSettingOptionEnum option, int descriptionIdentifier)
	{
		this.option = option;
		this.descriptionIdentifier = descriptionIdentifier;
	}

	public int getDescriptionIdentifier()
	{
		return descriptionIdentifier;
	}

	public AppSettingOptionEnum getOption()
	{
		return option;
	}
}
