/*
 * Fills one value-list row from a DataPoint: its date with weekday, its time followed by a
 * translated clock word, its value, and its label in the unit column.
 */
package com.gardaria.android.analysis.body.view;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.gardaria.android.R;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.core.view.element.CustomFontTextView;
import com.gardaria.android.analysis.model2.DataPoint;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.TranslationUtil;

public class ValueListItemView extends BaseWidget<RelativeLayout> {

	public ValueListItemView(DataPoint datapoint, ViewGroup parent) {

		view = inflateView(R.layout.analysis_body_value_list_item, parent);

		// The same timestamp feeds both this time string and the date column.
		String timeStr = DateUtil.formatHourMinute(datapoint.getTime()) + " " + TranslationUtil.getString(R.string.clock);

		((CustomFontTextView) view.findViewById(R.id.analysis_body_value_list_item__date)).setText(DateUtil.formatDateWithWeekday(
				datapoint.getTime().getMillis(), false));
		((CustomFontTextView) view.findViewById(R.id.analysis_body_value_list_item__time)).setText(timeStr);
		((CustomFontTextView) view.findViewById(R.id.analysis_body_value_list_item__value)).setText(String.valueOf(datapoint.getValue()));
		((CustomFontTextView) view.findViewById(R.id.analysis_body_value_list_item__unit)).setText(datapoint.getLabel());

	}

}
