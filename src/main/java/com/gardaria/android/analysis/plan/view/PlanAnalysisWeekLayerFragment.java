/*
 * Builds the premium training-plan analysis screen. `create()` returns this fragment only when an
 * activity exists and reports premium; otherwise it returns a purchase fragment. `initFragment`
 * shows a loading dialog and starts a `PlanProgressLoader` for the current plan. A `Handler` then
 * takes the `PlanProgress` from the message and fills the info container with the header and
 * comparison widgets and the list container with the exercise list. The scroll position is saved
 * on pause, restored after each fill and cleared on back press, so only leaving by back resets it.
 */
package com.gardaria.android.analysis.plan.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.gardaria.android.R;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.core.view.element.CustomStickyScrollView;
import com.gardaria.android.analysis.progress.PlanProgress;
import com.gardaria.android.analysis.progress.PlanProgressLoader;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.payment.PurchaseFragment;
import com.gardaria.android.rating.BehaviorEvent;
import com.gardaria.android.rating.BehaviorType;
import com.gardaria.android.rating.RatingPreferences;
import com.gardaria.android.rating.RatingPrompter;
import com.gardaria.android.util.BenchmarkTimer;
import com.gardaria.android.util.TranslationUtil;

public class PlanAnalysisWeekLayerFragment extends AbstractFragment<CustomStickyScrollView> {

    public static Fragment create() {
        Fragment fg = null;
        final MainActivity activity = AppContextHolder.getActivity();
        // A null activity counts as not premium, so the purchase fragment is returned.
        if (activity != null && activity.isPremium()) {
            fg = new PlanAnalysisWeekLayerFragment();
        } else {
            fg = PurchaseFragment.newInstance(true);
        }
        return fg;
    }

    @Override
    public void onPause(){
        super.onPause();
        // Stores the scroll offset so the handler can put the user back at the same place after
        // the content is rebuilt.
        saveScrollPosition(contentView.findViewById(R.id.plananalysis_weeklayer__scrollcontainer));
    }

    @Override
    protected void initFragment() {
        BenchmarkTimer.getInstance().trace("BodyAnalysis Level 1", this, BenchmarkTimer.TraceType.TRACE_IN);
        viewController.setTitle(TranslationUtil.getStringMaybeUpper(R.string.title_analysis_training, true));
        TrainingPlan plan = new TrainingPlanRepository().getCurrentPlan();
        // The dialog stays up until `handleMessage` hides it, even when the view is gone by then.
        LoadingDialogManager.showLoadingOnMain();

        // The no-argument `Handler` binds to the looper of the thread running `initFragment`, so
        // `handleMessage` runs on that thread. It expects `message.obj` to be a `PlanProgress`.
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message message) {
                PlanProgress analysis = (PlanProgress) message.obj;

                // `contentView` can be null if the view was torn down before the result arrived;
                // then only the timer and the dialog are handled.
                if(contentView != null){
                    LinearLayout infoContainer = (LinearLayout) contentView.findViewById(R.id.plananalysis_weeklayer__infocontainer);
                    // Clearing first keeps a repeated result from stacking a second header and
                    // comparison view; the call order sets the header above the comparison.
                    infoContainer.removeAllViews();

                    addHeader(analysis, infoContainer);
                    addCompareView(analysis, infoContainer);
                    addExerciseList(analysis);
                    // Restoring only after all widgets are added matters because the reachable
                    // scroll range depends on the content height.
                    restoreScrollPosition(contentView.findViewById(R.id.plananalysis_weeklayer__scrollcontainer));
                }

                BenchmarkTimer.getInstance().trace("BodyAnalysis Level 1", this, BenchmarkTimer.TraceType.TRACE_OUT);
                LoadingDialogManager.hideLoading();

                // Only a target percentage of 60 or more records the behavior event and may show a
                // rating prompt; for example, 59 does neither.
                if (analysis.getTargetPercent() >= 60) {
                    RatingPreferences.getInstance().addEvent(new BehaviorEvent(BehaviorType.PLAN_ANALYSIS));
                    final RatingPrompter ratingPrompter = new RatingPrompter();
                    ratingPrompter.promptForEvent(getActivity(), new BehaviorEvent(BehaviorType.PLAN_ANALYSIS));
                }
            }
        };

        new PlanProgressLoader(handler, plan).execute();
    }

    @Override
    public void refreshContent() {
        // Only logs the screen event; the data itself is loaded once in `initFragment`.
        ScreenEvents.logAnalysisPlan();
    }

    private void addHeader(PlanProgress analysis, LinearLayout infoContainer) {
        WeekHeaderView headerView = new WeekHeaderView(analysis, infoContainer);
        infoContainer.addView(headerView.getView());
    }

    @Override
    public void onBackPressed() {
        clearScrollPosition();
    }

    @Override
    public CustomStickyScrollView onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // `contentView` is what `onPause` and the handler later search for the containers.
        contentView = inflateView(R.layout.plananalysis_weeklayer__view, container);
        return contentView;
    }

    private void addCompareView(PlanProgress analysis, LinearLayout infoContainer) {
        BaseWidget<LinearLayout> compareView = new WeekCompareView(analysis, infoContainer);
        // `WeekCompareView` leaves its view unset when the data is neither comparable nor marked
        // insufficient, so nothing is added then.
        if (compareView.getView() != null){
            infoContainer.addView(compareView.getView());
        }
    }

    private void addExerciseList(PlanProgress analysis) {
        LinearLayout listContainer = (LinearLayout) contentView.findViewById(R.id.plananalysis_weeklayer__listcontainer);
        BaseWidget<LinearLayout> weekExerciseListView = new WeekExerciseListView(analysis, listContainer);
        // Old rows are removed before the new list is added, so the list is replaced rather than
        // appended.
        listContainer.removeAllViews();
        listContainer.addView(weekExerciseListView.getView());
    }
}
