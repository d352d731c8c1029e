/*
 * Builds one measure-list row from a MeasureItem: the label is always shown, and the date and
 * value only when the item has data.
 */
package com.gardaria.android.analysis.body.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.d.a.bodymeasure.MeasureItem;
import com.gardaria.android.util.DateUtil;

public class MeasureListRowView extends BaseWidget<RelativeLayout> {

	public MeasureListRowView(MeasureItem item) {
		view = inflateView(R.layout.body_analysis_measure_list_row, null);

		((TextView) view.findViewById(R.id.body_analysis_measure_list__body_part)).setText(item.getLabel());

		if (item.hasData()) {
			((TextView) view.findViewById(R.id.body_analysis_measure_list__date)).setText(
					DateUtil.formatDateWithWeekday(item.getDate().getMillis(), false));
			((TextView) view.findViewById(R.id.body_analysis_measure_list__value)).setText(item.getValue().toString());
		} else {
			// INVISIBLE rather than GONE keeps the space of the empty columns, so rows without
			// data stay aligned with filled rows.
			view.findViewById(R.id.body_analysis_measure_list__date).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.body_analysis_measure_list__value).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.body_analysis_measure_list__unit).setVisibility(View.INVISIBLE);
		}

		// Full width with weight 1, so rows in a LinearLayout parent share leftover space equally
		// along its orientation.
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

}
