/*
 * Shows the musculature tab as a vertical list of up to three exercise sections. Each section has
 * a title, a MuscleNavigatorView image and an HTML list of muscle names in a WebView. Images load
 * one after another: the constructor loads the first, then each MuscleSelectedEvent with id n
 * loads exercise n + 1. After the last exercise's event the view unregisters itself from the
 * EventBus. Titles and lists are bound right away for every section that exists.
 */
package com.gardaria.android.core.exercise.info;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.filter.AffectedMuscle;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.f.event.EventBus;
import com.gardaria.android.exception.ValidationException;
import com.gardaria.android.muscle.MuscleNavigatorView;
import com.gardaria.android.muscle.MuscleSelectedEvent;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;

import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Locale;

public class MuscleView extends BaseWidget<LinearLayout> {


    /**
     * Exercise source read again in onSVGDrawFinish to find the next exercise to load.
     */
    private final ExerciseContainer container;
    /**
     * Sections for exercise indexes 0, 1 and 2; loadMuscleImage looks them up by index.
     */
    private LinearLayout exerciseOneView, exerciseTwoView, exerciseThreeView;

    /**
     * Registration has to happen before the first image load below so that its finish event is
     * received.
     */
    public MuscleView(ExerciseContainer exerciseContainer, ViewGroup parent) {
        this.container = exerciseContainer;

        // Start listening for SVGDrawFinish events
        EventBus.register(this);

        view = new LinearLayout(parent.getContext());
        view.setOrientation(LinearLayout.VERTICAL);

        for (int i = 0; i < exerciseContainer.getExercises().size(); i++) {

            Exercise exercise = exerciseContainer.getExercises().get(i);
            LinearLayout exerciseView = null;

            switch (i) {
                case 0:
                    exerciseOneView = inflateViewAs(R.layout.general_exerciseinfo_musculature, view, LinearLayout.class);
                    view.addView(exerciseOneView);
                    exerciseView = exerciseOneView;
                    // Only the first image is started here; sections 1 and 2 get theirs through
                    // onSVGDrawFinish.
                    loadMuscleImage(exercise, 0);

                    break;
                case 1:
                    exerciseTwoView = inflateViewAs(R.layout.general_exerciseinfo_musculature, view, LinearLayout.class);
                    view.addView(exerciseTwoView);
                    exerciseView = exerciseTwoView;
                    break;
                case 2:
                    exerciseThreeView = inflateViewAs(R.layout.general_exerciseinfo_musculature, view, LinearLayout.class);
                    view.addView(exerciseThreeView);
                    exerciseView = exerciseThreeView;
                    break;
                // A fourth or later exercise is reported and gets no section; exerciseView stays
                // null, so the block below skips it.
                default:
                    TrackingLogger.reportException(new ValidationException("Invalid Number of exercises in container: " + i));
                    break;
            }

            if (exerciseView != null) {

                String exerciseTitleText = exercise.getTitle().toUpperCase(Locale.getDefault());

                // Letter prefixes are added only when the container holds two or more exercises,
                // for example "B SQUAT" for the second.
                if (exerciseContainer.getExercises().size() > 1) {
                    switch (i) {
                        case 0:
                            exerciseTitleText = "A " + exerciseTitleText;
                            break;
                        case 1:
                            exerciseTitleText = "B " + exerciseTitleText;
                            break;
                        case 2:
                            exerciseTitleText = "C " + exerciseTitleText;
                            break;
                    }
                }

                ((TextView) exerciseView.findViewById(R.id.docu_input_exerciseinfo_musculature__exercise_name)).setText(exerciseTitleText);

                loadMuscleList(exercise, exerciseView);

                // Show the end spacer after every exercise but the last
                if (i != exerciseContainer.getExercises().size() - 1) {
                    exerciseView.findViewById(R.id.docu_input_exerciseinfo_musculature__end_spacer).setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Resolves the section for exerciseId and does nothing for ids outside 0 to 2. The navigator
     * is built with the same id, which onSVGDrawFinish treats as the exercise index.
     */
    private void loadMuscleImage(Exercise exercise, int exerciseId) {

        LinearLayout exerciseView = null;

        switch (exerciseId) {
            case 0:
                exerciseView = exerciseOneView;
                break;
            case 1:
                exerciseView = exerciseTwoView;
                break;
            case 2:
                exerciseView = exerciseThreeView;
                break;
        }

        if (exerciseView != null) {

            LinearLayout container = (LinearLayout) exerciseView.findViewById(R.id.docu_input_exerciseinfo_musculature__image_container);

            MuscleNavigatorView abstractMuscleNavigatorView = new MuscleNavigatorView(container, exerciseId);
            abstractMuscleNavigatorView.setMuscles(exercise.getAffectedMuscles());

            abstractMuscleNavigatorView.load();

            // Resize image container
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
            // Sets the height to the screen width in pixels minus DeviceUtil.dpToPixelsBoxed(50).
            // For example, a 1080 px wide screen with a result of 150 gives 930.
            layoutParams.height = DeviceUtil.getScreenWidthPx() - DeviceUtil.dpToPixelsBoxed(50);
            container.setLayoutParams(layoutParams);

            container.addView(abstractMuscleNavigatorView.getView());

        }
    }


    /**
     * Subscribe for the finished SVG draw event, so we can continue loading the exercise muscle images one after the other
     *
     * @param event MuscleSelectedEvent
     */
    @Subscribe
    public void onSVGDrawFinish(MuscleSelectedEvent event) {

        // Worked example with three exercises: id 0 loads exercise 1, id 1 loads exercise 2, and
        // id 2 fails 2 > 2, so the view unregisters. With a single exercise the first event
        // unregisters at once.
        int exerciseId = event.getMuscleId();
        int nextExerciseId = exerciseId + 1;

        // Next exercise is available, continue loading muscle images
        if (container.getExercises().size() - 1 > exerciseId) {

            Exercise exercise = container.getExercises().get(nextExerciseId);
            loadMuscleImage(exercise, nextExerciseId);

        } else {
            // Stop listening for SVGDrawFinish events
            EventBus.unregister(this);
        }
    }


    public void loadMuscleList(Exercise exercise, LinearLayout exerciseView) {

        WebView webView = (WebView) exerciseView.findViewById(R.id.docu_input_exerciseinfo_musculature__web_view);
        List<AffectedMuscle> affectedMuscles = exercise.getAffectedMuscles();

        // A null or empty muscle list hides the WebView entirely.
        if (affectedMuscles != null && affectedMuscles.size() > 0) {

            StringBuilder htmlFragment = new StringBuilder();
            htmlFragment.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"main.css\" />");
            htmlFragment.append("<ul>");

            for (AffectedMuscle muscle : affectedMuscles) {
                try {
                    htmlFragment.append("<li>");
                    htmlFragment.append(TranslationUtil.getString(muscle.getLabelRes()));
                    htmlFragment.append("</li>");
                } catch (ValidationException e) {
                    TrackingLogger.logMessage(Log.ERROR, "ExerciseMusculatureContent", "Error while getting the resource identifier for the muscle wit the ID: " + muscle.getId());
                    TrackingLogger.reportException(e);
                }
            }
            htmlFragment.append("</ul>");

            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.loadDataWithBaseURL("file:///android_asset/css/", htmlFragment.toString(), "text/html", "UTF-8", null);
            webView.setBackgroundColor(0x00000000);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // This value replaces the fully transparent background set two lines above, so the
            // final background is argb(1, 0, 0, 0).
            webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        } else {
            webView.setVisibility(View.GONE);
        }
    }

}
