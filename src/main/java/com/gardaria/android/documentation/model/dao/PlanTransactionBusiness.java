/*
 * Applies plan-edit transactions to stored training plans, either in one week or carried through
 * every later week up to the plan's recommended duration. Each operation reloads the target plan
 * by id and locates a training container by week, workout position and container number. It then
 * edits exercise containers through the inherited helper businesses and sorts, renumbers and saves
 * the affected sibling rows. applyTransactions and applyCleanedTransactions start the matching
 * background task with a loading dialog. Their handler downloads images for added exercises, runs
 * the caller's action and hides the dialog. addViewByTransaction inserts a row for an added
 * container into a displayed list.
 */
package com.gardaria.android.documentation.model.dao;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.callback.Action;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.exception.ValidationException;
import com.gardaria.android.core.model.DatabaseIdentificationParcable;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.TrainingContainerRepository;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.model.transactions.AbstractPlanBusiness;
import com.gardaria.android.core.model.transactions.EditPlanTransaction;
import com.gardaria.android.core.model.transactions.ExerciseTransactionBuilder;
import com.gardaria.android.exercise.list.item.ExerciseItemFactory;
import com.gardaria.android.exercise.list.item.ExerciseRowView;
import com.gardaria.android.exercise.list.item.RowView;
import com.gardaria.android.exercise.list.item.TrainingTitleRow;

import java.util.ArrayList;
import java.util.Arrays;

public class PlanTransactionBusiness extends AbstractPlanBusiness {
    private static final String TAG = "c";

    @Override
    protected ArrayList<RowView> addViewByTransaction(ArrayList<RowView> rowViews, EditPlanTransaction transaction) {
        int insertPosition;

        // An explicit switch position wins; a value below zero means the position is derived from
        // the title rows.
        if (transaction.getSwitchExercisePosition() > -1) {
            insertPosition = transaction.getSwitchExercisePosition();
        } else {
            boolean foundPosition = false;
            int index = -1;
            int number = 0;

            // index counts title rows seen, starting at -1 so the first title gives 0, and number
            // counts rows visited. The loop stops at the title of container target+1. Example:
            // rows [T0, E, E, T1, E] with target 0 stop at T1 with number 4, giving insertPosition
            // 3, just before T1. For the last container nothing matches, number equals the list
            // size and the row is appended.
            for (RowView row : rowViews) {
                number++;

                if (row instanceof TrainingTitleRow) {
                    index++;
                }

                if (index == transaction.getTargetTrainingContainerNumber() + 1) {
                    foundPosition = true;
                    break;
                }
            }

            insertPosition = number;
            // insert before the title row of the following training container
            if (foundPosition) {
                insertPosition--;
            }
        }

        DatabaseIdentificationParcable exerciseContainer = transaction.getExerciseContainer();
        // The plan is reloaded by id so the container lookup works on stored state rather than the
        // transaction's copy.
        TrainingPlan targetPlan = trainingPlanBusiness.getById(transaction.getEagerTargetPlan().getId());
        TrainingContainer trainingContainer = trainingPlanBusiness.getContainerAt(targetPlan,
                transaction.getTargetWeekNumber(), transaction.getTargetWorkoutPosition(), transaction.getTargetTrainingContainerNumber());

        // The row is built from a clone, so re-pointing its training container does not touch the
        // transaction's own container object.
        exerciseContainer = (ExerciseContainer) exerciseContainer.clone();

        ((ExerciseContainer) exerciseContainer).setTrainingContainer(trainingContainer);

        ExerciseRowView rowView =
                new ExerciseItemFactory().createItem((ExerciseContainer) exerciseContainer, -1);
        if (rowView != null) {
            rowView.setTrainingContainer(trainingContainer);

            // When the computed position lies past the end, the row is appended instead, because
            // add(index, ...) would throw for an index above the size.
            if (rowViews.size() >= insertPosition) {
                rowViews.add(insertPosition, rowView);
            } else {
                rowViews.add(rowView);
            }
        }
        return rowViews;
    }

    /**
     * call this after each DELETE_EXERCISE transaction
     *
     * @param transaction EditPlanTransaction
     * @return ArrayList of ExerciseContainer objects
     */
    public ArrayList<ExerciseContainer> copyExerciseContainerToLaterWeeks(EditPlanTransaction transaction) {
        TrainingPlan targetPlan = trainingPlanBusiness.getById(transaction.getEagerTargetPlan().getId());
        ArrayList<ExerciseContainer> copiedContainer = new ArrayList<ExerciseContainer>();

        // Visits every week from the transaction's week through the recommended duration
        // inclusive; e.g. week 2 in a 4-week plan visits weeks 2, 3 and 4.
        for (int i = transaction.getTargetWeekNumber(); i <= targetPlan.getRecommendedDuration(); i++) {
            ExerciseContainer container = exerciseContainerBusiness.findCopiedContainer(
                    targetPlan,
                    transaction.getExerciseContainer(),
                    i
            );

            // A week without a copied counterpart is skipped and adds nothing to the returned
            // list.
            if (container != null) {
                copiedContainer.add(container);

                exerciseContainerBusiness.detachContainer(container);

                // After detaching, the remaining siblings in that week are sorted, renumbered and
                // saved, so their positions are recomputed without the removed container.
                ArrayList<ExerciseContainer> rowsToShift = container.getTrainingContainer().getExerciseContainer();

                exerciseContainerBusiness.sortContainers(rowsToShift);
                exerciseContainerBusiness.renumberContainers(rowsToShift);
                exerciseContainerBusiness.saveAll(rowsToShift);
            }
        }

        return copiedContainer;
    }

    /**
     * Deletes in the target week only: the day is flagged, the transaction's container is detached
     * and the remaining siblings are renumbered.
     */
    public void deleteExerciseContainer(EditPlanTransaction transaction) {
        TrainingPlan targetPlan = trainingPlanBusiness.getById(transaction.getEagerTargetPlan().getId());
        // The training container is looked up before detaching, so its sibling list is at hand for
        // renumbering afterwards.
        TrainingContainer oldContainer = trainingPlanBusiness.getContainerAt(targetPlan,
                transaction.getTargetWeekNumber(), transaction.getTargetWorkoutPosition(), transaction.getTargetTrainingContainerNumber());

        trainingDayBusiness.markDeletedExercise(oldContainer.getTrainingDay());

        ExerciseContainer exerciseContainer = transaction.getExerciseContainer();

        exerciseContainerBusiness.detachContainer(exerciseContainer);

        //shift the later containers within the training container by one position
        ArrayList<ExerciseContainer> rowsToShift = oldContainer.getExerciseContainer();

        exerciseContainerBusiness.sortContainers(rowsToShift);
        exerciseContainerBusiness.renumberContainers(rowsToShift);
        exerciseContainerBusiness.saveAll(rowsToShift);
    }

    public void changeWorkoutTitleInLaterWeeks(EditPlanTransaction transaction) {
        ArrayList<TrainingDay> daysToSave = new ArrayList<TrainingDay>();
        TrainingPlan targetPlan = trainingPlanBusiness.getById(transaction.getEagerTargetPlan().getId());
        TrainingDay day = trainingDayBusiness.getById(transaction.getTargetWorkoutId());

        // Starts at the edited day's own week, so that day is renamed too; e.g. a day at position
        // 1 in week 3 of a 5-week plan renames position-1 days in weeks 3 to 5. Weeks without such
        // a day are skipped.
        for (int i = day.getWeek(); i <= targetPlan.getRecommendedDuration(); i++) {
            TrainingDay pageDay = trainingPlanBusiness.getDayAt(targetPlan, i, day.getPosition());

            if (pageDay != null) {
                pageDay.setTitle(transaction.getTitle());
                daysToSave.add(pageDay);
            }
        }
        // All renamed days are saved in one call after the loop.
        trainingDayBusiness.saveDays(daysToSave);
    }

    /**
     * Renames only the single day given by the transaction's workout id.
     */
    public void changeWorkoutTitle(EditPlanTransaction transaction) {
        TrainingDay day = trainingDayBusiness.getById(transaction.getTargetWorkoutId());
        day.setTitle(transaction.getTitle());
        trainingDayBusiness.saveDay(day);
    }

    public ArrayList<ExerciseContainer> moveExerciseContainerOnce(EditPlanTransaction transaction) {
        TrainingPlan targetPlan = trainingPlanBusiness.getById(transaction.getEagerTargetPlan().getId());
        TrainingContainer targetTrainingContainer = trainingPlanBusiness
                .getContainerAt(targetPlan, transaction.getTargetWeekNumber(), transaction.getTargetWorkoutPosition(),
                        transaction.getTargetTrainingContainerNumber());
        // Sorting and renumbering first lets the inherited overload start from positions in
        // sequence.
        ArrayList<ExerciseContainer> originalContainers = targetTrainingContainer.getExerciseContainer();

        exerciseContainerBusiness.sortContainers(originalContainers);
        exerciseContainerBusiness.renumberContainers(originalContainers);

        // The returned order is what ApplyTransactionsTask later passes to
        // reorderExerciseContainersInLaterWeeks.
        return moveExerciseContainerOnce(targetTrainingContainer,
                originalContainers, transaction);
    }

    /**
     * Mirrors the target week's new order into each later week. Counterparts are matched by
     * original container id and placed at the position they hold in newOrder. Containers left
     * unplaced fill the remaining slots in their sorted order.
     */
    public void reorderExerciseContainersInLaterWeeks(ArrayList<ExerciseContainer> newOrder,
                                                      ArrayList<EditPlanTransaction> transactions) {
        // Only the first move supplies week, workout and container number; the list must not be
        // empty, and ApplyTransactionsTask calls this only after at least one move.
        EditPlanTransaction first = transactions.get(0);
        int firstWeek = first.getTargetWeekNumber();
        TrainingPlan targetPlan = trainingPlanBusiness.getById(first.getEagerTargetPlan().getId());

        // Returns early when the move happened in the last week, since there are no later weeks to
        // update.
        if (firstWeek == targetPlan.getRecommendedDuration())
            return;

        for (int i = firstWeek + 1; i <= targetPlan.getRecommendedDuration(); i++) {
            TrainingContainer trainingContainer = trainingPlanBusiness.getContainerAt(targetPlan, i,
                    first.getTargetWorkoutPosition(), first.getTargetTrainingContainerNumber());
            ArrayList<ExerciseContainer> exerciseContainers = trainingContainer.getExerciseContainer();

            exerciseContainerBusiness.sortContainers(exerciseContainers);
            exerciseContainerBusiness.renumberContainers(exerciseContainers);

            int size = exerciseContainers.size();
            // Slot k holds the container for position k; slots left null are filled by the loop
            // below.
            ExerciseContainer[] newContainers = new ExerciseContainer[size];

            try {
                for (ExerciseContainer container : newOrder) {
                    int index = -1;
                    for (int m = 0; m < exerciseContainers.size(); m++) {
                        // Matching uses original ids because each week holds its own copies. A
                        // missing original raises NullPointerException, which is reported below
                        // and ends matching for this week, leaving the unmatched containers to the
                        // fill loop.
                        if (exerciseContainers.get(m).getEagerOriginalExerciseContainer().getId()
                                == container.getEagerOriginalExerciseContainer().getId()) {
                            index = m;
                            break;
                        }
                    }

                    if (index != -1) {
                        ExerciseContainer containerInLaterWeek = exerciseContainers.get(index);
                        int position = container.getPosition();
                        containerInLaterWeek.setPosition(position);
                        // A position at or beyond this week's size is not placed, and that
                        // container stays in the list to fill a gap; e.g. with 3 containers,
                        // position 4 is left for the fill loop.
                        if (position < size) {
                            newContainers[position] = containerInLaterWeek;
                            // Removing the placed container keeps it from being matched again or
                            // used to fill another slot.
                            exerciseContainers.remove(index);
                        }
                    }
                }
            } catch (NullPointerException error) {
                TrackingLogger.reportException(new ValidationException("User has corrupted plan, exerciseContainer has no original " +
                        error.toString()));
            }


            //just add the still needed objects back
            for (int k = 0; k < size; k++) {
                // Each empty slot takes the first remaining container; when none remain, the slot
                // stays null.
                if (newContainers[k] == null) {
                    ExerciseContainer container = findFirstNonNullContainer(exerciseContainers);

                    if (container != null) {
                        newContainers[k] = container;
                    }

                    exerciseContainers.remove(container);
                }
            }

            ArrayList<ExerciseContainer> exerciseContainerArrayList = new ArrayList<ExerciseContainer>(
                    Arrays.asList(newContainers));

            //renumber the positions
            exerciseContainerBusiness.renumberContainers(exerciseContainerArrayList);
            trainingContainer.setExerciseContainer(exerciseContainerArrayList);
            trainingContainerBusiness.updateContainer(trainingContainer, true);
        }
    }

    /**
     * Adds a saved duplicate of the transaction's container to the target week's training
     * container and returns that duplicate.
     */
    public ExerciseContainer addExerciseContainer(EditPlanTransaction transaction) {
        ExerciseContainer addedContainer;
        ExerciseContainer copiedContainer = transaction.getExerciseContainer();
        TrainingPlan targetPlan = trainingPlanBusiness.getById(transaction.getEagerTargetPlan().getId());
        TrainingContainer addToContainer = trainingPlanBusiness.getContainerAt(targetPlan,
                transaction.getTargetWeekNumber(), transaction.getTargetWorkoutPosition(), transaction.getTargetTrainingContainerNumber());

        // The transaction's container is linked to the original training container before
        // applyTemporary, while the duplicate below is placed into this week's container.
        copiedContainer.setTrainingContainer(addToContainer.getEagerOriginalTrainingContainer());

        exerciseContainerBusiness.applyTemporary(copiedContainer, false, true);

        trainingDayBusiness.markAddedExercise(addToContainer.getTrainingDay());

        addedContainer = exerciseContainerBusiness.duplicateContainer(transaction.getExerciseContainer(), addToContainer);

        // Takes the second container's position when one is given, otherwise appends after the
        // current maximum; e.g. a maximum of 4 gives 5.
        int position = transaction.getSecondExerciseContainer() != null ?
                transaction.getSecondExerciseContainer().getPosition() :
                exerciseContainerBusiness.getMaxPosition(addToContainer) + 1;
        exerciseContainerBusiness.addToTraining(addedContainer, addToContainer,
                position);

        // Siblings are sorted, renumbered and saved only on the append path, that is, when no
        // second container is given.
        if (transaction.getSecondExerciseContainer() == null) {
            //shift the later containers within the training container by one position
            ArrayList<ExerciseContainer> rowsToShift = addToContainer.getExerciseContainer();

            exerciseContainerBusiness.sortContainers(rowsToShift);
            exerciseContainerBusiness.renumberContainers(rowsToShift);
            exerciseContainerBusiness.saveAll(rowsToShift);
        }

        // The added container is saved last, after its siblings.
        exerciseContainerBusiness.saveContainer(addedContainer, true);

        return addedContainer;
    }

    public void applyCleanedTransactions(TrainingPlan plan,
                                         final Action action) {
        // A Handler built with no arguments binds to the calling thread's Looper, so this must be
        // called on a thread that has one; onPostExecute delivers the message there.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ArrayList<Exercise> addedExercises = (ArrayList<Exercise>) msg.obj;
                imageBusiness.downloadImages(addedExercises);
                if (action != null) {
                    action.perform();
                }
                LoadingDialogManager.hideLoading();
            }
        };

        AsyncTask<Void, Void, Boolean> task =
                new CleanTransactionsTask(handler, plan);
        // The dialog is shown before the task starts and hidden by the handler once the action has
        // run.
        LoadingDialogManager.showLoadingOnMain();
        task.execute();
    }

    /**
     * Returns null for an empty list or for a list that holds only nulls.
     */
    private ExerciseContainer findFirstNonNullContainer(ArrayList<ExerciseContainer> exerciseContainers) {
        for (ExerciseContainer container : exerciseContainers) {
            if (container != null)
                return container;
        }
        return null;
    }

    /**
     * call this after each ADD_EXERCISE transaction
     *
     * @param transaction EditPlanTransaction
     * @return ArrayList of ExerciseContainer
     */
    public ArrayList<ExerciseContainer> insertExerciseContainerInAllWeeks(EditPlanTransaction transaction) {
        ArrayList<ExerciseContainer> exerciseContainers = new ArrayList<ExerciseContainer>();
        ExerciseContainer inserted;
        ExerciseContainer addingContainer = transaction.getExerciseContainer();
        // This first lookup uses the transaction's eager plan directly, while the loop below uses
        // the plan reloaded by id.
        TrainingContainer trainingContainer = trainingPlanBusiness.getContainerAt(transaction.getEagerTargetPlan(),
                transaction.getTargetWeekNumber(), transaction.getTargetWorkoutPosition(), transaction.getTargetTrainingContainerNumber());

        // When no container matches, the miss is logged and the transaction's container is left
        // without a training container.
        if (trainingContainer != null) {
            addingContainer.setTrainingContainer(trainingContainer.getEagerOriginalTrainingContainer());
        } else {
            TrackingLogger.logMessage(Log.WARN, TAG, "Find matching training container failed");
            TrackingLogger.logInfo("Find matching training container failed");
        }

        exerciseContainerBusiness.applyTemporary(addingContainer, false, true);

        TrainingPlan plan = trainingPlanBusiness.getById(transaction.getEagerTargetPlan().getId());

        // Adds one duplicate per week from the target week through the duration; e.g. week 2 of a
        // 4-week plan returns 3 containers, with week 2's first, which is the one
        // ApplyTransactionsTask reports.
        for (int i = transaction.getTargetWeekNumber(); i <= plan.getRecommendedDuration(); i++) {
            inserted = exerciseContainerBusiness.duplicateContainer(transaction.getExerciseContainer(), null);
            trainingContainer = trainingPlanBusiness.getContainerAt(plan, i, transaction.getTargetWorkoutPosition(), transaction.getTargetTrainingContainerNumber());
            // Follows the same position rule as addExerciseContainer: the second container's
            // position, or one past the week's maximum.
            int position = transaction.getSecondExerciseContainer() != null ?
                    transaction.getSecondExerciseContainer().getPosition() :
                    exerciseContainerBusiness.getMaxPosition(trainingContainer) + 1;
            exerciseContainerBusiness.addToTraining(inserted, trainingContainer,
                    position);

            if (transaction.getSecondExerciseContainer() == null) {
                //shift the later containers within the training container by one position
                ArrayList<ExerciseContainer> rowsToShift = trainingContainer.getExerciseContainer();

                exerciseContainerBusiness.sortContainers(rowsToShift);
                exerciseContainerBusiness.renumberContainers(rowsToShift);
                exerciseContainerBusiness.saveAll(rowsToShift);
            }

            // The container is collected before it is saved, and the list keeps the order of the
            // weeks.
            exerciseContainers.add(inserted);

            exerciseContainerBusiness.saveContainer(inserted, true);
        }

        return exerciseContainers;
    }

    /**
     * Same flow as applyCleanedTransactions, but runs ApplyTransactionsTask, which carries the
     * edits into later weeks.
     */
    public void applyTransactions(final TrainingPlan plan, final Action action) {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ArrayList<Exercise> addedExercises = (ArrayList<Exercise>) msg.obj;
                imageBusiness.downloadImages(addedExercises);
                if (action != null) {
                    action.perform();
                }
                LoadingDialogManager.hideLoading();
            }
        };

        AsyncTask<Void, Void, Boolean> task =
                new ApplyTransactionsTask(handler, plan);
        LoadingDialogManager.showLoadingOnMain();
        task.execute();
    }

    /**
     * Collects every training container of the target week's days, finds the one whose original is
     * the builder's target, and returns one past its highest exercise position; e.g. 3 when the
     * maximum is 2.
     */
    public int computeInsertPosition(ExerciseTransactionBuilder target) {
        TrainingPlanRepository dao = new TrainingPlanRepository();
        TrainingContainerRepository tcDao = new TrainingContainerRepository();

        TrainingPlan plan = dao.getById(target.getTargetPlanId());
        ArrayList<TrainingDay> days = dao.getWeekDays(plan, target.getTargetWeekNumber());
        ArrayList<TrainingContainer> containers = tcDao.collectContainers(days);
        TrainingContainer container = tcDao.findByOriginal(target.getTargetTrainingContainer(), containers);
        return exerciseContainerBusiness.getMaxPosition(container) + 1;
    }
}
