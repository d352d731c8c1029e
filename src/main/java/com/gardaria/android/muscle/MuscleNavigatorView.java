/*
 * Shows a muscle diagram inside a RelativeLayout that starts with a centered progress spinner.
 * Callers configure it through chained setters for theme and muscles, then call load(), which
 * hands both values to a background MuscleSvgTask. When the task reports back through a Handler,
 * the spinner is hidden. On success the container is made visible and the rendered views are added
 * to the layout; on failure the container is hidden. If a muscle id was given at construction, a
 * MuscleSelectedEvent is posted afterwards. Setters must run before load(), because the task takes
 * its inputs when it is created.
 */
package com.gardaria.android.muscle;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.gardaria.android.f.event.EventBus;
import com.gardaria.android.core.model.filter.AffectedMuscle;
import com.gardaria.android.core.view.BaseWidget;

import java.util.ArrayList;
import java.util.List;

public class MuscleNavigatorView extends BaseWidget<RelativeLayout> {

    public enum Theme {
        LIGHT, DARK
    }

    /* Container in which the muscle navigator will be blended in */
    private ViewGroup container;

    private final ProgressBar progressBar;

    /**
     * Guards load() so the task starts at most once per instance; later calls only return this.
     */
    private Boolean loaded = false;
    private Theme theme = Theme.LIGHT;

    private List<AffectedMuscle> muscles;
    /**
     * -1 means no muscle is preselected; any other value is posted as a selection event once
     * loading ends.
     */
    private int selectedId = -1;

    public MuscleNavigatorView(ViewGroup container) {
        this(container, -1);
    }

    public MuscleNavigatorView(ViewGroup container, int selectedId) {
        super();

        this.container = container;
        this.selectedId = selectedId;

        this.view = new RelativeLayout(container.getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.view.setLayoutParams(lp);

        this.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.view.addView(this.progressBar, indicatorParams);
    }

    /**
     * Only takes effect if called before load(), since the theme is passed to the task when load()
     * creates it.
     */
    public MuscleNavigatorView setTheme(Theme theme) {
        this.theme = theme;
        return this;
    }

    /**
     * Same as the theme: the list is read by the task created in load(), so later changes are not
     * drawn.
     */
    public MuscleNavigatorView setMuscles(List<AffectedMuscle> muscles) {
        this.muscles = muscles;
        return this;
    }


    public MuscleNavigatorView load() {
        if (!loaded) {

            loaded = true;

            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    // The spinner is hidden in both outcomes, so it never stays visible after the
                    // task reports.
                    progressBar.setVisibility(View.INVISIBLE);

                    // arg1 holds the task result: 1 adds the views, and anything else (0 when
                    // bitmap memory runs out) hides the container. A result of 1 can still come
                    // with an empty views list.
                    if (msg.arg1 == 1) {
                        // Show the container
                        container.setVisibility(View.VISIBLE);

                        // Add the views to the container
                        ArrayList<View> views = (ArrayList<View>) msg.obj;
                        for (int i = 0; i < views.size(); i++) {
                            view.addView(views.get(i));
                        }
                    }
                    else {
                        // Hide the container if loading failed
                        container.setVisibility(View.GONE);
                    }

                    // Posted whether loading succeeded or failed.
                    if (selectedId != -1) {
                        EventBus.post(new MuscleSelectedEvent(selectedId));
                    }

                }
            };

            MuscleSvgTask muscleBitmapTask = new MuscleSvgTask(handler, muscles, theme);
            muscleBitmapTask.execute();
        }

        return this;
    }
}
