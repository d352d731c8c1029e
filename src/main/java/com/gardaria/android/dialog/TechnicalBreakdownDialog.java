/*
 * Technical error dialog with a bug icon, a title, a description and a "try later" button that
 * runs the action and closes it.
 */
package com.gardaria.android.dialog;

import android.content.Context;

import com.gardaria.android.R;
import com.gardaria.android.analytics.TechnicalFaultEvents;
import com.gardaria.android.callback.Action;
import com.gardaria.android.util.TranslationUtil;

public class TechnicalBreakdownDialog extends AbstractDialog {

  public TechnicalBreakdownDialog(Context context, Action action) {
    super(context);
    setIconResource(R.drawable.icon_bug_popup);
    addTitle(TranslationUtil
        .getString(R.string.dialog_title_technical_breakdown));
    addText(TranslationUtil
        .getString(R.string.dialog_description_technical_breakdown));
    addButton(action, TranslationUtil
        .getString(R.string.dialog_button_try_later), false, true);

    // Logged when the dialog is constructed rather than when it is shown, so each instance logs
    // once even if it is never shown.
    TechnicalFaultEvents.logTechnicalFaultPopup();

  }
}
