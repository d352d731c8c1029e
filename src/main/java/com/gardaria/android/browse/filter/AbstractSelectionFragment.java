/*
 * initFragment reads the shared PlanFilter from the arguments, throwing ValidationException if it
 * is missing, then sets the title and fills the container with one row per option between
 * dividers. A row click runs applySelection, trackSelection and createNextFragment in that order
 * and shows the returned fragment, so the next step receives a filter that already holds this
 * choice. A back press calls clearSelection to undo this step's choice in the filter. Subclasses
 * supply the options, the title and how to store, log and undo a choice.
 */
package com.gardaria.android.browse.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gardaria.android.R;
import com.gardaria.android.core.model.PlanFilter;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.element.DividerView;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.callback.Dimensions;
import com.gardaria.android.exception.ValidationException;
import com.gardaria.android.util.TranslationUtil;

/**
 * One step of the plan-finder wizard. It shows one row per option of E, stores the clicked option
 * in the shared PlanFilter and opens the next step. Dimensions gives the row's string ids:
 * getLabelRes for the title, getDescriptionRes for the description.
 */
public abstract class AbstractSelectionFragment<E extends Enum<E> & Dimensions> extends AbstractFragment<LinearLayout> implements View.OnClickListener {

    /**
     * Set in initFragment; subclasses read it in getOptions and createNextFragment, which
     * therefore must run after it.
     */
    protected PlanFilter filter;

    private void readPlanFilter() {
        // Every subclass newInstance stores the filter under this "plan_filter" key.
        filter = (PlanFilter) arguments.get("plan_filter");
        if (filter == null) {
            throw new ValidationException("Plan Filter should bot be NULL at this point.");
        }
    }

    protected abstract void clearSelection();

    @Override
    public void onBackPressed() {
        clearSelection();
    }

    @Override
    public void onClick(View v) {
        // createItemView tags each row with its option, so the cast holds for rows built here.
        @SuppressWarnings("unchecked")
        E clickedFilter = (E) v.getTag();
        applySelection(clickedFilter);
        trackSelection(clickedFilter);
        Fragment fragment = createNextFragment(clickedFilter);
        AppContextHolder.getActivity().showFragment(fragment);
    }

    protected abstract void trackSelection(E clickedFilter);

    protected abstract E[] getOptions();

    protected abstract void applySelection(E clickedFilter);

    protected abstract Fragment createNextFragment(E clickedFilter);

    @Override
    protected void initFragment() {
        readPlanFilter();
        viewController.setTitle(TranslationUtil.getStringMaybeUpper(R.string.title_find_plan, true));

        TextView titleView = ((TextView)contentView.findViewById(R.id.filling_page__pagedescription));
        titleView.setText(TranslationUtil.getStringMaybeUpper(getTitleResId(), true));

        LinearLayout container = (LinearLayout)contentView.findViewById(R.id.filling_page__itemcontainer);
        // Clears rows left from an earlier initFragment so the options are not added twice.
        container.removeAllViews();
        container.addView(new DividerView(container).create());
        // The container starts with a divider, and a divider is added after each option. For
        // example, two options give divider, row, divider, row, divider: five views.
        E[] options = getOptions();
        for (int i = 0, optionsLength = options.length; i < optionsLength; i++) {
            E o = options[i];
            container.addView(createItemView(o, container));
            if (i < optionsLength) {
                container.addView(new DividerView(container).create());
            }
        }
    }

    protected abstract int getTitleResId();

    @Override
    public LinearLayout onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        contentView = inflateView(R.layout.filling_page, viewGroup);
        return contentView;
    }

    private LinearLayout createItemView(E filter, LinearLayout parent) {
        LinearLayout view = inflateViewAs(R.layout.filling_page__item, parent, LinearLayout.class);
        TextView titleView =(TextView)view.findViewById(R.id.filling_page__item__title);
        Dimensions describedFilter = (Dimensions) filter;
        titleView.setText(TranslationUtil.getStringMaybeUpper(describedFilter.getLabelRes(), true));
        // A description id of -1 means none; then the description view keeps the visibility set in
        // its layout.
        if (describedFilter.getDescriptionRes() != -1) {
            TextView descriptionView = (TextView)view.findViewById(R.id.filling_page__item__description);
            descriptionView.setText(TranslationUtil.getString(describedFilter.getDescriptionRes()));
            descriptionView.setVisibility(View.VISIBLE);
        }
        view.setTag(filter);
        view.setOnClickListener(this);
        // Zero height with weight 1 makes the option rows share the container's height equally.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
        view.setLayoutParams(layoutParams);
        return view;
    }
}
