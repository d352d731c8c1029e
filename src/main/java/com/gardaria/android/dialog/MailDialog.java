/*
 * Mail-icon dialog with the close button hidden. Its title, body and action button are filled in
 * afterwards through its setters.
 */
package com.gardaria.android.dialog;

import android.content.Context;

import com.gardaria.android.R;
import com.gardaria.android.callback.Action;
import com.gardaria.android.util.TranslationUtil;

public class MailDialog extends AbstractDialog {

	public MailDialog(Context context) {
		super(context);

		hideCloseButton();
		setIconResource(R.drawable.icon_mail_popup);
	}

	public void showMailAction(Action action, String actionName){
		// A null or empty label falls back to the localized next text.
		if((actionName == null) || (actionName.equals(""))) {
			actionName = TranslationUtil.getString(R.string.dialog_button_next);
		}

		addButton(action, actionName, false, true);
	}
	public void setMailTitle(String title) {
		addTitle(title);
	}

	public void setMailBody(String body) {
		addText(body);
	}
	
}
