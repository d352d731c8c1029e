/*
 * Update prompt whose icon and closability follow the update type. Callers add a title, a message,
 * a close action and a button.
 */
package com.gardaria.android.dialog;

import android.content.Context;

import com.gardaria.android.R;
import com.gardaria.android.core.model.filter.UpdateType;
import com.gardaria.android.callback.Action;
import com.gardaria.android.util.TranslationUtil;

public class UpdateDialog extends AbstractDialog {
  public UpdateDialog(Context context) {
    super(context);
  }

  public void applyUpdateType(UpdateType updateType) {
    // Forced updates and blocks hide the close icon and make the dialog non-cancelable; soft
    // updates and info show it.
    switch (updateType) {
      case UPDATE_FORCE:
        setIconResource(R.drawable.icon_upload_popup);
        hideCloseButton();
        break;
      case BLOCK:
        setIconResource(R.drawable.icon_attention_popup);
        hideCloseButton();
        break;
      case UPDATE_SOFT:
        setIconResource(R.drawable.icon_upload_popup);
        showCloseButton();
        break;
      case INFO:
        setIconResource(R.drawable.icon_attention_popup);
        showCloseButton();
        break;
    }
  }

  public void showMessage(String message) {
    addText(message);
  }

  public void showTitle(String message) {
    addTitle(message);
  }

  /**
   * Makes both the close icon and a cancel run the action, then dismiss.
   */
  public void setCloseAction(Action action) {
    setDismissAction(action, true);
  }

  public void showButton(Action action, String buttonText) {
    if (buttonText == null || buttonText.equals("")) {
      buttonText =
          TranslationUtil.getString(R.string.dialog_button_next);
    }
    // closeDialog is false, so the button runs its action and leaves the dialog open; empty or
    // null text becomes the "next" label.
    addButton(action, buttonText, false, false);
  }



}
