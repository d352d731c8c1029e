/*
 * Builds the header of the plan analysis screen. It shows a large circular progress for the plan's
 * target percentage and two smaller circles for documented workouts and completed exercises, each
 * beside its ratio text and percentage. The header height and every circle size are derived from
 * the screen width in pixels. The constructor stores the progress in a field before calling the
 * three fill methods, because they all read it.
 */
package com.gardaria.android.analysis.plan.view;

import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.core.view.element.CustomFontTextView;
import com.gardaria.android.core.view.c.CircleProgressView;
import com.gardaria.android.analysis.progress.PlanProgress;
import com.gardaria.android.util.DeviceUtil;

public class WeekHeaderView extends BaseWidget<RelativeLayout> {
    private PlanProgress analysis;

    public WeekHeaderView(PlanProgress analysis, ViewGroup parent) {

        this.analysis = analysis;
        view = inflateView(R.layout.plananalysis_weeklayer__header_view, parent);

        // Height is half the screen width plus 20 dp. For example, a 1080 px wide screen at
        // density 3 gives 540 + 60 = 600 px.
        int value = DeviceUtil.getScreenWidthPx();
        value = (int)(value/2.f);
        value = value + DeviceUtil.dpToPixels(20.f);

        RelativeLayout.LayoutParams latoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, value);
        view.setLayoutParams(latoutParams);

        fillPlanProgress();
        fillWorkoutInfo();
        fillExerciseInfo();
    }

    private void fillExerciseInfo() {
        TextView textView = (TextView) view.findViewById(R.id.plananalysis_weeklayer__header_exercisescount);
        textView.setText(analysis.getCompletedRatio());

        textView = (TextView) view.findViewById(R.id.plananalysis_weeklayer__header_exercisespercentage_value);
        textView.setText(analysis.getCompletedPercent().toString());

        // The small circles are one sixth of the screen width, for example 180 px on a 1080 px
        // screen, with a 3 dp stroke.
        int exercisesProgressPixelWidth = DeviceUtil.getScreenWidthPx();
        exercisesProgressPixelWidth = (int)(exercisesProgressPixelWidth/6.f);
        CircleProgressView circleProgressView = new CircleProgressView(LooxApplication.getContext(), exercisesProgressPixelWidth, DeviceUtil.dpToPixelsBoxed(3), CircleProgressView.LineWidth.THIN_LINE);
        circleProgressView.setPercentage(analysis.getCompletedPercent());
        circleProgressView.animateProgress();
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.plananalysis_weeklayer__header_exercisesinfo);
        // Inserting at index 0 makes the circle the first child, so it is drawn beneath the text
        // views that follow it.
        relativeLayout.addView(circleProgressView,0);
    }

    private void fillPlanProgress() {
        // The main circle is half the screen width with a thicker 5 dp stroke.
        int planProgressPixelWidth = DeviceUtil.getScreenWidthPx();
        planProgressPixelWidth = (int)(planProgressPixelWidth / 2.f);
        CircleProgressView circleProgressView = new CircleProgressView(LooxApplication.getContext(), planProgressPixelWidth, DeviceUtil.dpToPixelsBoxed(5), CircleProgressView.LineWidth.THICK_LINE);
        circleProgressView.setPercentage(analysis.getTargetPercent());
        circleProgressView.animateProgress();
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.plananalysis_weeklayer__header_planpercentage);
        relativeLayout.addView(circleProgressView,0);
        // These params exist because `addView` assigns the parent's default `RelativeLayout`
        // params to a child that has none. They are adjusted and reapplied to center the circle
        // and add its margins.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) circleProgressView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.bottomMargin = DeviceUtil.dpToPixels(10);
        layoutParams.topMargin = DeviceUtil.dpToPixels(5);
        circleProgressView.setLayoutParams(layoutParams);

        CustomFontTextView textView = (CustomFontTextView) view.findViewById(R.id.plananalysis_weeklayer__header_planpercentage_value);
        // The number is written separately from the circle, as the text of the boxed percentage.
        textView.setText(analysis.getTargetPercent().toString());
    }

    private void fillWorkoutInfo() {

        TextView textView = (TextView) view.findViewById(R.id.plananalysis_weeklayer__header_workoutcount);
        textView.setText(analysis.getDocumentedRatio());

        textView = (TextView) view.findViewById(R.id.plananalysis_weeklayer__header_workoutpercentage_value);
        textView.setText(analysis.getDocumentedPercent().toString());

        int workoutsProgressPixelWidth = DeviceUtil.getScreenWidthPx();
        workoutsProgressPixelWidth = (int)(workoutsProgressPixelWidth/6.f);
        CircleProgressView circleProgressView = new CircleProgressView(LooxApplication.getContext(), workoutsProgressPixelWidth, DeviceUtil.dpToPixelsBoxed(3), CircleProgressView.LineWidth.THIN_LINE);
        circleProgressView.setPercentage(analysis.getDocumentedPercent());
        circleProgressView.animateProgress();
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.plananalysis_weeklayer__header_workoutinfo);
        relativeLayout.addView(circleProgressView,0);
    }
}
