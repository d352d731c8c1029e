/*
 * Success dialog with the correct icon, no close icon, and a button that only closes it, labelled
 * "ok" by default.
 */
package com.gardaria.android.dialog;

import android.content.Context;

import com.gardaria.android.R;
import com.gardaria.android.callback.Action;
import com.gardaria.android.util.TranslationUtil;

public class CorrectDialog extends AbstractDialog {

  public CorrectDialog(Context context) {
    super(context);
    // Repeats the state the base constructor already sets: close icon hidden and not cancelable.
    hideCloseButton();
    setIconResource(R.drawable.icon_correct_popup);
  }

  public void showWithOkButton(String buttonText) {
    if (buttonText == null || buttonText.equals("")) {
      buttonText =
          TranslationUtil.getString(R.string.dialog_button_ok);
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
