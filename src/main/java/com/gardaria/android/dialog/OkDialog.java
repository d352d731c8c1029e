/*
 * Confirmation dialog with a check icon whose constructor adds one button labelled with the
 * localized ok string. setOkButtonText passes Action.NOOP, so that button runs no action of its
 * own.
 */
package com.gardaria.android.dialog;

import android.content.Context;

import com.gardaria.android.R;
import com.gardaria.android.callback.Action;
import com.gardaria.android.util.TranslationUtil;

public class OkDialog extends AbstractDialog {	

	public OkDialog(Context context) {
		super(context);

		setIconResource(R.drawable.icon_correct_popup);
		setOkButtonText(context.getResources().getString(R.string.ok));
	}

	public void setOkButtonText(String actionName){
		// A null or empty label falls back to the localized next text.
		if((actionName == null) || (actionName.equals(""))) {
			actionName = TranslationUtil.getString(R.string.dialog_button_next);
		}

		addButton(Action.NOOP, actionName, false, true);

	}

	public void setOkTitle(String title) {
		addText(title);
	}

	public void setOkBody(String body) {
		addTitle(body);
	}

}
