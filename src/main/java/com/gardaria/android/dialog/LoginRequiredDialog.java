/*
 * Builds a login-required notice with the attention icon, a localized title and text, and one
 * button that runs gotoLoginAction. The close button is left as the base dialog sets it.
 */
package com.gardaria.android.dialog;

import android.content.Context;

import com.gardaria.android.R;
import com.gardaria.android.callback.Action;
import com.gardaria.android.util.TranslationUtil;

public class LoginRequiredDialog extends AbstractDialog {

	public LoginRequiredDialog(Context context, Action gotoLoginAction) {
		super(context);

		setIconResource(R.drawable.icon_attention_popup);
		addTitle(TranslationUtil.getString(R.string.dialog_title_login_required));
		addText(TranslationUtil.getString(R.string.dialog_description_login_required));

		addButton(gotoLoginAction, TranslationUtil.getString(R.string.dialog_button_goto_login), false, true);
		
	}

}
