/*
 * Chooses a row view by how many exercises a container holds: one, two and three map to single,
 * dual and triple rows. Each row gets a content description ending in the given tag. Any other
 * count is reported as a ValidationException and yields null, and so does an exception while
 * building a single row, so callers receive null in those cases.
 */
package com.gardaria.android.exercise.list.item;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.exception.ValidationException;
import com.gardaria.android.core.model.ExerciseContainer;

public class ExerciseItemFactory {

    /**
     * Uses 1337 as the tag when the caller supplies none.
     */
    public ExerciseRowView createItem(ExerciseContainer exercise, int m) {
        return createItemWithTag(exercise, m, 1337);
    }

    public ExerciseRowView createItemWithTag(ExerciseContainer exerciseContainer, int m, int tag) {

        ExerciseRowView exerciseRowView = null;
        switch (exerciseContainer.getExercises().size()) {
            case 1:
                // Only the single-exercise branch catches exceptions: it logs and reports them and
                // leaves the result null. Dual and triple construction errors reach the caller.
                try {
                    exerciseRowView = new SingleExerciseRow(exerciseContainer, m);
                    exerciseRowView.getView().setContentDescription("ui_test__training_single_exercise_" + tag);
                } catch (Exception e) {
                    TrackingLogger.logUntagged("nullpointer in ExerciseListSingleExerciseActiveItem");
                    TrackingLogger.reportException(e);
                }
                break;
            case 2:
                exerciseRowView = new DualExerciseRow(exerciseContainer, m);
                exerciseRowView.getView().setContentDescription("ui_test__training_super_exercise_" + tag);
                break;
            case 3:
                exerciseRowView = new TripleExerciseRow(exerciseContainer, m);
                exerciseRowView.getView().setContentDescription("ui_test__training_tri_exercise_" + tag);
                break;
            // Covers a count of zero or more than three; nothing is built.
            default:
                TrackingLogger.reportException(new ValidationException(
                        "Unhandled type of exercise, exercise container contains: "
                                + exerciseContainer.getExercises().size() + " exercises. TMP: "
                                + exerciseContainer.isTemporary()));
        }
        return exerciseRowView;
    }
}
