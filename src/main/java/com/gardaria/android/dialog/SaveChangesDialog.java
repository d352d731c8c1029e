/*
 * Builds a save-changes prompt with the attention icon, a localized title and text, a visible
 * close button, and save and discard buttons. Discard is the only button added with its first flag
 * set to true.
 */
package com.gardaria.android.dialog;

import android.content.Context;

import com.gardaria.android.R;
import com.gardaria.android.callback.Action;
import com.gardaria.android.util.TranslationUtil;

public class SaveChangesDialog extends AbstractDialog {

	public SaveChangesDialog(Context context, Action saveAction, Action discardAction) {
		super(context);

		setIconResource(R.drawable.icon_attention_popup);
		addTitle(TranslationUtil.getString(R.string.dialog_title_save_changes));
		addText(TranslationUtil.getString(R.string.dialog_description_save_changes));
		
		showCloseButton();
		
		addButton(saveAction, TranslationUtil.getString(R.string.dialog_button_save), false, true);
		addButton(discardAction, TranslationUtil.getString(R.string.dialog_button_discard), true, true);		
	}

}
