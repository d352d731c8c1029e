/*
 * Builds the body-weight card from a BodyMassIndex, whose value and date texts fill the summary. A
 * tap goes through PurchaseGate with an action and an upsell-dialog alternative. The action opens
 * MeasureFragment when a weight data point exists before today, and MeasureInputFragment
 * otherwise. A premium marker is shown when the activity reports no premium.
 */
package com.gardaria.android.analysis.body.view;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.analysis.body.model.BodyAnalysisBusiness;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.loaders.PurchaseGate;
import com.gardaria.android.dialog.PremiumUpsellDialog;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.analysis.model.AnalysisType;
import com.gardaria.android.d.a.bodymeasure.BodyMassIndex;
import com.gardaria.android.util.TranslationUtil;

public class WeightWidgetView extends BaseWidget<RelativeLayout> {

	/**
	 * Set before the summary is built, because updateSummary reads it.
	 */
	private BodyMassIndex weightData;

	public WeightWidgetView(BodyMassIndex weightData) {

		this.weightData = weightData;

		view = inflateView(R.layout.analysis_body_weight_widget, null);

		if (!AppContextHolder.getActivity().hasPremium()) {
			((RelativeLayout) view).findViewById(R.id.analysis_body_weight_widget__premium).setVisibility(View.VISIBLE);
		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PurchaseGate.performOrPurchase(() -> {
					BodyAnalysisBusiness business = new BodyAnalysisBusiness();

					// Checked at tap time, so weight data added after the card was built still
					// counts.
					if (business.hasDataPointBeforeToday(AnalysisType.BODYWEIGHT)) {
						AppContextHolder.getActivity().clearFragment(MeasureFragment.newInstance(AnalysisType.BODYWEIGHT));
					} else {
						AppContextHolder.getActivity().clearFragment(MeasureInputFragment.newInstance(AnalysisType.BODYWEIGHT));
					}

				}, () -> new PremiumUpsellDialog(AppContextHolder.getActivity(),
						TranslationUtil.getString(R.string.dialog_title_become_loox_plus_now).toUpperCase()
								.replace("LOOXPLUS", "LOOXplus"),
						TranslationUtil.getString(R.string.dialog_description_analysis_premium),
						TranslationUtil.getString(R.string.dialog_button_become_member)).show(), false);

			}
		});

		updateSummary();
	}

	private void updateSummary() {
		StringBuilder yourWeightMessage = new StringBuilder();
		StringBuilder date = new StringBuilder();

		String weightValue = weightData.getValueText();

		// If either text is null, the card falls back to a generic title and a prompt, so a value
		// without a date is never shown.
		if (weightValue == null || weightData.getDateText() == null) {
			yourWeightMessage.append(TranslationUtil.getStringMaybeUpper(R.string.weight, true));
			date.append(TranslationUtil.getString(R.string.here_you_can_measure_your_weight));
		} else {
			// Joins the translated your-weight text, the value text and the translated kg unit
			// with single spaces; the date line is built the same way from the since text and the
			// date text.
			yourWeightMessage.append(TranslationUtil.getStringMaybeUpper(R.string.your_weight_is, true));
			yourWeightMessage.append(" ");
			yourWeightMessage.append(weightData.getValueText());
			yourWeightMessage.append(" ");
			yourWeightMessage.append(TranslationUtil.getStringMaybeUpper(R.string.kg_unit, true));

			date.append(TranslationUtil.getString(R.string.since_date));
			date.append(" ");
			date.append(weightData.getDateText());
		}

		((TextView) view.findViewById(R.id.analysis_body_weight_widget__yourweightvalue)).setText(yourWeightMessage.toString());
		((TextView) view.findViewById(R.id.analysis_body_weight_widget__yourweightdate)).setText(date.toString());

	}

}
