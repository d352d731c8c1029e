/*
 * Attention-icon dialog without a close icon. Callers add a title and message, then a button that
 * only closes it.
 */
package com.gardaria.android.dialog;

import android.content.Context;

import com.gardaria.android.R;
import com.gardaria.android.callback.Action;
import com.gardaria.android.util.TranslationUtil;

public class ConfirmDialog extends AbstractDialog {

  public ConfirmDialog(Context context) {
    super(context);
    setIconResource(R.drawable.icon_attention_popup);
  }

  public void showDefault() {
    showWithNextButton("");
  }

  public void showMessage(String message) {
    addText(message);
  }

  public void showTitle(String message) {
    addTitle(message);
  }

  public void showWithNextButton(String buttonText) {
    if (buttonText == null || buttonText.equals("")) {
      buttonText =
          TranslationUtil.getString(R.string.dialog_button_next);
    }
    // Action.NOOP means the button does nothing beyond hiding and dismissing the dialog; empty or
    // null text becomes the "next" label.
    addButton(Action.NOOP, buttonText, false, true);
  }

}
