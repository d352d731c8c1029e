/*
 * Builds an exercise header: an inline image gallery with one captioned item per exercise in the
 * container, followed by the container's method title and description. The constructor inflates
 * the layout and then fills both parts from the container, hiding any text view whose text is null
 * or empty. attachToScrollView adds an optional parallax effect by shifting the whole view down as
 * a scroll view scrolls. release unregisters that listener and drops the gallery items and
 * listener references, so it belongs at the end of the widget's life.
 */
package com.gardaria.android.core.exercise.info;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.core.view.gallery.GalleryItem;
import com.gardaria.android.core.view.gallery.GalleryOptions;
import com.gardaria.android.core.view.gallery.GalleryView;

import java.util.ArrayList;

public class ExerciseInfoGallery extends BaseWidget<LinearLayout> {

    /**
     * Source of the exercise list, method and description; read only during construction.
     */
    private final ExerciseContainer exerciseContainer;
    /**
     * Set together with scrollObserver by attachToScrollView so release can unregister this
     * listener from the same observer it was added to.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private ViewTreeObserver scrollObserver;
    private ArrayList<GalleryItem> galleryItems;

    public ExerciseInfoGallery(final ExerciseContainer exerciseContainer, final ViewGroup container) {

        this.exerciseContainer = exerciseContainer;
        // Inflation has to come first because both fill steps look up children of view.
        view = inflateView(R.layout.general_exerciseinfo_topgallery, container);

        buildGallery();
        fillMethodDescription();
    }

    private void buildGallery() {

        galleryItems = new ArrayList<>();

        final ArrayList<Exercise> exercises = exerciseContainer.getExercises();
        // An empty list adds no items, but the gallery is still created and added.
        final int count = exercises.size();

        for (int i = 0; i < count; i++) {
            final Exercise exercise = exercises.get(i);
            final GalleryItem item = new GalleryItem(exercise.getDetailImage());

            // A single exercise gets its bare title; with two or more, index i is shifted into the
            // uppercase letters, so the third exercise (i = 2) is captioned "C " plus its title.
            if (count < 2) {
                item.setCaption(exercise.getTitle());
            } else {
                // Prefix each exercise with a letter: A, B, C, ...
                final char letter = (char)(65 + i);
                item.setCaption(letter + " " + exercise.getTitle());
            }

            galleryItems.add(item);
        }

        final LinearLayout galleryContainer = (LinearLayout) view.findViewById(R.id.docu_input_exerciseinfo__gallery_container);
        final GalleryOptions options = new GalleryOptions();
        options.setDisplayMode(GalleryOptions.DisplayMode.INLINE);
        options.setDotsVisible(true);
        options.setAutoScroll(false);
        final GalleryView gallery = new GalleryView(galleryItems, 0, galleryContainer, options);

        galleryContainer.addView(gallery.getView());
    }

    private void fillMethodDescription() {

        final TextView methodTitle = (TextView) view.findViewById(R.id.docu_input_exerciseinfo_topgallery__methoddescription_title);
        if (exerciseContainer.getMethod() != null && !exerciseContainer.getMethod().isEmpty()) {
            methodTitle.setText(exerciseContainer.getMethod());
        } else {
            methodTitle.setVisibility(View.GONE);
        }

        final TextView methodDescription = (TextView) view.findViewById(R.id.docu_input_exerciseinfo_topgallery__methoddescription_description);
        if (exerciseContainer.getDescription() != null && !exerciseContainer.getDescription().isEmpty()) {
            methodDescription.setText(exerciseContainer.getDescription());
        } else {
            methodDescription.setVisibility(View.GONE);
        }

        final View methodDescriptionContainer = view.findViewById(R.id.docu_input_exerciseinfo_topgallery__methoddescription_container);
        // The container is shown even when both the title and the description end up hidden.
        methodDescriptionContainer.setVisibility(View.VISIBLE);
    }

    public void release() {
        // A ViewTreeObserver stops being alive once its view tree is torn down, and removing a
        // listener from a dead observer throws IllegalStateException, hence the check.
        if (scrollObserver != null && scrollObserver.isAlive()) {
            scrollObserver.removeOnScrollChangedListener(scrollListener);
            scrollObserver = null;
        }
        scrollListener = null;
        galleryItems = null;
    }

    public void attachToScrollView(final ScrollView scrollView) {

        if (scrollView != null) {
            scrollObserver = scrollView.getViewTreeObserver();

            // Parallax: move the gallery at half the scroll speed
            scrollListener = new ViewTreeObserver.OnScrollChangedListener() {

                @Override
                public void onScrollChanged() {
                    // At scrollY 300 the view is translated 150 px down; zero or negative results,
                    // as from overscroll, pin it at 0.
                    final float newY =((float)scrollView.getScrollY())/2f;
                    if (newY > 0) {
                        view.setTranslationY(newY);
                    } else {
                        view.setTranslationY(0);
                    }
                }
            };
            scrollObserver.addOnScrollChangedListener(scrollListener);
        }
    }
}
