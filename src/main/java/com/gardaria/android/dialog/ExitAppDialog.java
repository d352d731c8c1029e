/*
 * Builds the exit confirmation dialog. It has the out icon, a localized title and text, a visible
 * close button, and one exit button that runs the caller's exitApp action.
 */
package com.gardaria.android.dialog;

import android.content.Context;

import com.gardaria.android.R;
import com.gardaria.android.callback.Action;
import com.gardaria.android.util.TranslationUtil;

public class ExitAppDialog extends AbstractDialog {

	public ExitAppDialog(Context context, Action exitApp) {
		super(context);

		setIconResource(R.drawable.icon_out_popup);
		addTitle(TranslationUtil.getString(R.string.dialog_title_exit_app));
		addText(TranslationUtil.getString(R.string.dialog_description_exit_app));
		
		showCloseButton();
		
		addButton(exitApp, TranslationUtil.getString(R.string.dialog_button_exit_app), true, true);
	}

}
