/*
 * Delete confirmation for one or more plan transactions, with a red "yes, delete" button that runs
 * deleteAction and closes the dialog.
 */
package com.gardaria.android.dialog;

import android.content.Context;

import com.gardaria.android.R;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.transactions.EditPlanTransaction;
import com.gardaria.android.callback.Action;
import com.gardaria.android.util.TranslationUtil;

import java.util.List;

public class DeletePlanDialog extends AbstractDialog {

  public DeletePlanDialog(Context context,
      List<EditPlanTransaction> planTransactions,
      Action deleteAction) {

    super(context);
    setIconResource(R.drawable.icon_attention_popup);
    addTitle(TranslationUtil
        .getString(R.string.dialog_title_are_you_sure));
    // Exactly one transaction shows that target plan's title. Any other size shows the count
    // instead: three transactions pass "3", and an empty list passes "0".
    if (planTransactions.size() == 1) {
      TrainingPlan trainingPlan =
          planTransactions.get(0).getEagerTargetPlan();
      addText(TranslationUtil.getStringWithArg(
          R.string.dialog_description_delete_plan,
          trainingPlan.getTitle()));
    } else {
      addText(TranslationUtil.getStringWithArg(
          R.string.dialog_description_delete_plans,
          String.valueOf(planTransactions.size())));
    }
    showCloseButton();
    addButton(deleteAction, TranslationUtil
        .getString(R.string.dialog_button_yes_delete), true, true);

  }

}
