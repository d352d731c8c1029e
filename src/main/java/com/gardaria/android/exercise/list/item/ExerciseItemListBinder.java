/*
 * Appends tappable label rows to a LinearLayout, one per element, each followed by a divider. Both
 * addItems overloads funnel into addItem. addItem inflates the row, sets its translated label,
 * stores the element as the view tag and attaches the shared click listener, so the listener tells
 * items apart through getTag. Each row gets zero height and weight 1, so the rows split the
 * parent's space evenly.
 */
package com.gardaria.android.exercise.list.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.callback.Dimensions;
import com.gardaria.android.core.view.element.DividerView;
import com.gardaria.android.util.TranslationUtil;

import java.util.List;

public class ExerciseItemListBinder {

    private final LayoutInflater inflater;

    public ExerciseItemListBinder(Context context) {
        // The inflater comes from the given context's system service and is reused for every row.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public <E extends Dimensions> void addItems(LinearLayout parent, View.OnClickListener listener, List<E> elements) {
        for (E element : elements) {
            addItem(parent, listener, element);
        }
    }

    public <E extends Dimensions> void addItems(LinearLayout parent, View.OnClickListener listener, E... elements) {
        for (E element : elements) {
            addItem(parent, listener, element);
        }
    }

    private <E extends Dimensions> void addItem(LinearLayout parent, View.OnClickListener clickListener, E element) {
        // attachToRoot is false, so the parent only supplies layout params here; the row is added
        // explicitly further down.
        LinearLayout feelingLayout = (LinearLayout) inflater.inflate(R.layout.filling_page__item, parent, false);

        TextView title = (TextView) feelingLayout.findViewById(R.id.filling_page__item__title);
        title.setText(TranslationUtil.getStringMaybeUpper(element.getLabelRes(), true));

        // One listener serves every row and reads the clicked element back from this tag.
        feelingLayout.setTag(element);
        feelingLayout.setOnClickListener(clickListener);

        // Height 0 with weight 1 makes the rows share the parent's spare space equally; with three
        // rows, each takes a third.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        feelingLayout.setLayoutParams(params);

        parent.addView(feelingLayout);

        // A divider follows every row, including the last one.
        parent.addView(new DividerView(parent).getView());
    }
}
