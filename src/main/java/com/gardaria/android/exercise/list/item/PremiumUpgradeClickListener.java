/*
 * Click handler that opens the premium upsell dialog. Its title, description and button text come
 * from translated strings, and the activity is looked up from AppContextHolder at click time.
 */
package com.gardaria.android.exercise.list.item;

import android.view.View;

import com.gardaria.android.R;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.dialog.PremiumUpsellDialog;
import com.gardaria.android.util.TranslationUtil;

class PremiumUpgradeClickListener implements View.OnClickListener {
	PremiumUpgradeClickListener(final FinishedExerciseRow finishedExerciseRow) {
	}

	@Override
	public void onClick(View v) {

		final MainActivity updatedActivity = AppContextHolder.getActivity();
		// Upper-cases in the default locale, then restores a fixed mixed-case spelling of one
		// word.
		String title = TranslationUtil.getString(R.string.dialog_title_become_loox_plus).toUpperCase().replace("ACMEPRO", "ACMEpro");
		String description = TranslationUtil.getString(R.string.dialog_description_feature_is_premium);
		String buttonText = (TranslationUtil.getString(R.string.dialog_button_upgrade));

		new PremiumUpsellDialog(updatedActivity, title, description, buttonText).show();

	}
}
