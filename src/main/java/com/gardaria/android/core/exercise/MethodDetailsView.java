/*
 * Inflates the method layout and shows the exercise container's description text, or hides that
 * section when the description is null or empty; show binds the exercise and returns the root
 * layout.
 */
package com.gardaria.android.core.exercise;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gardaria.android.R;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.core.view.element.CustomFontTextView;

public class MethodDetailsView extends BaseWidget<LinearLayout> {
    private Exercise exercise;
    private ExerciseContainer exerciseContainer;

    public MethodDetailsView(ViewGroup container) {
        this.view = inflateView(R.layout.exercise_details_method_view, container);
    }

    /**
     * The exercise's container must be non-null because its description is read right away.
     */
    private void bindExercise(Exercise exercise) {
        this.exercise = exercise;
        this.exerciseContainer = exercise.getExerciseContainer();

        if (this.exerciseContainer.getDescription() != null && this.exerciseContainer.getDescription().length() > 0) {
            LinearLayout view = (LinearLayout) this.getView().findViewById(R.id.exercise_details_method_view);
            view.setVisibility(View.VISIBLE);
            CustomFontTextView text = (CustomFontTextView) view.findViewById(R.id.exercise_details_method_view_text);
            text.setText(this.exerciseContainer.getDescription());
        } else {
            this.getView().findViewById(R.id.exercise_details_method_view).setVisibility(View.GONE);
        }
    }

    public LinearLayout show(Exercise exercise) {
        bindExercise(exercise);
        return this.getView();
    }
}
