package com.gardaria.android.core.model.dao;

import android.annotation.SuppressLint;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.model.DatabaseIdentificationParcable;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao2.ExerciseContainerDao;
import com.gardaria.android.exception.ValidationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Business layer over ExerciseContainerDao. It also drives the deletion of the exercises and
 * images that belong to the containers.
 */
public class ExerciseContainerBusiness extends BaseDao<ExerciseContainer> {

	/**
	 * Sorts by position, ascending. A container with a null position makes the sort throw when the
	 * Integer is compared.
	 */
	class PositionComparator implements Comparator<ExerciseContainer> {

		@Override
		public int compare(ExerciseContainer cntOne, ExerciseContainer cntTwo) {
			return cntOne.getPosition().compareTo(cntTwo.getPosition());
		}
	}

	private ImageBusiness imageBusiness = new ImageBusiness();
	private ExerciseManager exerciseBusiness = new ExerciseManager();

	public ExerciseContainerBusiness() {
		super(ExerciseContainerDao.getInstance());
	}

	/**
	 * Copies only the container's own fields and sets the new parent. The exercises and the
	 * original link are left for the caller to set, and nothing is saved here.
	 */
	private ExerciseContainer copyContainer(ExerciseContainer original, TrainingContainer newParent) {
		ExerciseContainer newContainer = new ExerciseContainer();
		newContainer.setAdvice(original.getAdvice());
		newContainer.setDescription(original.getDescription());
		newContainer.setApiId(original.getApiId());
		newContainer.setMethod(original.getMethod());
		newContainer.setPosition(original.getPosition());
		newContainer.setRestPeriod(original.getRestPeriod());
		newContainer.setType(original.getType());
		newContainer.setTrainingContainer(newParent);
		return newContainer;
	}

	/**
	 * A null container is ignored. When the flag is set, the container's exercises are deleted
	 * before the container itself.
	 */
	public void deleteContainer(ExerciseContainer container, boolean includeExercises) {
		if (null != container) {
			if (includeExercises) {
				ArrayList<Exercise> exercises = container.getExercises();
				exerciseBusiness.deleteExercises(exercises, true);
			}
			delete(container);
		}
	}

	/**
	 * fully delete each of the given containers
	 * 
	 * @param oldContainerList
	 */
	public void removeContainers(ArrayList<ExerciseContainer> oldContainerList) {
		for (ExerciseContainer container : oldContainerList) {
			deleteContainerFully(container);
		}
	}

	/**
	 * set the position of each container to its index in the list
	 * 
	 * @param containers
	 * @return the same list
	 */
	public ArrayList<ExerciseContainer> renumberContainers(ArrayList<ExerciseContainer> containers) {
		// The list order decides the result. For example, positions [3, 5, 9] become [0, 1, 2],
		// which closes the gaps.
		for (int pos = 0; pos < containers.size(); pos++) {
			ExerciseContainer c = containers.get(pos);
			c.setPosition(pos);
		}

		return containers;
	}

	/**
	 * delete the containers of the given exercises that no exercises are found for any more, together with their
	 * images, and remove them from their training containers
	 * 
	 * @param exercisesToDelete
	 */
	public void purgeOrphanContainers(ArrayList<Exercise> exercisesToDelete) {
		// A null list does nothing. The order is: collect the containers, collect their images,
		// delete the images, delete the containers and their exercises, then unlink them from
		// their training containers.
		ArrayList<ExerciseContainer> containersToDelete = new ArrayList<ExerciseContainer>();
		
		if (exercisesToDelete != null) {
			for (Exercise exercise : exercisesToDelete) {
				if (exerciseBusiness.getExercisesByContainerId(exercise.getId()).size() == 0) {

					// Exercises without a container add nothing to the purge.
					if (exercise.getExerciseContainer() != null) {
						containersToDelete.add(exercise.getExerciseContainer());
					}
				}
			}
			
			ArrayList<Image> allImageEntities = new ArrayList<>();
			for ( ExerciseContainer exerciseContainer : containersToDelete ){
				String errorMessage = "";
				ArrayList<Image> imageEntities = null;
				
				if ( exerciseContainer != null ){
					if ( exerciseContainer.getExercises() != null ){
						ArrayList<Exercise> exercises = exerciseContainer.getExercises();
						
						// Only the first exercise's images are collected for the container.
						if ( exercises.size() > 0 && exercises.get(0) != null ){
							imageEntities = exercises.get(0).getAllImageEntities();
						}else{
							errorMessage += "exercises.size <= 0 or exercises.get(0) == null";
						}
					}else{
						errorMessage+="exerciseContainer.getExercises() == null";
					}
				}else{
					errorMessage+="exerciseContainer == null";
				}
				
				if ( imageEntities != null ){
					allImageEntities.addAll(imageEntities);
				}else{
					errorMessage+="allImageEntities == null";
				}
				
				// Each missing piece is reported, and the remaining containers are still
				// processed.
				if ( !errorMessage.isEmpty() ){
					TrackingLogger.reportException(new ValidationException("Error: "+errorMessage));
				}
			}
			
			// The images were gathered while the exercises could still be reached. They are
			// deleted in one call, before the containers go.
			imageBusiness.deleteAll(allImageEntities);
			
			deleteEachContainer(containersToDelete, true);

			// A purged container that has no training container skips the unlinking.
			for (ExerciseContainer exerciseContainer : containersToDelete) {

				if (exerciseContainer.getTrainingContainer() != null) {
					ArrayList<ExerciseContainer> orphaned = exerciseContainer.getTrainingContainer()
							.getExerciseContainer();
					orphaned.remove(exerciseContainer);
					exerciseContainer.getTrainingContainer().setExerciseContainer(orphaned);
				}
			}
		}
	}

	/**
	 * Sorts in place and returns the same list instance.
	 */
	public ArrayList<ExerciseContainer> sortContainers(ArrayList<ExerciseContainer> containerList) {
		Collections.sort(containerList, new PositionComparator());
		return containerList;
	}

	/**
	 * apply saveContainer to each container of the list
	 * 
	 * @param containerList
	 */
	public void saveEachContainer(ArrayList<ExerciseContainer> containerList, boolean includeExercises) {
		for (ExerciseContainer container : containerList) {
			saveContainer(container, includeExercises);
		}
	}

	/**
	 * save the container and, if the flag is set, its exercises
	 * 
	 * @param container
	 * @param includeExercises
	 */
	public void saveContainer(ExerciseContainer container, boolean includeExercises) {
		// The container is saved first, so its exercises refer to its id. They are saved only
		// when the flag is set.
		save(container);
		if (includeExercises) {
			ArrayList<Exercise> exercises = container.getExercises();
			exerciseBusiness.saveExercises(exercises, true);
		}
	}

	/**
	 * delete the ExerciseContainers and, if the flag is set, also their Exercises
	 * 
	 * @param containerList
	 */
	public void deleteEachContainer(ArrayList<ExerciseContainer> containerList, boolean includeExercises) {
		// Exercises from all containers are gathered so that deleteExercises runs once. Null
		// containers and null exercise lists are skipped.
		if (includeExercises) {
			ArrayList<Exercise> exercises = new ArrayList<Exercise>();
			for (ExerciseContainer container : containerList) {
				if (container != null && container.getExercises() != null)
					exercises.addAll(container.getExercises());
			}
			exerciseBusiness.deleteExercises(exercises, true);
		}
		deleteAll(containerList);
	}

	@SuppressLint("DoNotUse")
	public void clearAll(boolean includeExercises) {
		// The container table is cleared first. Exercises are reset only when the flag is set.
		super.clear();
		if (includeExercises) {
			exerciseBusiness.resetExercises(true);
		}
	}

	/**
	 * duplicateContainer creates a copy of one ExerciseContainer in newTrainingDayContainer that refers to the
	 * original. The Exercises of the copy are created as copies of the Exercises in the original.
	 * 
	 * @param original
	 *            container that needs to be copied
	 * @param newTrainingDayContainer
	 *            parent of the copy
	 * @return the new ExerciseContainer
	 */
	public ExerciseContainer duplicateContainer(ExerciseContainer original, TrainingContainer newTrainingDayContainer) {

		// The copy keeps a link to the original. Each exercise copy gets the clone as its parent,
		// so the clone must exist before the loop.
		ExerciseContainer clonedExerciseContainer = copyContainer(original, newTrainingDayContainer);
		clonedExerciseContainer.setOriginalExerciseContainer(original);

		ArrayList<Exercise> copiedExercises = new ArrayList<Exercise>();
		ArrayList<Exercise> originalExercises = original.getExercises();
		if (originalExercises != null) {
			for (Exercise originalExercise : originalExercises) {
				Exercise copiedExercise = exerciseBusiness.copyExercise(originalExercise, clonedExerciseContainer);
				copiedExercises.add(copiedExercise);
			}
		}
		// The list is never null. It is empty when the original has no exercises.
		clonedExerciseContainer.setExercises(copiedExercises);
		return clonedExerciseContainer;
	}

	/**
	 * delete all containers returned by loadTemporaryContainers
	 */
	public void deleteTemporaryContainers() {
		ArrayList<ExerciseContainer> oldContainers = loadTemporaryContainers();
		deleteAll(oldContainers);
	}

	/**
	 * Only the temporary containers are returned.
	 */
	public ArrayList<ExerciseContainer> loadTemporaryContainers() {
		return ((ExerciseContainerDao) dao).loadTemporaryContainers();
	}

	/**
	 * Averages the completed percentage over all sets, e.g. 50 and 100 give 75. An empty set list
	 * gives NaN, because 0f / 0 is NaN.
	 */
	public float getCompletionRatio(ExerciseContainer exercise) {
		ArrayList<ExerciseSet> is = exercise.getAllSets();
		float ratio = 0;
		Integer sets = is.size();
		Iterator<ExerciseSet> i = is.iterator();
		while (i.hasNext()) {
			ratio += i.next().getCompletedPercentage();
		}
		return ratio / sets;

	}

	/**
	 * delete the container with its exercises, remove it from its TrainingContainer and purge the containers that
	 * are left without exercises
	 * 
	 * @param exerciseContainerObjectToDuplicate
	 */
	public void detachContainer(ExerciseContainer exerciseContainerObjectToDuplicate) {
		// The originals are gathered before the container is deleted, so the purge at the end
		// still has them.
		ArrayList<Exercise> exercises = exerciseBusiness.getOriginalExercises(exerciseContainerObjectToDuplicate
				.getExercises());
		deleteContainer(exerciseContainerObjectToDuplicate, true);
		// A container that is not attached to a training container skips the unlinking.
		if ( exerciseContainerObjectToDuplicate.getTrainingContainer() != null ){
			ArrayList<ExerciseContainer> replicas = exerciseContainerObjectToDuplicate.getTrainingContainer().getExerciseContainer();
			replicas.remove(exerciseContainerObjectToDuplicate);
			exerciseContainerObjectToDuplicate.getTrainingContainer().setExerciseContainer(replicas);
		}
		purgeOrphanContainers(exercises);
	}

	/**
	 * search the copied ExerciseContainers of the TrainingPlan for the one in targetWeek that has the same original
	 * ExerciseContainer as the input ExerciseContainer
	 * 
	 * @param trainingPlan
	 * @param containerToCheck
	 * @param targetWeek
	 * 
	 * @return matching ExerciseContainer in trainingPlan on targetWeek or null
	 */
	public ExerciseContainer findCopiedContainer(TrainingPlan trainingPlan, ExerciseContainer containerToCheck,
			int targetWeek) {
		// Returns null when containerToCheck has no original. The first copy whose training day is
		// in targetWeek and shares the original's id wins. Copies that lack an original are
		// reported and skipped.
		ExerciseContainer matchingContainer = null;
		DatabaseIdentificationParcable containerOrg = containerToCheck.getEagerOriginalExerciseContainer();
		for (ExerciseContainer containerToEvacuate : trainingPlan.getAllCopiedExerciseContainer()) {
			if (containerToEvacuate.getEagerOriginalExerciseContainer() == null) {
				TrackingLogger.reportException(new ValidationException(
						"container.getEagerOriginalExerciseContainer() returned null " + containerToEvacuate.getHash()));

			} else {
				if (containerOrg != null) {
					if (containerToEvacuate.getTrainingContainer().getTrainingDay().getWeek() == targetWeek
							&& containerOrg.getId() == containerToEvacuate.getEagerOriginalExerciseContainer().getId()) {
						matchingContainer = containerToEvacuate;
						break;
					}
				}
			}
		}
		return matchingContainer;

	}

	/**
	 * based on duplication method, but copy of Exercise does a deep copy, not setting anything in original
	 * 
	 * @param newTrainingDayContainer
	 *            this container needs to exist as the new parent during the copy
	 * @return a copy of original, but not having original set
	 * */

	public ExerciseContainer copyAsNewContainer(ExerciseContainer original, TrainingContainer newTrainingDayContainer) {
		// Unlike duplicateContainer, the original link is left null and the exercises are
		// deep-copied.
		ExerciseContainer clonedExerciseContainer = copyContainer(original, newTrainingDayContainer);
		clonedExerciseContainer.setOriginalExerciseContainer(null);

		ArrayList<Exercise> copiedExercises = new ArrayList<Exercise>();

		ArrayList<Exercise> originalExercises = original.getExercises();
		if (originalExercises != null) {
			for (Exercise originalExercise : originalExercises) {
				Exercise copiedExercise = exerciseBusiness.deepCopyExercise(originalExercise, clonedExerciseContainer);
				copiedExercises.add(copiedExercise);
			}
		}
		clonedExerciseContainer.setExercises(copiedExercises);
		return clonedExerciseContainer;
	}

	/**
	 * create an ExerciseContainer for the Exercise that has no link with a TrainingContainer
	 * 
	 * @param exercise
	 *            the new exercise
	 * @param isTemp
	 *            temporary flag
	 */
	public ExerciseContainer createTemporaryContainer(Exercise exercise, boolean isTemp) {
		// The exercise and the container point at each other. The container gets no training
		// container and no position.
		ExerciseContainer exerciseContainer = new ExerciseContainer();
		exerciseContainer.setTemporary(isTemp);
		exercise.setExerciseContainer(exerciseContainer);
		ArrayList<Exercise> exerciseList = new ArrayList<Exercise>();
		exerciseList.add(exercise);
		exerciseContainer.setExercises(exerciseList);
		return exerciseContainer;
	}

	/**
	 * create a temporary container for a new exercise, positioned after the containers of the parent
	 * 
	 * @param exercise
	 *            exercise to add
	 * @param parent
	 *            TrainingContainer whose number of containers gives the position
	 */
	public ExerciseContainer createContainerFor(Exercise exercise, TrainingContainer parent) {
		ExerciseContainer exerciseContainer = createTemporaryContainer(exercise, true);
		// The position is the parent's current container count, e.g. 3 containers give position 3.
		// A null parent or a null list gives 0. The container is not added to the parent's list.
		exerciseContainer.setPosition((null != parent) && (null != parent.getExerciseContainer()) ? parent
				.getExerciseContainer().size()
				: 0);
		// With the flag true, the single exercise is saved.
		saveContainer(exerciseContainer, true);
		return exerciseContainer;
	}

	/**
	 * add an ExerciseContainer (with an Exercise already in ExerciseContainer.getExercises()) to a TrainingContainer
	 * 
	 * @param exerciseContainer
	 *            ExerciseContainer
	 * @param trainingContainer
	 *            TrainingContainer
	 * @param position
	 *            int position
	 */
	public void addToTraining(ExerciseContainer exerciseContainer, TrainingContainer trainingContainer, int position) {
		// The parent's list is changed in place and set back. The position is not checked against
		// other containers, and nothing is renumbered.
		exerciseContainer.setPosition(position);
		exerciseContainer.setTrainingContainer(trainingContainer);

		ArrayList<ExerciseContainer> newContainerList = trainingContainer.getExerciseContainer();
		newContainerList.add(exerciseContainer);
		trainingContainer.setExerciseContainer(newContainerList);
	}

	/**
	 * get the maximum position index of the containers, use to append at the end of a TrainingContainer
	 * 
	 * @param trainingContainer
	 * @return the maximum position, -1 if there are no containers
	 */
	public int getMaxPosition(TrainingContainer trainingContainer) {
		// Starts at -1, so max + 1 gives 0 for an empty training container. For example, positions
		// 0, 2, 5 give 5.
		int position = -1;
		for (ExerciseContainer cnt : trainingContainer.getExerciseContainer()) {
			if (cnt.getPosition() > position) {
				position = cnt.getPosition();
			}
		}
		return position;
	}

	/**
	 * set the temporary flag of this ExerciseContainer and, if deep, of its Exercises whose flag differs
	 * 
	 * @param container
	 */
	public void applyTemporary(ExerciseContainer container, boolean temp, boolean deep) {
		// When deep, only exercises whose flag differs are updated, and getExercises must not be
		// null.
		container.setTemporary(temp);
		save(container);
		if (deep) {
			for (Exercise exer : container.getExercises()) {
				if (exer.isTemporary() != temp) {
					exerciseBusiness.setExerciseTemporary(exer, temp, true);
				}
			}
		}
	}

	/**
	 * return the ExerciseSets at setPosition of those exercises of the container that have one
	 * 
	 * @param exerciseContainer
	 * @param setPosition
	 */
	public List<ExerciseSet> getSetsAtIndex(ExerciseContainer exerciseContainer, int setPosition) {
		List<ExerciseSet> sets = new ArrayList<ExerciseSet>();
		for (Exercise ex : exerciseContainer.getExercises()) {
			ArrayList<ExerciseSet> exerciseSets = ex.getSets();
			// Exercises with too few sets are skipped, so the result can be shorter than the
			// exercise list. setPosition is zero-based.
			if (exerciseSets.size() > setPosition) {
				sets.add(exerciseSets.get(setPosition));
			}
		}
		return sets;
	}

	/**
	 * The exercises are saved through a new ExerciseManager before the container record is
	 * deleted.
	 */
	public void deleteContainerFully(ExerciseContainer container) {
		getCompletionRatio(container);
		new ExerciseManager().saveEachExercise(container.getExercises());
		delete(container);
	}

}
