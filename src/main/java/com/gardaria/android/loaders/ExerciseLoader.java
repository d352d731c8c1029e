package com.gardaria.android.loaders;

import android.os.Message;

import com.gardaria.android.paging.DataSource;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.TrainingPlan;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one exercise by searching the training plan fetched from a local or remote loader.
 */
public class ExerciseLoader extends DataSource<Exercise> {
    /**
     * This value is passed to loader.fetchPage to choose the plan. Lookups in loadItem use their
     * own index.
     */
    private int exerciseId;
    private DepthLoader loader;

    /**
     * Sets the id after the private constructor has chosen the loader.
     */
    public ExerciseLoader(int pageSize, int exerciseId) {
        this(pageSize);
        setExerciseId(exerciseId);
    }

    @Override
    protected String makeKey(int index) {
        return String.valueOf(index);
    }

    public int getExerciseId() {
        return exerciseId;
    }

    public void setExerciseId(int exerciseId) {
        this.exerciseId = exerciseId;
    }

    /**
     * Loading a range of exercises is not supported.
     * @throws UnsupportedOperationException always
     */
    public k.b.e_2<ArrayList<Exercise>, Message, Double> loadRange(int startIndex, int itemCount) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setLimit(int limit) {
        this.pageSize = limit;
    }

    /**
     * A pageSize of 0 selects the remote loader at depth 6. Any other value selects local storage.
     */
    private ExerciseLoader(int pageSize) {
        super(pageSize);

        /* 0 pageSize means remote */
        if(pageSize == 0) {
            loader = new RemoteTrainingPlanLoader(pageSize);
            loader.setDepth(6);
        } else {
            loader = new LocalTrainingPlanLoader(pageSize);
        }
    }



    /**
     * index is compared with each exercise's api id, not with a position in the list. If several
     * exercises share an id, the first one wins.
     */
    @Override
    protected k.b.e_2<Exercise, Message, Double> loadItem(final int index) {
        final k.b.b<Exercise, Message, Double> result = new k.b.f.b<Exercise, Message, Double>();

        k.b.e_2<TrainingPlan, Message, Double> fetchPage = loader.fetchPage(getExerciseId());
        fetchPage.b(new k.b.c_2<TrainingPlan>() {
            @Override
            public void a(TrainingPlan trainingPlan) {

                /* Search all exercises of the plan for the requested id */
                List<Exercise> exercises = trainingPlan.getAllExercises();
                for (Exercise exercise : exercises) {
                    if (exercise.getApiId() == index) {
                        result.a(exercise);
                        return;
                    }
                }

                /* send not found message */
                Message m = Message.obtain(null, 0, 404, 0);
                result.b(m);
            }
        });

        fetchPage.a(new k.b.d_2<Message>() {
            @Override
            public void a(Message message) {
                result.b(message);
            }
        });

        result.a();
        return result;
    }

    /**
     * Cancels through the plan loader, because this class starts no request of its own.
     */
    @Override
    public boolean hasMore() {
        return loader.hasMore();
    }

    @Override
    protected String keyOf(Exercise exercise) {
        return makeKey(exercise.getApiId());
    }
}
