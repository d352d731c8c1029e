/*
 * Reads the category, mode and exercise id that newInstance stores, reloads the exercise and
 * builds value-mode toggles for its type. The training plan's copied exercises flow through
 * ExerciseGrouper and CombinationDataPointSource into a HistoryRangeCalculator that backs the
 * pager. initFragment must run after onCreateView, since setupToggles finds its container in
 * contentView. Selecting a toggle sets analysisMode, pushes it into every created summary page and
 * refreshes the adapter. Tapping the graph area opens ExerciseAnalysisValueListFragment for the
 * current page's period with the same exercise and mode.
 */
package com.gardaria.android.analysis.exercise.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.gardaria.android.R;
import com.gardaria.android.analysis.exercise.model.grouping.ExerciseGrouper;
import com.gardaria.android.analysis.exercise.model.datapoints.CombinationDataPointSource;
import com.gardaria.android.analysis.graph.AnalysisGraphBase;
import com.gardaria.android.analysis.graph.AnalysisPagerFragment;
import com.gardaria.android.analysis.mode.ValueMode;
import com.gardaria.android.analysis.model.AnalysisType;
import com.gardaria.android.analysis.model2.PeriodSummary;
import com.gardaria.android.analysis.shared.model.series.HistoryRangeCalculator;
import com.gardaria.android.analysis.summary.ExerciseSummary;
import com.gardaria.android.analytics.AnalysisEvents;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.exception.ValidationException;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.dao.ExerciseManager;
import com.gardaria.android.core.view.toggle.ToggleBar;
import com.gardaria.android.util.TranslationUtil;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Pager of charts for one exercise's history. The value mode is picked with a toggle bar and
 * written back to the arguments in onPause.
 */
public class ExerciseAnalysisPagerFragment extends AnalysisPagerFragment<LinearLayout> {

    /**
     * Reloaded from the exerciseId argument in initFragment, because newInstance stores only the
     * id.
     */
    private Exercise exercise;
    /**
     * Current value mode: set from the arguments, changed by the toggle bar, and passed to the
     * summaries, the logging and the value list.
     */
    private ValueMode analysisMode;
    private String bestRepetitionLabel = TranslationUtil.getStringMaybeUpper(
            R.string.best_repetition, true);
    ;
    private String totalRepetitionLabel = TranslationUtil.getStringMaybeUpper(
            R.string.total_repetition, true);
    ;
    /**
     * Uses the same string as totalRepetitionLabel, but serves as the third toggle for
     * weight-based types, where position 2 maps to SECONDARYVALUES.
     */
    private String totalRepetitionSecondaryLabel = TranslationUtil
            .getStringMaybeUpper(R.string.total_repetition, true);
    ;
    private String bestWeightLabel = TranslationUtil.getStringMaybeUpper(
            R.string.best_weight, true);
    ;
    private String totalWeightLabel = TranslationUtil.getStringMaybeUpper(
            R.string.total_weight, true);
    ;
    private String bestDurationLabel = TranslationUtil.getStringMaybeUpper(
            R.string.best_duration, true);
    ;
    private String totalDurationLabel = TranslationUtil.getStringMaybeUpper(
            R.string.total_duration, true);
    ;


    @Override
    public void onPause() {
        super.onPause();

        // initFragment reads these keys back, so a recreated fragment reopens on the same page and
        // mode.
        this.arguments.putString("index",
                String.valueOf(this.pager.getCurrentItem()));
        this.arguments.putSerializable("mode", analysisMode);

    }

    @Override
    protected void onPageSelected(int position) {
        AnalysisEvents.logChartTabSelected(0, getDataPoint(position).getPeriod(), analysisMode);
    }

    @Subscribe
    public void onGraphAreaClicked(AnalysisGraphBase view) {

        // Pages of this pager are cast to ExerciseSummary; the page's period selects the range
        // passed to the value list.
        ExerciseSummary summary = (ExerciseSummary) this.adapter
                .getOrCreatePage(this.pager.getCurrentItem());

        Fragment fragment = ExerciseAnalysisValueListFragment.newInstance(
                summary.getPeriod(), exercise.getId(), analysisMode);
        AppContextHolder.getActivity().showFragment(fragment);

        AnalysisEvents.logChartTouch(0, analysisMode);
    }

    @Override
    protected void initFragment() {

        // Set basic data from arguments
        settings
                = (AnalysisType) arguments.getSerializable("category");
        analysisMode = (ValueMode) arguments
                .getSerializable("mode");

        // A missing mode falls back to SUM.
        if (analysisMode == null || analysisMode.equals("")) {
            analysisMode = ValueMode.SUM;
        }

        ExerciseManager exerciseManager = new ExerciseManager();
        exercise = exerciseManager.getById(arguments.getInt("exerciseId"));

        setupToggles(exercise);

        // Create analysis list data
        CombinationDataPointSource dataPointSource = new CombinationDataPointSource(
                new ExerciseGrouper(), exercise.getTrainingDay()
                .getTrainingPlan().getAllCopiedExercises(), exercise,
                analysisMode, settings);
        dataModel = new HistoryRangeCalculator(dataPointSource);

        String arg = arguments.getString("index");
        if ((arg == null) || (arg.equals(""))) {
            // The index key is written only by onPause, so a fresh fragment starts on page 3.
            currentPosition = 3;
        } else {
            // onPause writes this value with String.valueOf of an int, so it parses back to that
            // int.
            currentPosition = Integer.parseInt(arg);
        }

        viewController
                .setTitle(exercise.getTitle().toUpperCase(Locale.getDefault()));
        setupPager();
    }

    @Override
    public void refreshContent() {
        ScreenEvents.logExerciseAnalysisChart(0, analysisMode);

    }

    /**
     * Only the exercise id goes into the bundle; the exercise is reloaded through ExerciseManager
     * when the fragment initialises.
     */
    public static Fragment newInstance(AnalysisType settings,
                                       Exercise exercise, ValueMode mode) {

        Fragment fragment = new ExerciseAnalysisPagerFragment();

        Bundle args = new Bundle();
        args.putSerializable("category", settings);
        args.putSerializable("mode", mode);
        args.putInt("exerciseId", exercise.getId());
        fragment.setArguments(args);

        return fragment;

    }

    @Override
    public LinearLayout onCreateView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        contentView = inflateView(
                R.layout.analysis_pager_fragment_view, container);

        return contentView;
    }

    /**
     * Toggle order matters because onSelect maps position 0 to SUM, 1 to BESTSET and 2 to
     * SECONDARYVALUES, so each type lists its total label first and its best label second;
     * two-toggle types never reach SECONDARYVALUES through the bar.
     */
    private void setupToggles(Exercise exercise) {

        LinearLayout toggleBarContainer = (LinearLayout) contentView
                .findViewById(R.id.analysis_pager_fragment_view__toggle_container);

        List<String> values = new ArrayList<String>();
        int exerciseType = exercise.getExerciseType();

        switch (exerciseType) {
            case Exercise.EXERCISE_TYPE_1:
                // total weight, best weight, total repetitions
                values.add(totalWeightLabel);
                values.add(bestWeightLabel);
                values.add(totalRepetitionSecondaryLabel);
                break;

            case Exercise.EXERCISE_TYPE_2:
                // total weight, best weight
                values.add(totalWeightLabel);
                values.add(bestWeightLabel);
                break;

            case Exercise.EXERCISE_TYPE_3:
                // total weight, best weight, total repetitions
                values.add(totalWeightLabel);
                values.add(bestWeightLabel);
                values.add(totalRepetitionSecondaryLabel);
                break;

            case Exercise.EXERCISE_TYPE_4:
                // total repetitions, best repetitions
                values.add(totalRepetitionLabel);
                values.add(bestRepetitionLabel);
                break;

            case Exercise.EXERCISE_TYPE_5:
                // total duration, best duration
                values.add(totalDurationLabel);
                values.add(bestDurationLabel);
                break;

            case Exercise.EXERCISE_TYPE_6:
                // total weight, best weight, total repetitions
                values.add(totalWeightLabel);
                values.add(bestWeightLabel);
                values.add(totalRepetitionSecondaryLabel);
                break;

            case Exercise.EXERCISE_TYPE_7:
                // total repetitions, best repetitions
                values.add(totalRepetitionLabel);
                values.add(bestRepetitionLabel);
                break;


            // An unknown type throws before any toggle bar is added, which also aborts
            // initFragment.
            default:
                throw new ValidationException(
                        "Could not handle invalid exercise type: "
                                + exerciseType + " to set row values.");
        }

        ToggleBar toggleBar = new ToggleBar(
                values.toArray(new String[values.size()]),
                toggleBarContainer);
        toggleBarContainer.addView(toggleBar.getView());
        toggleBar.setSelectionListener(new ToggleBar.SelectionListener() {
            @Override
            public void onSelect(int newPosition, String value) {

                if (newPosition == 0) {
                    analysisMode = ValueMode.SUM;
                } else if (newPosition == 1) {
                    analysisMode = ValueMode.BESTSET;
                } else if (newPosition == 2) {
                    analysisMode = ValueMode.SECONDARYVALUES;
                }
                applyMode(analysisMode);
            }
        });
        // The initial selection is the mode's value minus one; for example, a value of 1 selects
        // position 0.
        toggleBar.select(analysisMode.getValue() - 1);
    }

    /**
     * Pages not yet created are null and are skipped; created pages switch mode in place, then the
     * adapter is told to redraw.
     */
    public void applyMode(ValueMode analysisMode) {

        for (PeriodSummary summary : this.adapter.getPages()) {

            ExerciseSummary exerciseSummary = (ExerciseSummary) summary;

            if (exerciseSummary != null) {
                exerciseSummary.setMode(analysisMode);
            }

        }
        // The changed flag is true only while notifyDataSetChanged runs, so the adapter sees it
        // during this refresh and not during later ones.
        this.adapter.setDataChanged(true);
        this.adapter.notifyDataSetChanged();
        this.adapter.setDataChanged(false);

        // Re-sends the page-selected callback for the current page after the mode change.
        this.pageChangeListener.onPageSelected(this.pager.getCurrentItem());


    }

}
