/*
 * Builds an invalid-login dialog whose texts come from the context's string resources. Its single
 * button closes the dialog and then runs confirmAction.
 */
package com.gardaria.android.dialog;

import android.content.Context;

import com.gardaria.android.R;
import com.gardaria.android.callback.Action;

public final class InvalidLoginDialog extends AbstractDialog {

    public InvalidLoginDialog(final Context context,
                              final Action confirmAction) {
        super(context);

        setIconResource(R.drawable.icon_attention_popup);
        addTitle(context.getString(R.string.api_error_dialog_invalid_login_title));
        addText(context.getString(R.string.api_error_dialog_invalid_login_description));
        // dismiss is called before confirmAction, so the action always runs after this dialog has
        // been told to close.
        addButtonWithAction(() -> {
            dismiss();
            confirmAction.perform();
        }, context.getString(R.string.api_error_dialog_invalid_login_button), false, false, false);
    }
}
