/*
 * No-network dialog with a "try later" button that runs the optional action and then closes.
 */
package com.gardaria.android.dialog;

import android.content.Context;

import com.gardaria.android.R;
import com.gardaria.android.callback.Action;
import com.gardaria.android.util.TranslationUtil;

public class NoNetworkDialog extends AbstractDialog {


  public NoNetworkDialog(Context context, final Action action) {
    super(context);
    setIconResource(R.drawable.icon_welan_popup);
    addTitle(TranslationUtil
        .getString(R.string.dialog_title_no_net_connection));
    addText(TranslationUtil
        .getString(R.string.dialog_description_no_net_connection));
    addButton(action, TranslationUtil
        .getString(R.string.dialog_button_try_later), false, true);

  }

  public NoNetworkDialog(Context context) {
    // With a null action, the button only closes the dialog.
    this(context, null);
  }
}
