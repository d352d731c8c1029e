/*
 * Builds a save-workout prompt with the safe icon, the shared save-changes title, a workout
 * description and a visible close button. Its two buttons run onceAction or forAllAction.
 */
package com.gardaria.android.dialog;

import android.content.Context;

import com.gardaria.android.R;
import com.gardaria.android.callback.Action;
import com.gardaria.android.util.TranslationUtil;

public class SaveWorkoutDialog extends AbstractDialog {

	public SaveWorkoutDialog(Context context, Action onceAction, Action forAllAction) {
		super(context);
		
		// The fixed content description lets view lookups, such as UI tests, find this dialog.
		contentView.setContentDescription("ui_test__dialog_save_workout");
		
		setIconResource(R.drawable.icon_safe_popup);
		addTitle(TranslationUtil.getString(R.string.dialog_title_save_changes));
		addText(TranslationUtil.getString(R.string.dialog_description_save_workout));
		
		showCloseButton();
		
		addButton(onceAction, TranslationUtil.getString(R.string.dialog_button_once), false, true);
		addButton(forAllAction, TranslationUtil.getString(R.string.dialog_button_forall), false, true);		
	}
}
