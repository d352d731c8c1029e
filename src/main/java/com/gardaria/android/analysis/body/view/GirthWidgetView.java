/*
 * Builds the girth card on the weight-card layout. Its two text fields get a fixed girth title and
 * either a no-entry note or the date of the last girth data point. A tap opens the measure list
 * directly with no purchase check, while the premium marker is still shown when the activity
 * reports no premium.
 */
package com.gardaria.android.analysis.body.view;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.analysis.body.model.BodyAnalysisBusiness;
import com.gardaria.android.analysis.body.model.BodyAnalysisDataPoint;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.TranslationUtil;

public class GirthWidgetView extends BaseWidget<RelativeLayout> {

	public GirthWidgetView() {

		// Reuses the weight widget's layout, so the ids below carry weight names but hold girth
		// text.
		view = inflateView(R.layout.analysis_body_weight_widget, null);

		if (!AppContextHolder.getActivity().hasPremium()) {
			((RelativeLayout) view).findViewById(R.id.analysis_body_weight_widget__premium).setVisibility(View.VISIBLE);
		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AppContextHolder.getActivity().clearFragment(MeasureListFragment.newInstance());
			}
		});

		loadGirthSummary();
	}

	private void loadGirthSummary() {
		String valueStr = TranslationUtil.getStringMaybeUpper(R.string.body_measure_body_girth, true);
		// This default text stays when no girth data point exists.
		String dateStr = TranslationUtil.getString(R.string.body_measure_no_entry);

		BodyAnalysisBusiness business = new BodyAnalysisBusiness();
		// A new business object is created for each load; a null result means no girth is
		// recorded.
		BodyAnalysisDataPoint dataPoint = business.getLastGirthDataPoint();

		if (dataPoint != null) {
			dateStr = TranslationUtil.getStringWithArg(R.string.body_measure_entry,
					DateUtil.formatDayWithName(dataPoint.getDate()));
		}

		((TextView) view.findViewById(R.id.analysis_body_weight_widget__yourweightvalue)).setText(valueStr);
		((TextView) view.findViewById(R.id.analysis_body_weight_widget__yourweightdate)).setText(dateStr);
	}

}
