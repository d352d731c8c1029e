/*
 * Edits a PlanFilter in a filter panel and, after every change, asks the server how many plans
 * match and shows that count. initFragment takes the filter from the arguments, snapshots it with
 * store so the close button can undo the edits with restore, builds the filter controls and wires
 * them to onClick. Every toggle or reset calls loadPlans, which requests a single plan only to
 * read the total count from the reply and then shows it through showResultCount. The latest count
 * is kept in maxResults and written back to the arguments in onPause so it reappears when the
 * panel is rebuilt.
 */
package com.gardaria.android.browse.plan;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.browse.plan.filter.FilterButtons;
import com.gardaria.android.browse.plan.filter.FilterControl;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.network.request.PlanQueryParams;
import com.gardaria.android.network.request.PlansRequest;
import com.gardaria.android.api.json.JsonUtils;
import com.gardaria.android.api.json.MissingKeyException;
import com.gardaria.android.api.json.TrainingPlanParser;
import com.gardaria.android.exception.NetworkStatusHandler;
import com.gardaria.android.core.model.PlanFilter;
import com.gardaria.android.core.model.filter.TrainingGoal;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.util.TranslationUtil;

import java.util.Locale;
import java.util.Map;

public class PlanListFilterFragment extends AbstractFragment<ScrollView> implements View.OnClickListener {

    /**
     * Argument key under which newInstance stores the serialized filter and initFragment reads it
     * back.
     */
    private static String filterKey = "plan_filter";

    public static PlanListFilterFragment newInstance(PlanFilter filter, int total) {
        PlanListFilterFragment fragment = new PlanListFilterFragment();

        Bundle args = new Bundle();
        args.putSerializable(filterKey, filter);
        args.putInt("max_results", total);
        fragment.setArguments(args);

        return fragment;
    }

    private PlanFilter filter;
    /**
     * Maps view ids to their filter controls; onClick uses the clicked view's id as the key to
     * find the control to toggle.
     */
    private Map<Integer, FilterControl> filterItems;

    /**
     * The request currently running, or null when the last one has answered; loadPlans uses it to
     * cancel an older request before starting a new one.
     */
    private PlansRequest loadTask;
    private int maxResults;


    @Override
    public ScrollView onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        super.onCreateView(inflater, container, state);

        contentView = inflateView(R.layout.plan_list_filter, container);

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the filter controls in the shared title bar, which setFilterTitle showed.
        viewController.hideAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        arguments.putInt("max_results", maxResults);
    }

    @Override
    public void refreshContent() {
        ScreenEvents.logPlanListFilter();
    }

    private void setupListeners() {
        viewController.getFilterCloseButton().setOnClickListener(this);
        viewController.getFilterConfirmButton().setOnClickListener(this);

        contentView.findViewById(R.id.plan_list_filter__btn_filter).setOnClickListener(this);
        contentView.findViewById(R.id.plan_list_filter__btn_reset).setOnClickListener(this);

        contentView.findViewById(R.id.plan_list_filter__gender_female).setOnClickListener(this);
        contentView.findViewById(R.id.plan_list_filter__gender_male).setOnClickListener(this);

        for (Map.Entry<Integer, FilterControl> entry : filterItems.entrySet()) {
            entry.getValue().setOnClickListener(this);
        }

        contentView.findViewById(R.id.plan_list_filter__btn_frequency_1).setOnClickListener(this);
        contentView.findViewById(R.id.plan_list_filter__btn_frequency_2).setOnClickListener(this);
        contentView.findViewById(R.id.plan_list_filter__btn_frequency_3).setOnClickListener(this);
        contentView.findViewById(R.id.plan_list_filter__btn_frequency_4).setOnClickListener(this);

        contentView.findViewById(R.id.plan_list_filter__btn_duration_1).setOnClickListener(this);
        contentView.findViewById(R.id.plan_list_filter__btn_duration_2).setOnClickListener(this);
        contentView.findViewById(R.id.plan_list_filter__btn_duration_3).setOnClickListener(this);
    }

    /**
     * The count is stored before the view checks so onPause saves the latest value even when the
     * view is gone; the wording is singular only for exactly 1, e.g. 1 shows the single-plan
     * string and 0 or 7 the plural one.
     */
    private void showResultCount(Integer max) {
        this.maxResults = max;

        if (contentView == null) {
            return;
        }

        TextView txtResultCount =
                (TextView)contentView.findViewById(R.id.plan_list_filter__result_text);
        if(txtResultCount == null) return;
        txtResultCount.setText(max.toString());
        TextView appropriatePlans = (TextView) contentView.findViewById(R.id.plan_list_filter__appropriate_plans);

        if(max == 1) {
            appropriatePlans.setText(R.string.appropriate_plan);
        } else {
            appropriatePlans.setText(R.string.appropriate_plans);
        }

    }

    /**
     * Offset 0 and limit 1 keep the reply small, since only the total count in the JSON is used,
     * not the plans themselves.
     */
    private void loadPlans() {
        PlanQueryParams params = new PlanQueryParams();
        params.setOffset(0);
        params.setLimit(1);
        params.applyFilter(filter);
        params.setDepth(1);
        params.setSortBy("publication_date");

        TrainingGoal goal =
                filter.getGoal();
        if (goal != null) {
            params.setGoal(goal);
        }

        // A new handler is made for each request, so its maxResult starts at 0 every time; if the
        // count key is missing the error is logged and 0 is shown.
        Handler handler = new Handler() {
            // 0 as default
            private int maxResult = 0;

            @Override
            public void handleMessage(Message msg) {
                // Only what == 1 is handled as a reply carrying JSON; any other message goes to
                // NetworkStatusHandler and leaves the count text dimmed, because setLoading(false)
                // is not reached.
                if (msg.what == 1) {

                    com.google.gson.JsonElement json =
                            JsonUtils.parseJson(msg.obj);

                    // The count is shown only when the JSON parses into a plan list.
                    if(TrainingPlanParser.parseTrainingPlans(json) != null) {
                        try {
                            maxResult = JsonUtils.getMaxResult(json);
                        } catch (MissingKeyException e) {
                            TrackingLogger.logMessage(Log.ERROR, "PlanListFilterFragment", "Error while parse the max plans from the given JSON");
                            TrackingLogger.reportException(e);
                        }

                        showResultCount(maxResult);
                    }

                    loadTask = null;
                    setLoading(false);
                } else {
                    NetworkStatusHandler.getInstance().handleStatusMessage(msg);
                }
            }
        };

        // Any request still running is cancelled before it is replaced, so only the reply to the
        // latest filter state should update the count.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        loadTask = new PlansRequest(handler, params);
        loadTask.execute();
        setLoading(true);
    }

    private void setFilterTitle(String title) {
        viewController.showFilterBoth();
        viewController.setTitle(title);
    }

    private void setLoading(boolean loading) {
        if (contentView != null) {

            if (loading) {
                TextView txt =
                        (TextView)contentView.findViewById(R.id.plan_list_filter__result_text);
                // Alpha 77 of 255 (about 30 percent) dims the white count text while a request is
                // running.
                txt.setTextColor(Color.argb(77, 255, 255, 255));

                TextView mlp =
                        (TextView)contentView.findViewById(R.id.plan_list_filter__appropriate_plans);
                mlp.setTextColor(Color.argb(77, 255, 255, 255));
            } else {
                TextView txt =
                        (TextView)contentView.findViewById(R.id.plan_list_filter__result_text);
                txt.setTextColor(LooxApplication.getAppContext().getResources().getColor(R.color.loox_white));

                TextView mlp =
                        (TextView)contentView.findViewById(R.id.plan_list_filter__appropriate_plans);
                mlp.setTextColor(LooxApplication.getAppContext().getResources().getColor(R.color.loox_white));
            }
        }
    }

    /**
     * The title is the filter title, followed by a space and the goal label uppercased in the
     * default locale when a goal is set.
     */
    private String buildTitle() {
        StringBuilder titleBuilder = new StringBuilder();
        titleBuilder.append(TranslationUtil.getStringMaybeUpper(R.string.planfilter_title, true));

        if (filter.getGoal() != null) {
            String goal = TranslationUtil.getString(filter.getGoal().getLabelRes());

            titleBuilder.append(" ")
                .append(goal.toUpperCase(Locale.getDefault()));
        }

        return titleBuilder.toString();
    }

    private void restoreFilter() {
        filter.restore();
        loadPlans();
    }

    /**
     * Reset clears every criterion except the goal, which is saved first and put back, and
     * deselects every control so the buttons match the cleared filter.
     */
    private void resetFilter() {
        TrainingGoal goal = filter.getGoal();

        filter.reset();

        filter.setGoal(goal);

        for (Map.Entry<Integer, FilterControl> entry : filterItems.entrySet()) {
            entry.getValue().deselect();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // Closing through the title bar undoes the edits by restoring the snapshot taken in
        // initFragment and reloads the count for it.
        case R.id.global_titlebar__filter_close:
            restoreFilter();
            AppContextHolder
                    .getActivity()
                    .closeFilterPanel();
            break;

        // The filter button and the confirm button close the panel and keep the edited filter.
        case R.id.plan_list_filter__btn_filter:
            AppContextHolder
                    .getActivity()
                    .closeFilterPanel();
            break;

        case R.id.global_titlebar__filter_confirm:
            AppContextHolder
                        .getActivity()
                        .closeFilterPanel();
            break;

        case R.id.plan_list_filter__btn_reset:
            resetFilter();
            loadPlans();
            break;

        // Any other clicked id is looked up in filterItems, toggled and followed by a new count
        // request.
        default:
            FilterControl fc =
                    filterItems.get(view.getId());
            fc.toggle();
            loadPlans();
            break;
        }
    }

    @Override
    protected void initFragment() {
        filter =
                (PlanFilter)arguments.getSerializable(filterKey);
        // A filter passed in is snapshotted with store so restoreFilter can return to it; without
        // one a new empty filter is used.
        if (filter == null) {
            filter = new PlanFilter();
        } else {
            filter.store();
        }

        filterItems =
                FilterButtons.createButtons(contentView, filter);

        setupListeners();

        setFilterTitle(buildTitle());
        // Shows the count passed in by newInstance or saved by onPause without waiting for a
        // request.
        showResultCount(arguments.getInt("max_results"));
        
				// The gender section and its divider are hidden for the muscle-building and
				// body-toning goals and shown for any other goal, including none.
				if ((TrainingGoal.MUSCLE_BUILDING == filter.getGoal() || TrainingGoal.BODY_TONING == filter.getGoal())) {
					contentView.findViewById(R.id.plan_list_filter__gender_layout).setVisibility(View.GONE);
					contentView.findViewById(R.id.plan_list_filter__gender_greyline).setVisibility(View.GONE);
				} else {
					contentView.findViewById(R.id.plan_list_filter__gender_layout).setVisibility(View.VISIBLE);
					contentView.findViewById(R.id.plan_list_filter__gender_greyline).setVisibility(View.VISIBLE);
				}
        
        // Each control refreshes its look from the filter after the gender section has been set
        // up.
        for (Map.Entry<Integer, FilterControl> entry : filterItems.entrySet()) {
            entry.getValue().refresh();
        }
    }
}
