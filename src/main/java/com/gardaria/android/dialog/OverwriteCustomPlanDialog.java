/*
 * Offers two ways to overwrite a customised plan: overwrite it by posting event, or overwrite and
 * save a copy by posting duplicateEvent. When at least one plan is already saved and the user is
 * not premium, the second button instead opens a premium upsell dialog.
 */
package com.gardaria.android.dialog;

import android.content.Context;

import com.gardaria.android.R;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.f.event.BaseEvent;
import com.gardaria.android.util.TranslationUtil;

public class OverwriteCustomPlanDialog extends AbstractDialog {
  public OverwriteCustomPlanDialog(Context context, BaseEvent event,
      BaseEvent duplicateEvent) {
    super(context);

    setIconResource(R.drawable.icon_edit_popup);
    addTitle(TranslationUtil
        .getString(R.string.dialog_title_overwrite_plan));
    addText(TranslationUtil
        .getString(R.string.dialog_description_overwrite_custom_plan));
    showCloseButton();
    addButton(event, TranslationUtil
        .getString(R.string.dialog_button_overwrite_plan), false,
        true);
    
    TrainingPlanRepository dao = new TrainingPlanRepository();
    // True only when the repository holds no plans; a single saved plan is enough to bring the
    // upsell into play.
    boolean noPlansSaved = dao.getAllPlans().size()<1;
    boolean isLooxPlus = AppContextHolder.getActivity().isPremium();
    // saving a further plan requires LOOXplus
    if (!noPlansSaved && !isLooxPlus) {
      // The dialog closes after the click and the upsell opens as a separate dialog. Its title is
      // upper-cased, and "LOOXPLUS" in it is then rewritten as "LOOXplus".
      addButton(() -> {
        MainActivity activity =
            AppContextHolder.getActivity();
        new PremiumUpsellDialog(activity, TranslationUtil
            .getString(
                R.string.dialog_title_become_loox_plus)
            .toUpperCase()
            .replace("LOOXPLUS", "LOOXplus"),
            TranslationUtil
                .getString(R.string.dialog_description_feature_is_premium),
            TranslationUtil
                .getString(R.string.dialog_button_upgrade))
                    .show();
      }, TranslationUtil.getString(
          R.string.dialog_button_overwrite_and_save_plan), false, true);
    } else {
      addButton(duplicateEvent, TranslationUtil.getString(
          R.string.dialog_button_overwrite_and_save_plan), false, true);
    }
  }

}
