/*
 * Base view for one horizontal slider row: it inflates the row layout, sets up the horizontal
 * list, the goal title and a see-all button, and stores the goal. Subclasses supply the list
 * adapter and handle the see-all click. Item taps are handled by listeners that the subclass
 * adapters set on each cell, since onItemClick does nothing.
 */
package com.gardaria.android.browse.slider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.gardaria.android.R;
import com.gardaria.android.core.model.filter.TrainingGoal;
import com.gardaria.android.core.view.element.CustomFontTextView;
import com.gardaria.android.util.TranslationUtil;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

public class SliderRow extends LinearLayout
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Created here; subclasses attach their adapter to it in setupAdapter.
     */
    HListView listView;
    protected View rowView;
    protected TrainingGoal goal;

    /**
     * Create a list row for the given goal
     *
     * @param context
     * @param goal the training goal of the row
     */
    public SliderRow(Context context, TrainingGoal goal) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching and then added, so that findViewById on this row finds the
        // list below.
        rowView = inflater.inflate(R.layout.browse_listrow_container, this, false);
        this.addView(rowView);

        listView = (HListView) findViewById(R.id.hListView1);
        listView.setFocusableInTouchMode(false);
        listView.setHeaderDividersEnabled(true);
        listView.setFooterDividersEnabled(true);
        // 0 turns choice mode off, so tapped items do not stay checked.
        listView.setChoiceMode(0);
        listView.setOnItemClickListener(this);

        this.goal = goal;

        // add goal title
        CustomFontTextView title = (CustomFontTextView) rowView.findViewById(R.id.goal_title);
        title.setText(TranslationUtil.getStringMaybeUpper(goal.getLabelRes(), true));

        // add see all button
        CustomFontTextView seeAllButton = (CustomFontTextView) rowView.findViewById(R.id.see_all);
        // The content description is a per-goal test label built from the enum's toString.
        seeAllButton.setContentDescription("ui_test__see_all_" + goal.toString());
        seeAllButton.setText(TranslationUtil.getStringMaybeUpper(R.string.see_all, true));
        rowView.findViewById(R.id.see_all_container).setVisibility(View.VISIBLE);
        rowView.findViewById(R.id.see_all_container).setOnClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
                            long id) {
    }

    @Override
    public void onClick(View v) {
        // the see all click is handled by the subclasses
    }

}
