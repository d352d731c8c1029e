/*
 * Renders one app setting as a titled list of radio-style option rows with a description line, and
 * saves the choice as soon as a row is tapped. The constructor inflates one row per option, tags
 * each radio button with its option enum, reads the stored value through AppSettingBusiness and
 * marks it selected; selectOption keeps the buttons and the description in step with the chosen
 * option. getSelectedOption compares the current choice with the value read at construction.
 */
package com.gardaria.android.settings.element;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.callback.Action;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.settings.model.AppSettingBusiness;
import com.gardaria.android.settings.model.AppSettingEnum;
import com.gardaria.android.settings.model.AppSettingOption;
import com.gardaria.android.settings.model.AppSettingOptionEnum;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;
import java.util.List;

public final class AppSettingItem extends BaseWidget<LinearLayout>
{
	private final AppSettingEnum setting;
	private final AppSettingBusiness business;
	private final List<View> optionViews;
	private final TextView descriptionView;
	/**
	 * Read once in the constructor and never updated, so it stays the baseline even after taps
	 * store a new value.
	 */
	private final AppSettingOptionEnum storedOption;
	private AppSettingOptionEnum selectedOption;

	public AppSettingItem(AppSettingEnum s, List<AppSettingOption> options, ViewGroup container)
	{
		this(s, options, container, null);
	}

	public AppSettingEnum getSetting()
	{
		return setting;
	}

	/**
	 * Returns the chosen option only if it differs from the value stored at construction,
	 * otherwise null; if no row was ever selected, selectedOption is null and so is the result.
	 */
	public AppSettingOptionEnum getSelectedOption()
	{
		if (!storedOption.equals(selectedOption))
		{
			return selectedOption;
		}
		return null;
	}

	public AppSettingItem(final AppSettingEnum s, List<AppSettingOption> options, ViewGroup container, final Action callback)
	{
		this.setting = s;
		this.business = new AppSettingBusiness();

		LinearLayout linearLayout = inflateView(R.layout.setting_element, container);
		view = linearLayout;

		TextView title = (TextView) linearLayout.findViewById(R.id.settings_element__title);
		title.setText(TranslationUtil.getStringMaybeUpper(s.getTitleStringIdentifier(), true));

		optionViews = new ArrayList<View>();

		ViewGroup optionsContainer = (ViewGroup) view.findViewById(R.id.settings_element__options_container);
		for (int i = 0; i < options.size(); i++)
		{
			final AppSettingOption option = options.get(i);
			LinearLayout optionRow = inflateViewAs(R.layout.setting_element_option_row, optionsContainer, LinearLayout.class);

			TextView optionName = (TextView) optionRow.findViewById(R.id.setting_element_option_row__optionname);
			optionName.setText(TranslationUtil.getString(option.getOption().getStringIdentifier()));

			View radiobutton = optionRow.findViewById(R.id.setting_element_option_row__radiobutton);
			radiobutton.setTag(option.getOption());
			optionViews.add(radiobutton);

			// Content description for UI tests
			optionRow.setContentDescription("ui_test_"+s.name()+"_row_"+option.getOption().name());
			radiobutton.setContentDescription("ui_test_"+s.name()+"_button_"+option.getOption().name());

			// Set on-click listener
			optionRow.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The UI is updated and the value persisted before the optional callback runs,
					// so a callback sees the new stored value.
					selectOption(option);
					business.storeSetting(s, option.getOption());

					if (callback != null)
					{
						callback.perform();
					}
				}
			});

			// Add view
			optionsContainer.addView(optionRow);
		}

		// Must be assigned before the selectOption calls below, since selectOption writes the
		// description text into it.
		descriptionView = (TextView) view.findViewById(R.id.settings_element__description);

		// Content description for UI tests
		descriptionView.setContentDescription("ui_test_" + s.name() + "_description");

		// Get target stored option
		storedOption = business.getSetting(s, options.get(0).getOption());
		for (AppSettingOption o : options)
		{
			if (storedOption.equals(o.getOption()))
			{
				// Select stored option
				selectOption(o);
			}
		}
	}

	private void selectOption(AppSettingOption selectedOption)
	{
		this.selectedOption = selectedOption.getOption();

		for (View radiobutton : optionViews)
		{
			// Radio buttons are matched by the option enum set as their tag, so two options with
			// the same enum would both be activated.
			if (radiobutton.getTag().equals(selectedOption.getOption()))
			{
				radiobutton.setActivated(true);
				radiobutton.setSelected(true);

				descriptionView.setText(TranslationUtil.getString(selectedOption.getDescriptionIdentifier()));
			}
			else
			{
				radiobutton.setActivated(false);
				radiobutton.setSelected(false);
			}
		}
	}
}
