/*
 * Dialog with a visible close icon whose close and cancel both run the given action and then
 * dismiss. Outside touches do not cancel it, and callers add the title and message.
 */
package com.gardaria.android.dialog;

import android.content.Context;

import com.gardaria.android.callback.Action;

public class ActionDialog extends AbstractDialog {

  public ActionDialog(Context context, final Action action) {
    super(context);
    showCloseButton();
    setCanceledOnTouchOutside(false);
    setDismissAction(action, true);
  }

  public void showMessage(String message) {
    addText(message);
  }

  public void showTitle(String message) {
    addTitle(message);
  }
}
