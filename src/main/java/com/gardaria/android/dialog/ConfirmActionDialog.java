/*
 * Confirmation dialog with an attention icon and a close icon. Callers add a title, a message and
 * a confirm button that runs an action and closes the dialog.
 */
package com.gardaria.android.dialog;

import android.content.Context;

import com.gardaria.android.R;
import com.gardaria.android.callback.Action;
import com.gardaria.android.util.TranslationUtil;

public class ConfirmActionDialog extends AbstractDialog {

  public ConfirmActionDialog(Context context) {
    super(context);
    showCloseButton();
    setIconResource(R.drawable.icon_attention_popup);
  }

  public void showConfirm(Action action, String buttonText) {
    // Null or empty button text falls back to the translated "next" label.
    if (buttonText == null || buttonText.equals("")) {
      buttonText =
          TranslationUtil.getString(R.string.dialog_button_next);
    }
    addButton(action, buttonText, false, true);
  }

  public void showMessage(String message) {
    addText(message);
  }

  public void showTitle(String message) {
    addTitle(message);
  }

  /**
   * Same as showConfirm, but red selects the red button style.
   */
  public void showConfirmWithFlag(Action action, String buttonText,
      boolean red) {
    if (buttonText == null || buttonText.equals("")) {
      buttonText =
          TranslationUtil.getString(R.string.dialog_button_next);
    }
    addButton(action, buttonText, red, true);

  }

}
