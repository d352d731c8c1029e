/*
 * Overwrite confirmation with a close icon and one button that posts the given event and closes
 * the dialog.
 */
package com.gardaria.android.dialog;

import android.content.Context;

import com.gardaria.android.R;
import com.gardaria.android.f.event.BaseEvent;
import com.gardaria.android.util.TranslationUtil;

public class OverwritePlanDialog extends AbstractDialog {

  public OverwritePlanDialog(Context context, BaseEvent event) {
    super(context);
    // Gives the root view a description so that UI tests can find this dialog.
    contentView.setContentDescription("ui_test__dialog_overwrite");

    setIconResource(R.drawable.icon_edit_popup);
    addTitle(TranslationUtil
        .getString(R.string.dialog_title_overwrite_plan));
    addText(TranslationUtil
        .getString(R.string.dialog_description_overwrite_plan));
    showCloseButton();
    addButton(event, TranslationUtil
        .getString(R.string.dialog_button_overwrite_plan), false,
        true);
  }
}
