/*
 * Inflates the execution-details layout and fills it for one exercise: an optional title line, an
 * HTML description in a WebView styled by a bundled stylesheet, and, on demand, a video element or
 * an inline image gallery. bind must run before loadGallery, because fillViews stores the exercise
 * that loadGallery reads. Gallery images come from ExerciseManager when the exercise is an
 * Exercise; otherwise they come from ExerciseRepository, and only while the device is online.
 */
package com.gardaria.android.core.exercise;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.core.model.BaseExercise;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.StoredExercise;
import com.gardaria.android.core.model.dao.ExerciseManager;
import com.gardaria.android.core.model.dao.ExerciseRepository;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.core.view.element.CustomFontTextView;
import com.gardaria.android.core.view.gallery.GalleryItem;
import com.gardaria.android.core.view.gallery.GalleryOptions;
import com.gardaria.android.core.view.gallery.GalleryView;
import com.gardaria.android.util.DeviceUtil;

import java.util.ArrayList;

public class ExecutionDetailsView extends BaseWidget<LinearLayout> {
    private WebView explanationWebView;
    /**
     * Set by fillViews. It stays null until bind is called, and loadGallery dereferences it.
     */
    private BaseExercise exercise;

    public ExecutionDetailsView(ViewGroup container) {
        this.view = inflateView(R.layout.exercise_details_execution_view, container);
    }

    /**
     * The execution text is placed before the title with a space between them. When bindTitles is
     * false the title view is hidden, and execution is then unused.
     */
    public LinearLayout bind(BaseExercise exercise, String execution, boolean bindTitles) {
        fillViews(view, exercise, execution, bindTitles);
        return view;
    }

    public void loadGallery() {
        CustomFontTextView note = (CustomFontTextView) view.findViewById(R.id.exercise_details_execution_view__no_internet_no_video_text);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.exercise_details_execution_view__gallery_or_video_container);
        // Clearing first means a repeated call replaces the previous video or gallery instead of
        // adding a second one.
        container.removeAllViews();

        ArrayList<Image> images = new ArrayList<>();
        boolean isConnected = DeviceUtil.isNetworkConnected();
        // A non-Exercise is cast to StoredExercise. When it is offline, the image list stays
        // empty, so neither the video branch (it needs a connection) nor the gallery branch shows
        // anything.
        if (exercise instanceof Exercise) {
            images = (new ExerciseManager()).getGalleryImages((Exercise) exercise);
        } else if (isConnected) {
            images = new ExerciseRepository().convertGalleryImages((StoredExercise) exercise);
        }
        // The note is hidden by default and shown again only in the offline gallery case below.
        note.setVisibility(View.GONE);

        // A video takes precedence when its link is non-empty and the device is connected. The
        // first image becomes its cover, or the cover is null when there are no images.
        if (exercise.getVideoLink() != null && !exercise.getVideoLink().isEmpty() && isConnected) {
            Image coverImage = null;
            if (images.size() > 0) {
                coverImage = images.get(0);
            }
            VideoElementView videoView = new VideoElementView(exercise.getVideoLink(), coverImage, container);
            container.addView(videoView.getView());
        } else if (images.size() > 0) {
            ArrayList<GalleryItem> firstCellItems = new ArrayList<>();
            for (Image img : images) {
                GalleryItem item = new GalleryItem(img);
                firstCellItems.add(item);
            }
            GalleryOptions options = new GalleryOptions();
            options.setDisplayMode(GalleryOptions.DisplayMode.INLINE);
            options.setDotsVisible(true);
            options.setAutoScroll(false);
            options.setAction(GalleryOptions.ItemAction.EXECUTION);
            GalleryView gallery = new GalleryView(firstCellItems, 0, container, options);
            container.addView(gallery.getView());

            // Offline with a video available: tell the user the video needs a connection
            if (!isConnected && exercise.getVideoLink() != null && !exercise.getVideoLink().isEmpty()) {
                note.setVisibility(View.VISIBLE);
            }
        }
    }

    @SuppressLint("NewApi")
    private void fillViews(ViewGroup view, BaseExercise exercise, String execution, boolean bindTitles) {
        this.exercise = exercise;
        TextView exerciseName = (TextView) view.findViewById(R.id.exercise_details_execution_view__exercise_name);

        if (!bindTitles) {
            exerciseName.setVisibility(View.GONE);
        } else if (exercise.getTitle() != null) {
            exerciseName.setText(execution + " " + exercise.getTitle());
        }

        explanationWebView = (WebView) view.findViewById(R.id.exercise_details_execution_view__exercise_explanation_webview);
        if (exercise.getDescription() != null) {
            explanationWebView.setVisibility(View.VISIBLE);

            // The base URL passed below is the asset css folder, so the relative href here
            // resolves to main.css in that folder.
            String data = "<link rel=\"stylesheet\" type=\"text/css\" href=\"main.css\" />"
                    + exercise.getDescription();
            explanationWebView.loadDataWithBaseURL("file:///android_asset/css/", data, "text/html", "UTF-8", null);
            // The background starts fully transparent. On API 11 and above it is then replaced by
            // black with alpha 1 out of 255, and the layer type is set to none.
            explanationWebView.setBackgroundColor(0x00000000);
            if (Build.VERSION.SDK_INT >= 11) {
                explanationWebView.setLayerType(View.LAYER_TYPE_NONE, null);
                explanationWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
            }
            explanationWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            explanationWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        } else {
            // A null description hides the WebView entirely. An empty string still shows it, with
            // only the stylesheet link loaded.
            explanationWebView.setVisibility(View.GONE);
        }
    }
}
