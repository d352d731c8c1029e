/*
 * Inflates the musculature layout and fills it for one exercise. The layout holds a muscle
 * navigator image sized from the screen width, an optional title line, and a bulleted HTML list of
 * the affected muscles' translated names in a WebView. bind is the entry point and returns the
 * root layout. loadMuscles is public and can fill any WebView from a muscle list.
 */
package com.gardaria.android.core.exercise;

import android.annotation.SuppressLint;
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
import com.gardaria.android.exception.ValidationException;
import com.gardaria.android.muscle.MuscleNavigatorView;
import com.gardaria.android.core.model.BaseExercise;
import com.gardaria.android.core.model.filter.AffectedMuscle;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;

import java.util.List;
import java.util.Locale;

public class MusculatureDetailsView extends BaseWidget<LinearLayout> {

    public MusculatureDetailsView(ViewGroup container) {
        this.view = inflateView(R.layout.exercise_details_musculature_view, container);
    }

    public LinearLayout bind(BaseExercise exercise, String titlePrefix) {
        bindViews(view, exercise, titlePrefix);
        return this.getView();
    }

    @SuppressLint("NewApi")
    private void bindViews(LinearLayout view, BaseExercise exercise, final String muscle) {
        LinearLayout musclesContainer = (LinearLayout) view.findViewById(R.id.exercise_details_musculature_view_muscle_image_container);

        MuscleNavigatorView muscleNavigatorView = new MuscleNavigatorView(musclesContainer);
        muscleNavigatorView.setMuscles(exercise.getAffectedMuscles());
        muscleNavigatorView.load();

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) musclesContainer.getLayoutParams();
        int bordersSize = DeviceUtil.dpToPixelsBoxed(50);
        // Height equals screen width minus 50 dp in pixels. For example, if the screen is 1080 px
        // wide and 50 dp comes to 150 px, the container is 930 px tall.
        int musclesImageSize = DeviceUtil.getScreenWidthPx() - bordersSize;
        layoutParams.height = musclesImageSize;

        musclesContainer.setLayoutParams(layoutParams);
        musclesContainer.addView(muscleNavigatorView.getView());

        TextView muscleName = (TextView) view.findViewById(R.id.exercise_details_musculature_view_exercise_name);

        // A null or empty prefix hides the title. A non-null title is upper-cased with the English
        // locale, so the result does not depend on the device language.
        if (muscle == null || muscle.equals("")) {
            muscleName.setVisibility(View.GONE);
        } else if (exercise.getTitle() != null) {
            muscleName.setText(muscle + " " + exercise.getTitle().toUpperCase(Locale.ENGLISH));
        }
        WebView musclesDetailsWebView = (WebView) view.findViewById(R.id.exercise_details_musculature_view_web_view);

        loadMuscles(exercise.getAffectedMuscles(), musclesDetailsWebView);
    }

    public void loadMuscles(List<AffectedMuscle> muscles, WebView webView) {
        // A null or empty list hides the WebView.
        if (muscles == null || muscles.size() <= 0) {
            webView.setVisibility(View.GONE);
        } else {
            StringBuilder soup = new StringBuilder();
            soup.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"main.css\" />");
            soup.append("<ul>");
            for (AffectedMuscle m : muscles) {
                try {
                    soup.append("<li>");
                    soup.append(TranslationUtil.getString(m.getLabelRes()));
                    soup.append("</li>");
                } catch (ValidationException e) {
                    // A muscle whose label cannot be resolved is logged and reported, and the loop
                    // goes on to list the remaining muscles.
                    TrackingLogger.logMessage(Log.ERROR, "ExerciseMusculatureContent",
                            "Error while getting the resource identifier for "
                                    + "the muscle wit the ID: " + m.getId()
                    );
                    TrackingLogger.reportException(e);
                }
            }
            soup.append("</ul>");
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.loadDataWithBaseURL("file:///android_asset/css/", soup.toString(), "text/html", "UTF-8", null);
            webView.setBackgroundColor(0x00000000);
            // The software layer type is set here without an SDK check, and the background goes
            // from transparent to black at alpha 1.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        }
    }
}
