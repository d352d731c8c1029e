/*
 * Info dialog with the info icon, a visible close icon, and a close-labelled button that only
 * dismisses it; callers add a title and message.
 */
package com.gardaria.android.dialog;

import android.content.Context;

import com.gardaria.android.R;
import com.gardaria.android.callback.Action;
import com.gardaria.android.util.TranslationUtil;

public class InfoDialog extends AbstractDialog {

  public InfoDialog(Context context) {
    super(context);
    showCloseButton();
    // Reinstates the base class's default close behaviour: no action, then dismiss.
    setDismissAction(null, true);

    setIconResource(R.drawable.icon_info);
    addCloseButton(TranslationUtil
        .getString(R.string.dialog_button_close));
  }

  private void addCloseButton(String buttonText) {
    if (buttonText == null || buttonText.equals("")) {
      buttonText =
          TranslationUtil.getString(R.string.dialog_button_next);
    }
    addButton(Action.NOOP, buttonText, false, true);
  }

  public void showMessage(String message) {
    addText(message);
  }

  public void showTitle(String message) {
    addTitle(message);
  }

}
