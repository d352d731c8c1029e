/*
 * Builds a fixed error dialog for a failed backup. It has the attention icon, a localized title
 * and description, the close button hidden, and a single OK button that runs okAction.
 */
package com.gardaria.android.dialog;

import android.content.Context;

import com.gardaria.android.R;
import com.gardaria.android.callback.Action;
import com.gardaria.android.util.TranslationUtil;

public class BackupErrorDialog extends AbstractDialog {

	public BackupErrorDialog(Context context, Action okAction) {
		super(context);

		setIconResource(R.drawable.icon_attention_popup);
		addTitle(TranslationUtil.getString(R.string.dialog_title_error_backup));
		addText(TranslationUtil.getString(R.string.dialog_description_error_backup));
		hideCloseButton();
		addButton(okAction, TranslationUtil.getString(R.string.dialog_button_ok), false, true);
	}

}
