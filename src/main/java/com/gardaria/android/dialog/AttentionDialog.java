/*
 * Fixed attention dialog with an icon, a title, a description and one okay button that just closes
 * it; the close icon stays hidden.
 */
package com.gardaria.android.dialog;

import android.content.Context;

import com.gardaria.android.R;
import com.gardaria.android.callback.Action;
import com.gardaria.android.util.TranslationUtil;

public class AttentionDialog extends AbstractDialog {

  public AttentionDialog(Context context) {
    super(context);

    setIconResource(R.drawable.icon_attention_popup);

    addTitle(TranslationUtil
        .getString(R.string.dialog_title_attention));
    addText(TranslationUtil
        .getString(R.string.dialog_description_one_set_required));

    // The cast to Action picks the Action overload, since a bare null would match both addButton
    // overloads.
    addButton((Action) null,
        TranslationUtil.getString(R.string.dialog_button_okay), false,
        true);

  }
}
