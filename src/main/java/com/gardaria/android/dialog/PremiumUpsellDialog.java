/*
 * Premium upsell dialog. Under the title and description, the button container holds, in order, a
 * "more information" link, a buy button and a "later" link. The link opens a features gallery, the
 * buy button opens the purchase screen, and both then close the dialog; "later" only closes it.
 */
package com.gardaria.android.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gardaria.android.R;
import com.gardaria.android.features.FeaturesGalleryFragment;
import com.gardaria.android.features.model.FeaturesEntry;
import com.gardaria.android.payment.PurchaseFragment;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;

public class PremiumUpsellDialog extends AbstractDialog {

  public PremiumUpsellDialog(Context context, String title,
      String description, String buyText) {
    // Without an explicit laterText, the translated "buy premium later" string is used.
    this(context, title, description, buyText, TranslationUtil
        .getString(R.string.dialog_button_buy_premium_later));
  }

  /**
   * Builds a new gallery fragment on each call, from one title and subtitle entry plus six image
   * paths shown in the order they are added.
   */
  private Fragment buildFeaturesFragment() {
    FeaturesEntry entry =
        new FeaturesEntry(R.string.features_loox_plus_title,
            R.string.features_loox_plus_subtitle);
    entry.addImageUrl("myplan/bg_customize_workout.jpg");
    entry.addImageUrl("planarchive/bg_plan_favourite.jpg");
    entry.addImageUrl("traininganalysis/bg_tracking_exercise_performance.jpg");
    entry.addImageUrl("traininganalysis/bg_tracking_training_analysis.jpg");
    entry.addImageUrl("bodyanalysis/bg_enter_you_weight.jpg");
    entry.addImageUrl("bodyanalysis/bg_enter_you_body_data.jpg");

    return FeaturesGalleryFragment.newInstance(entry);

  }

  public PremiumUpsellDialog(Context context, String title,
      String description, String buyText, String laterText) {
    super(context);
    addTitle(title, false);
    addText(description);
    // This is the same container that addButtonWithAction fills, so the views line up in insertion
    // order.
    LinearLayout buttonContainer =
        (LinearLayout) contentView
            .findViewById(R.id.dialog__button_container);

    TextView moreInfo = new TextView(context);
    moreInfo.setText(R.string.dialog_description_more_information);
    moreInfo.setTextColor(context.getResources().getColor(
        R.color.loox_blue));
    moreInfo.setTypeface(null, Typeface.BOLD);
    moreInfo.setGravity(Gravity.CENTER);
    moreInfo.setPadding(DeviceUtil.pxToDpRounded(80), DeviceUtil.pxToDpRounded(20), DeviceUtil.pxToDpRounded(20), DeviceUtil.pxToDpRounded(80));
    // Shows the gallery fragment on the current activity, then dismisses the dialog.
    moreInfo.setOnClickListener(view -> {
      AppContextHolder.getActivity().showFragment(
          buildFeaturesFragment());
      dismiss();
    });
    buttonContainer.addView(moreInfo);

    // Resets the close behaviour to a plain dismiss with no action. The close icon itself stays
    // hidden.
    setDismissAction(null, true);
    setIconResource(R.drawable.icon_loox_plus_black);
    // The buy button opens a purchase fragment created with false, then hides and dismisses the
    // dialog.
    addButtonWithAction(
        () -> AppContextHolder.getActivity().showFragment(
            PurchaseFragment.newInstance(false)), buyText, false,
        true, false);

    TextView laterView = new TextView(context);
    laterView.setText(laterText);
    laterView.setTextColor(context.getResources().getColor(
        R.color.loox_blue));
    laterView.setTypeface(null, Typeface.BOLD);
    laterView
    .setPadding(0, DeviceUtil.pxToDpRounded(80), DeviceUtil.pxToDpRounded(80), DeviceUtil.pxToDpRounded(80));
    laterView.setGravity(Gravity.RIGHT);
    // Only dismisses; no action runs.
    laterView.setOnClickListener(view -> dismiss());
    buttonContainer.addView(laterView);
  }

}
