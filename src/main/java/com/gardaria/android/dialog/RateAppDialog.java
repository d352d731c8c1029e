/*
 * Builds the rate-the-app prompt with three buttons, rate, later and no, each running the action
 * passed for it. Rate is added through addButton and the other two through addButtonWithAction.
 */
package com.gardaria.android.dialog;

import android.content.Context;

import com.gardaria.android.R;
import com.gardaria.android.callback.Action;
import com.gardaria.android.util.TranslationUtil;

public class RateAppDialog extends AbstractDialog {


	public RateAppDialog(Context context, Action okAction, Action laterAction, Action noAction) {
		super(context);

		setIconResource(R.drawable.icon_rate_popup);
		// The fixed content description lets view lookups, such as UI tests, find this dialog.
		contentView.setContentDescription("ui_test__dialog_rating");
		addTitle(TranslationUtil.getString(R.string.dialog_title_rate_app));
		addText(TranslationUtil.getString(R.string.dialog_description_rate_app));
		
		addButton(okAction, TranslationUtil.getString(R.string.dialog_button_rate_app_ok), false, true);
		addButtonWithAction(laterAction, TranslationUtil.getString(R.string.dialog_button_rate_app_later), false, true, true);
		addButtonWithAction(noAction, TranslationUtil.getString(R.string.dialog_button_rate_app_no), false, true, true);
	}
	
}
