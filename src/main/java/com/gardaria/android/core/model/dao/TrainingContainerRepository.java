/*
 * Manages training containers within a training day, together with their exercise containers,
 * which it handles through ExerciseContainerBusiness. removeContainer and updateContainer call
 * indexInDay first so that the day's list is sorted in place by position. copyWithOriginal links
 * the new container back to its source and duplicates its children, while duplicateForDay drops
 * that link and creates fresh children. The deletion helpers remove exercise containers before
 * their training containers.
 */
package com.gardaria.android.core.model.dao;

import android.annotation.SuppressLint;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseManager;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.dao2.TrainingContainerDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TrainingContainerRepository extends BaseDao<TrainingContainer> {

  ExerciseContainerBusiness exerciseBusiness;

  public TrainingContainerRepository() {
    super(TrainingContainerDao.getInstance());
    exerciseBusiness = new ExerciseContainerBusiness();
  }

  /**
   * Sorts the day's container list in place, then returns the matching container's position in it,
   * found by id, or -1 if it is absent.
   */
  public int indexInDay(TrainingContainer container) {

    ArrayList<TrainingContainer> trainingContainers = container.getTrainingDay().getTrainingContainer();
    sortByPosition(trainingContainers);
    int index = -1;

    for (int i = 0; i < trainingContainers.size(); i++) {
      if (trainingContainers.get(i).getId() == container.getId()) {
        index = i;
        break;
      }
    }

    return index;
  }

  /**
   * Clears the training-container table. With emptyLinking it also clears the exercise containers
   * through their business class.
   */
  @SuppressLint("DoNotUse")
  public void clearAll(boolean emptyLinking) {

    super.clear();
    if (emptyLinking) {
      exerciseBusiness.clearAll(true);
    }
  }

  public void removeContainers(ArrayList<TrainingContainer> containers) {

    for (TrainingContainer container : containers) {
      removeContainer(container);
    }
  }

  /**
   * Removes the container's exercise containers, then persists the container itself with update
   * rather than deleting it.
   */
  public void removeContainer(TrainingContainer container) {
    // sorts the containers of the day by position
    indexInDay(container);

    ExerciseContainerBusiness exerciseContainerBusiness = new ExerciseContainerBusiness();
    exerciseContainerBusiness.removeContainers(container.getExerciseContainer());
    update(container);
  }

  /**
   * The exercise containers are sorted on the source's own list, then each is duplicated under the
   * new container in that order. The copy has no id yet, so saving it creates a new row.
   */
  public TrainingContainer copyWithOriginal(TrainingContainer container, TrainingDay newDay) {

    TrainingContainer newContainer = copyContainer(container, newDay);
    newContainer.setOriginalTrainingContainer(container);
    ExerciseContainerBusiness exerciseContainerBusiness = exerciseBusiness;
    ArrayList<ExerciseContainer> exerciseContainers = container.getExerciseContainer();
    exerciseContainerBusiness.sortContainers(exerciseContainers);
    ArrayList<ExerciseContainer> newExerciseContainers = new ArrayList<ExerciseContainer>();
    for (ExerciseContainer exerciseContainer : exerciseContainers) {
      ExerciseContainer copiedContainer = exerciseBusiness.duplicateContainer(exerciseContainer, newContainer);
      newExerciseContainers.add(copiedContainer);
    }

    newContainer.setExerciseContainer(newExerciseContainers);

    return newContainer;
  }

  /**
   * Copies apiId, position, title, day, analysis flag and training type only. The id, the original
   * link and the exercise containers are left for the callers to set.
   */
  private TrainingContainer copyContainer(TrainingContainer container, TrainingDay newDay) {

    TrainingContainer newContainer = new TrainingContainer();

    newContainer.setApiId(container.getApiId());
    newContainer.setPosition(container.getPosition());
    newContainer.setTitle(container.getTitle());
    newContainer.setTrainingDay(newDay);
    newContainer.setUsedForAnalysis(container.isUsedForAnalysis());
    newContainer.setTrainingType(container.getTrainingType());

    return newContainer;
  }

  /**
   * Iterates over a copy of the source's list. The new container has no original link, and its
   * children are created with copyAsNewContainer.
   */
  public TrainingContainer duplicateForDay(TrainingContainer container, TrainingDay trainingDay) {

    TrainingContainer newContainer = copyContainer(container, trainingDay);
    newContainer.setOriginalTrainingContainer(null);
    ArrayList<ExerciseContainer> arrayList = new ArrayList<ExerciseContainer>(container.getExerciseContainer());

    ArrayList<ExerciseContainer> newContainerArrayList = new ArrayList<ExerciseContainer>();
    for (ExerciseContainer exerciseContainer : arrayList) {
      ExerciseContainer element =
              exerciseBusiness.copyAsNewContainer(exerciseContainer, newContainer);
      newContainerArrayList.add(element);
    }

    newContainer.setExerciseContainer(newContainerArrayList);

    return newContainer;
  }

  /**
   * Selects rows whose isTemporary column is true. On an SQLException it logs and reports the
   * error and returns an empty list, so callers always receive a new list.
   */
  public ArrayList<TrainingContainer> getTemporaryContainers() {

    Dao<TrainingContainer, Integer> containerDao;
    List<TrainingContainer> containers = new ArrayList<TrainingContainer>();
    try {
      containerDao = DatabaseManager.getDefaultInstance().getDao(TrainingContainer.class);
      containers = containerDao.queryForEq("isTemporary", true);
    } catch (SQLException sqlEx) {
      TrackingLogger.logMessage(Log.ERROR, TrainingContainerRepository.class.getSimpleName(), "Error while queriing for temporary excercise containers in database. " + sqlEx.toString());
      TrackingLogger.reportException(sqlEx);
    }
    return new ArrayList<TrainingContainer>(containers);
  }

  public void deleteTemporaryContainers() {

    ArrayList<TrainingContainer> containers = getTemporaryContainers();
    deleteAll(containers);
  }

  /**
   * With saveExerciseContainers, the exercise containers are passed as a copy, so the callee never
   * receives the container's own list.
   */
  public void updateContainer(TrainingContainer container, boolean saveExerciseContainers) {
    // sorts the containers of the day by position
    indexInDay(container);

    // Only the exercise containers are saved here; the training container itself is not written.
    if (saveExerciseContainers) {
      ArrayList<ExerciseContainer> exerciseContainers = new ArrayList(container.getExerciseContainer());
      exerciseBusiness.saveEachContainer(exerciseContainers, true);
    }
  }

  /**
   * With deleteOriginal, the exercise containers of all given containers are deleted first. The
   * containers themselves are deleted either way.
   */
  public void updateContainers(ArrayList<TrainingContainer> containers, boolean deleteOriginal) {
    if (deleteOriginal) {
      ArrayList<ExerciseContainer> exerciseContainers = new ArrayList<>();
      for (TrainingContainer container : containers) {
        exerciseContainers.addAll(container.getExerciseContainer());
      }

      exerciseBusiness.deleteEachContainer(exerciseContainers, true);
    }
    deleteAll(containers);
  }

  public ArrayList<TrainingContainer> collectContainers(ArrayList<TrainingDay> trainingDays) {

    ArrayList<TrainingContainer> containers = new ArrayList<TrainingContainer>();

    for (TrainingDay day : trainingDays) {
      containers.addAll(day.getTrainingContainer());
    }

    return containers;
  }

  /**
   * Returns the first container whose eagerly loaded original has the same id as the given
   * container, or null if none does.
   */
  public TrainingContainer findByOriginal(TrainingContainer randomContainer, ArrayList<TrainingContainer> containers) {

    for (TrainingContainer container : containers) {
      TrainingContainer originalContainer = container.getEagerOriginalTrainingContainer();
      if (originalContainer.getId() == randomContainer.getId()) {
        return container;
      }
    }

    return null;
  }

  /**
   * Rewrites positions to match list order: positions 2, 5, 9 become 0, 1, 2.
   */
  public void renumberPositions(ArrayList<TrainingContainer> containers) {
    for (int i = 0; i < containers.size(); i++) {
      containers.get(i).setPosition(i);
    }
  }

  public ArrayList<TrainingContainer> sortByPosition(ArrayList<TrainingContainer> containers) {
    Collections.sort(containers, new PositionComparator());
    return containers;
  }

  /**
   * Compares by position in ascending order.
   */
  class PositionComparator implements Comparator<TrainingContainer> {

    @Override
    public int compare(TrainingContainer lhs, TrainingContainer rhs) {

      return lhs.getPosition().compareTo(rhs.getPosition());
    }
  }
}
