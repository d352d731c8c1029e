/*
 * Loads a single exercise by finding it inside a training plan fetched through a delegate plan
 * loader. A zero page size selects the remote delegate with depth 6, any other size the local one.
 * loadItem searches the plan's exercises for the requested API id. It resolves with the first
 * match or rejects with a not-found Message. Range loading always throws.
 */
package com.gardaria.android.loaders;

import android.os.Message;

import com.gardaria.android.paging.DataSource;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.TrainingPlan;

import java.util.ArrayList;
import java.util.List;

public class ExerciseLoader extends DataSource<Exercise> {
    /**
     * Id passed to the delegate's fetchPage on every loadItem call.
     */
    private int exerciseId;
    private DepthLoader loader;

    public ExerciseLoader(int pageSize, int exerciseId) {
        // The private constructor chooses the delegate, then the id is stored.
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
    public org.jdeferred.Promise<ArrayList<Exercise>, Message, Double> loadRange(int startIndex, int itemCount) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setLimit(int limit) {
        // The limit replaces the page size.
        this.pageSize = limit;
    }

    private ExerciseLoader(int pageSize) {
        super(pageSize);

        /* 0 pageSize means remote */
        if(pageSize == 0) {
            // A zero page size means a remote fetch with depth 6; otherwise plans come from local
            // storage.
            loader = new RemoteTrainingPlanLoader(pageSize);
            loader.setDepth(6);
        } else {
            loader = new LocalTrainingPlanLoader(pageSize);
        }
    }



    @Override
    protected org.jdeferred.Promise<Exercise, Message, Double> loadItem(final int index) {
        final org.jdeferred.Deferred<Exercise, Message, Double> result = new org.jdeferred.impl.DeferredObject<Exercise, Message, Double>();

        // The id given to fetchPage is the stored exercise id.
        org.jdeferred.Promise<TrainingPlan, Message, Double> fetchPage = loader.fetchPage(getExerciseId());
        fetchPage.done(new org.jdeferred.DoneCallback<TrainingPlan>() {
            @Override
            public void onDone(TrainingPlan trainingPlan) {

                /* Search all exercises of the plan for the requested id */
                List<Exercise> exercises = trainingPlan.getAllExercises();
                for (Exercise exercise : exercises) {
                    // The index is compared with each exercise's API id, not its list position.
                    // For example, loadItem(17) resolves with the first exercise whose API id is
                    // 17.
                    if (exercise.getApiId() == index) {
                        result.resolve(exercise);
                        return;
                    }
                }

                /* send not found message */
                Message m = Message.obtain(null, 0, 404, 0);
                // The not-found Message has what 0 and arg1 404.
                result.reject(m);
            }
        });

        fetchPage.fail(new org.jdeferred.FailCallback<Message>() {
            @Override
            public void onFail(Message message) {
                // Delegate failures pass through unchanged.
                result.reject(message);
            }
        });

        result.promise();
        return result;
    }

    @Override
    public boolean cancel() {
        return loader.cancel();
    }

    @Override
    protected String keyOf(Exercise exercise) {
        // The key is the API id in decimal, for example 17 becomes "17".
        return makeKey(exercise.getApiId());
    }
}
