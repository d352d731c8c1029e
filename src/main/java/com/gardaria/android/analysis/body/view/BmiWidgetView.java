/*
 * Builds the BMI dashboard card and shows a premium marker when the activity reports no premium.
 * It embeds a BmiScaleView bound to the given BMI and the current user, then logs the BMI flags as
 * an analytics event. A tap goes through PurchaseGate with two actions: one opens the BMI input
 * screen for this BMI, the other shows an upsell dialog.
 */
package com.gardaria.android.analysis.body.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.gardaria.android.R;
import com.gardaria.android.analytics.AnalysisEvents;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.loaders.PurchaseGate;
import com.gardaria.android.dialog.PremiumUpsellDialog;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.d.a.bodymeasure.BodyMassIndex;
import com.gardaria.android.util.TranslationUtil;

public class BmiWidgetView extends BaseWidget<RelativeLayout> {

	private final ViewGroup container;

	public BmiWidgetView(final BodyMassIndex bmi) {

		view = inflateView(R.layout.analysis_body_bmi_widget, null);

		if (!AppContextHolder.getActivity().hasPremium()) {
			((RelativeLayout) view).findViewById(R.id.analysis_body_bmi__premium).setVisibility(View.VISIBLE);
		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog title is upper-cased, and replace then restores the mixed casing of
				// one token.
				PurchaseGate.performOrPurchase(() -> {
					BMIInputFragment fragment = BMIInputFragment.newInstance(bmi);
					AppContextHolder.getActivity().clearFragment(fragment);
				}, () -> new PremiumUpsellDialog(AppContextHolder.getActivity(),
						TranslationUtil.getString(R.string.dialog_title_become_loox_plus_now).toUpperCase()
								.replace("LOOXPLUS", "LOOXplus"),
						TranslationUtil.getString(R.string.dialog_description_analysis_premium),
						TranslationUtil.getString(R.string.dialog_button_become_member)).show(), false);
			}
		});

		container = (ViewGroup) view.findViewById(R.id.analysis_body_bmi_widget__container);

		// The scale is inflated against container and then added to it explicitly.
		BmiScaleView bmiScaleView = new BmiScaleView(container);
		bmiScaleView.bind(bmi, new UserRepository().getCurrentUser());

		container.addView(bmiScaleView.getView());

		// Logged once per construction, with the same flags value that decides whether the scale
		// is shown.
		AnalysisEvents.bodyAnalysisOverview(bmi.getFlags());
	}

}
