/*
 * Builds one row of the side navigation menu: a title and, when sets are given, one text line per
 * set showing the values of that set's edited sibling. NavigationMenu creates these rows, adds
 * their views to its list and attaches the click handling itself.
 */
package com.gardaria.android.documentation.training.rightmenu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.dao.ExerciseSetBusiness;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.core.view.element.CustomFontTextView;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.TranslationUtil;

import java.util.List;

public class MenuEntry extends BaseWidget<LinearLayout> {

    private final TextView titleView;

    /**
     * A null sets list yields a title-only row. A non-null list reveals the last-trained label and
     * container and adds one line to the container for each set, in list order.
     */
    public MenuEntry(final LinearLayout wrapperView, String title, List<ExerciseSet> sets) {
        view = inflateView(R.layout.docu_navigation_menu_entry, wrapperView);
        titleView = (TextView) view.findViewById(R.id.docu_navigation_menu_entry__title);
        titleView.setText(title);

        if (sets != null) {
            view.findViewById(R.id.docu_navigation_menu_entry__last_trained_text).setVisibility(View.VISIBLE);
            ViewGroup container = (ViewGroup) view.findViewById(R.id.docu_navigation_menu_entry__last_trained_container);
            container.setVisibility(View.VISIBLE);

            final ExerciseSetBusiness eSetRepository = new ExerciseSetBusiness();
            String training = "";
            for (int i = 0; i < sets.size(); i++) {
                final ExerciseSet set = sets.get(i);
                // Letter prefixes appear only when there are several sets; indices above 2 match
                // no case, so the prefix from the previous set is kept.
                if(sets.size() > 1) {
                    switch(i){
                        case 0:
                            training = "A: ";
                            break;
                        case 1:
                            training = "B: ";
                            break;
                        case 2:
                            training = "C: ";
                            break;
                    }
                }
                TextView setBase = (TextView) inflateViewAs(R.layout.docu_navigation_menu_entry_setinfo, container, CustomFontTextView.class);
                container.addView(setBase);
                // The values shown come from the sibling that findEditedSibling returns, not from
                // the passed set; when there is no sibling the line reads "-".
                final ExerciseSet editedSet = eSetRepository.findEditedSibling(set);
                String value = "";
                // Each positive value is appended, with " | " between parts. For example, 10
                // repetitions, weight 0 and duration 90 give "10 <repetition unit> | " followed by
                // the formatted 90 seconds; all-zero values leave only the prefix.
                if (editedSet != null) {
                    if (editedSet.getRepetitions() > 0) {
                        value += editedSet.getRepetitions() + " " + TranslationUtil.getString(R.string.repetition_unit);
                    } else {
                        value += "";
                    }

                    if (editedSet.getWeight() > 0) {
                        if (!value.isEmpty()) {
                            value += " | ";
                        }
                        value += Float.toString(editedSet.getWeight()) + " " +  TranslationUtil.getString(R.string.kg_unit);
                    }

                    if (editedSet.getDuration() > 0) {
                        if (!value.isEmpty()) {
                            value += " | ";
                        }
                        value += DateUtil.formatSeconds(editedSet.getDuration());
                    }
                } else {
                    value = "-";
                }
                setBase.setText(training + value);
            }
        }
    }
}
