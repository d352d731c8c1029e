/*
 * Stores exercises through an ExerciseDao-backed BaseDao and keeps their sets and images in step
 * through ExerciseSetBusiness and ImageBusiness. saveExercise is the central write: it saves the
 * exercise and then all of its sets, and most other write methods go through it. Deletion goes in
 * order: sets, then the images of temporary exercises, then the exercises themselves. Two copy
 * paths exist: copyExercise links the copy to its source and shares image objects, while
 * deepCopyExercise cuts that link and copies images and sets. The remaining methods pick exercises
 * out of a plan or day by identity footprint, analysis flag, week and edit state, and sort results
 * by position or title.
 */
package com.gardaria.android.core.model.dao;

import android.annotation.SuppressLint;

import com.gardaria.android.core.model.BaseExercise;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao2.ExerciseDao;
import com.gardaria.android.core.model.filter.AffectedMuscle;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.TranslationUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class ExerciseManager extends BaseDao<Exercise> {

	/**
	 * Shared set helper used by most methods; saveExercise and the two copy methods build their
	 * own ExerciseSetBusiness instead.
	 */
	private ExerciseSetBusiness setManager = new ExerciseSetBusiness();
	private ImageBusiness imageManager = new ImageBusiness();

	public ExerciseManager() {
		super(ExerciseDao.getInstance());
	}
	
	/**
	 * Sorts the list in place with sortSets, then gives positions 0..n-1 in that order, so
	 * positions have no gaps. For example, after one of three sets is removed, the two left get
	 * positions 0 and 1. It returns the same list object.
	 */
	private ArrayList<ExerciseSet> renumberSets(ArrayList<ExerciseSet> sets) {
		setManager.sortSets(sets);
		int i = 0;
		for (ExerciseSet crtSet : sets) {
			crtSet.setPosition(i);
	        i++;
		}
		
		return sets;
	}
	
	/**
	 * saveExercise already saves the exercise's sets, so includeSets=true writes them a second
	 * time through setManager.
	 */
	public void updateExercise(Exercise exercise, boolean includeSets) {
		saveExercise(exercise);
		if (includeSets)
			setManager.saveAll(exercise.getSets());
	}
	
	/**
	 * Sets go first when includeSets is true, then images, then the exercises. Only temporary
	 * exercises lose their images; copyExercise hands the same image objects to copies, and those
	 * are left alone here.
	 */
	public void deleteExercises(ArrayList<Exercise> exercises, boolean includeSets) {
		if (includeSets) {
			ArrayList<ExerciseSet> sets = new ArrayList<ExerciseSet>();
			for (Exercise e : exercises) {
				sets.addAll(e.getSets());
			}
			setManager.deleteAll(sets);
		}

		//Delete associated images for temporary Exercises
		ArrayList<Image> imagesToDelete = new ArrayList<Image>();
		for (Exercise e : exercises) {
			if (e.isTemporary()) {
				imagesToDelete.addAll(e.getAllImageEntities());
			}
		}
		// An ImageBusiness is built only when there is at least one image to delete.
		if (imagesToDelete.size() > 0) {
			ImageBusiness imgManager = new ImageBusiness();
			imgManager.deleteAll(imagesToDelete);
		}
		
		deleteAll(exercises);
	}
	
	/**
	 * Gathers the five gallery slots in slot order and skips empty ones. With only slots 1 and 3
	 * set, the result is [image1, image3].
	 */
	public ArrayList<Image> getGalleryImages(Exercise exercise) {
		ArrayList<Image> result = new ArrayList<Image>();
		
		Image i = exercise.getGalleryImage1();
		if (i != null)
			result.add(i);
		
		i= exercise.getGalleryImage2();
		if (i != null)
			result.add(i);
		
		i= exercise.getGalleryImage3();
		if (i != null)
			result.add(i);
		
		i= exercise.getGalleryImage4();
		if (i != null)
			result.add(i);
		
		i= exercise.getGalleryImage5();
		if (i != null)
			result.add(i);
		
		return result;
	}

	public ArrayList<Exercise> getTemporaryExercises() {
		ExerciseDao dao = (ExerciseDao) this.dao;
		return dao.loadTemporaryExercises();
	}

	/**
	 * Only user-added exercises get a type; others come back unchanged. The type is picked from
	 * the display type and from how many sets have a positive duration or repetition count.
	 */
	public Exercise assignExerciseType(Exercise exercise) {
		if (!exercise.isAddedByUser())
			return exercise;

		ArrayList<ExerciseSet> sets = exercise.getSets();
		int duration = 0;
		int repetitions = 0;
		// A set with both values positive counts toward both totals; an empty set list leaves both
		// at 0.
		for (ExerciseSet s : sets) {
			if (s.getDuration() > 0)
				duration++;
			if (s.getRepetitions() > 0)
				repetitions++;
		}

		// type codes depend on the display type and on which values the sets use
		switch (exercise.getDisplayType()) {
		case WEIGHT_AND_REPETITION:
			exercise.setExerciseType(Exercise.EXERCISE_TYPE_1);
			break;
		case DURATION:
			exercise.setExerciseType(Exercise.EXERCISE_TYPE_5);
			break;
		case REPETITION_AND_DURATION:
			// The inner else belongs to the repetitions check. Example: three sets, two with a
			// duration and none with repetitions, gives duration=2 and repetitions=0, so the type
			// is TYPE_5. With no sets at all the type is TYPE_4.
			if (duration > 0)
				if (repetitions > 0)
					exercise.setExerciseType(Exercise.EXERCISE_TYPE_7);
				else
				    exercise.setExerciseType(Exercise.EXERCISE_TYPE_5);
			else
				exercise.setExerciseType(Exercise.EXERCISE_TYPE_4);
			break;
		case ALL:
			// Example: duration=0 and repetitions=4 gives TYPE_1, and an empty set list also gives
			// TYPE_1.
			if (duration > 0 && repetitions > 0)
				exercise.setExerciseType(Exercise.EXERCISE_TYPE_3);
			else
				if (duration > 0)
					exercise.setExerciseType(Exercise.EXERCISE_TYPE_2);
				else
					exercise.setExerciseType(Exercise.EXERCISE_TYPE_1);
			break;
		default:
			// Display types not listed above reset the type to 0.
			exercise.setExerciseType(0);
			break;
		}

		return exercise;
	}

	/**
	 * A start date of 0 counts as unset and is replaced by the current time. The exercise and its
	 * sets are saved either way.
	 */
	public void ensureStartDate(Exercise exercise) {
		if (exercise.getStartDate() == 0) {
			exercise.setStartDate(DateUtil.currentMillis());
		}

		saveExercise(exercise);
	}

	/**
	 * Sorts the given list in place and returns that same list.
	 */
	public ArrayList<Exercise> sortByPosition(ArrayList<Exercise> exercises) {
		Collections.sort(exercises, new PositionComparator());
		return exercises;
	}

	/**
	 * True only when a user added the exercise to a plan the user did not create. A user-added
	 * exercise must have a training day with a plan, since both are dereferenced.
	 */
	public boolean isUserAddedToForeignPlan(Exercise e) {
		if (e == null || !e.isAddedByUser())
			return false;

		TrainingPlan plan = e.getTrainingDay().getTrainingPlan();

		if (plan.isCreatedByUser())
			return false;

		return true;
	}

	/**
	 * The exercises are written with plain saveAll, not saveExercise. Their sets are saved only
	 * when includeSets is true, unlike in saveEachExercise.
	 */
	public void saveExercises(ArrayList<Exercise> exercises, boolean includeSets) {
		saveAll(exercises);
		if (includeSets) {
			ArrayList<ExerciseSet> sets = new ArrayList<ExerciseSet>();
			for (Exercise e : exercises) {
				sets.addAll(e.getSets());
			}
			setManager.saveAll(sets);
		}
	}

	/**
	 * Exercises with no eager original are skipped. If two user exercises share one original, that
	 * original appears twice.
	 */
	public ArrayList<Exercise> getOriginalExercises(ArrayList<Exercise> userExercises) {
		ArrayList<Exercise> result = new ArrayList<Exercise>();
		for (Exercise userExercise : userExercises) {
			if (userExercise.getEagerOriginalExercise() != null) {
				result.add(userExercise.getEagerOriginalExercise());
			}
		}
		
		return result;
	}
	
	/**
	 * Goes through saveExercise, so each exercise's sets are saved along with it.
	 */
	public void saveEachExercise(ArrayList<Exercise> exercises) {
		for (Exercise exercise : exercises) {
			saveExercise(exercise);
		}
	}
	
	/**
	 * Clears this manager's dao; with all=true the set manager's store is cleared too.
	 */
	@SuppressLint("DoNotUse")
	public void resetExercises(boolean all) {
		super.clear();
		if (all)
			setManager.clear();
	}
	
	/**
	 * Uses plain save, so the sets keep their own temporary flag; setExerciseTemporary also
	 * updates the sets.
	 */
	public void markTemporary(Exercise e) {
		e.setTemporary(true);
		save(e);
	}
	
	/**
	 * Copies the descriptive and type fields, points originalExercise at the source and places the
	 * copy in targetContainer. Images and sets are left for the caller. The copy is not saved
	 * here.
	 */
	private Exercise copyExerciseShell(Exercise exercise, ExerciseContainer targetContainer) {
		Exercise result = new Exercise();

		result.setExerciseId(exercise.getExerciseId());
		result.setOriginalExercise(exercise);
		result.setApiId(exercise.getApiId());
		result.setExerciseContainer(targetContainer);
		result.setIsAddedByUser(exercise.isAddedByUser());
		result.setTitle(exercise.getTitle());
		result.setDescription(exercise.getDescription());
		result.setPosition(exercise.getPosition());
		result.setAffectedMuscles(exercise.getAffectedMuscles());
		result.setRespiration(exercise.getRespiration());
		result.setVideoLink(exercise.getVideoLink());
		result.setCheckOptions(exercise.getCheckOptions());
		result.setExerciseType(exercise.getExerciseType());
		result.setDisplayType((exercise.getDisplayType()));
		result.setIsBodyWeightExercise(exercise.isBodyWeightExercise());
		result.setUseAdditionalWeight(exercise.getUseAdditionalWeight());
		result.setTrainingGroup(exercise.getTrainingGroup());
		result.setTrainingFoci(exercise.getTrainingFoci());
		result.setExerciseTypeIds(exercise.getExerciseTypeIds());

		return result;
	}
	
	class PositionComparator implements Comparator<Exercise> {
		@Override
		public int compare(Exercise e1, Exercise e2) {
			// getPosition returns an object compared with its own compareTo, giving ascending
			// position order.
			return e1.getPosition().compareTo(e2.getPosition());
		}
	}
	
	/**
	 * The exercise and its sets are saved first. Then only sets whose flag differs from
	 * isTemporary are passed to setTemporarySet.
	 */
	public void setExerciseTemporary(Exercise exercise, boolean isTemporary, boolean includeSets) {
		exercise.setTemporary(isTemporary);
		saveExercise(exercise);
		
		if (includeSets) {
			for (ExerciseSet crt : exercise.getSets()) {
				if (crt.isTemporary() != isTemporary)
					setManager.setTemporarySet(crt, isTemporary);
			}
		}
	}
	
	public void deleteTemporaryExercises() {
		// Deletes every exercise returned by getTemporaryExercises, which loads them through
		// loadTemporaryExercises.
		deleteAll(getTemporaryExercises());
	}
	
	public ArrayList<Exercise> getExercisesByContainerId(int containerId) {
		ExerciseDao dao = (ExerciseDao) this.dao;
		return dao.findByOriginalId(containerId);
	}

	/**
	 * Takes the plan's copied exercises whose training container is used for analysis. For each
	 * footprint it keeps the first documented one. Example: footprints A (undocumented), A
	 * (documented), B (documented) keep the second A and B. The Hashtable order does not matter
	 * because of the title sort.
	 */
	public ArrayList<Exercise> getUniqueAnalysisExercises(TrainingPlan plan) {
    	ArrayList<Exercise> exercises = plan.getAllCopiedExercises();
    	ArrayList<Exercise> allStrengthExercises = new ArrayList<Exercise>();
    	for (Exercise e : exercises) {
    		if (e.getExerciseContainer().getTrainingContainer().isUsedForAnalysis()) {
    			allStrengthExercises.add(e);
    		}
    	}
    	
    	Hashtable<String, Exercise> ht = new Hashtable<String, Exercise>();
    	for (Exercise ex : allStrengthExercises) {
    		String currentFootPrint = ex.getIdentityFootprintWithoutSets();
    		if (!ht.containsKey(currentFootPrint) && ex.isDocumented())
    			ht.put(currentFootPrint, ex);
    	}

    	ArrayList<Exercise> uniqueExercises = new ArrayList<Exercise>(ht.values());
    	
    	Collections.sort(uniqueExercises, new TitleComparator());
    	
    	return uniqueExercises;
    }
	
	/**
	 * Nothing happens if the set is not in the exercise's list. Otherwise the remaining sets are
	 * renumbered and saved with the exercise before the removed set is deleted.
	 */
	public void removeSet(Exercise exercise, ExerciseSet setToDelete) {
		ArrayList<ExerciseSet> sets = exercise.getSets();
		boolean removed = sets.remove(setToDelete);
		if (removed) {
			sets = renumberSets(sets);
			exercise.setSets(sets);
			saveExercise(exercise);
			
			setManager.deleteAll(new ArrayList<ExerciseSet>(Collections.singletonList(setToDelete)));
		}
	}
	
	/**
	 * A null muscle list gives an empty string. Otherwise the translated labels are joined with ",
	 * ", for example two muscles give "label1, label2".
	 */
	public String getAffectedMusclesText(BaseExercise exercise) {
		StringBuilder sb = new StringBuilder();
		
		List<AffectedMuscle> amList = exercise.getAffectedMuscles();
		int l = amList != null ? amList.size() : 0;
		for (int i = 0; i < l; i++) {
			AffectedMuscle muscle = amList.get(i);
			if (i != 0)
				sb.append(", ");
			
			String muscleTitle = String.valueOf(TranslationUtil.getString(muscle.getLabelRes()));
			sb.append(muscleTitle);
		}
		
		return sb.toString();
	}
	
	/**
	 * Matches on footprint, the edited flag, week equal to currentWeek and an analysis container;
	 * all four must hold.
	 */
	public ArrayList<Exercise> getEditedExercisesByFootprintForWeek(TrainingPlan plan, int currentWeek, String identityFootPrint) {
		ArrayList<Exercise> exercises = plan.getAllCopiedExercises();
    	ArrayList<Exercise> editedExercises = new ArrayList<Exercise>();
    	for (Exercise e : exercises) {
    		if (e.getIdentityFootprintWithoutSets().equals(identityFootPrint) && e.isEdited() && e.getWeek() == currentWeek
    				&& e.getExerciseContainer().getTrainingContainer().isUsedForAnalysis()) {
    			editedExercises.add(e);
    		}
    	}
    	
    	return editedExercises;
	}
	
	/**
	 * Unlike getUniqueAnalysisExercises, there is no analysis or documented filter: the first
	 * copied exercise for each footprint is kept, then the result is sorted by title.
	 */
	public ArrayList<Exercise> getUniqueExercises(TrainingPlan plan) {
        ArrayList<Exercise> exercises = plan.getAllCopiedExercises();
        
    	Hashtable<String, Exercise> ht = new Hashtable<String, Exercise>();
    	for (Exercise ex : exercises) {
    		String currentFootPrint = ex.getIdentityFootprintWithoutSets();
			if (!ht.containsKey(currentFootPrint))
    			ht.put(currentFootPrint, ex);
    	}
    	
    	ArrayList<Exercise> uniques = new ArrayList<Exercise>(ht.values());
    	Collections.sort(uniques, new TitleComparator());
    	
    	return uniques;
	}

    /**
     * Compares titles with a German collator at SECONDARY strength, so case differences are
     * ignored but accents still count. A new collator is built for each comparison.
     */
    class TitleComparator implements Comparator<Exercise> {

        @Override
        public int compare(Exercise lhs, Exercise rhs) {
            Collator c = Collator.getInstance(Locale.GERMAN);
            c.setStrength(Collator.SECONDARY);
            return c.compare(lhs.getTitle(), rhs.getTitle());
        }
    }
	
	/**
	 * Returns all exercises known to the dao.
	 */
	public ArrayList<Exercise> getCachedExercises() {
		return dao.findAll();
	}
	
	/**
	 * Produces a stand-alone copy: the original link is cleared, each image goes through
	 * copyImage, and each set is copied onto the new exercise. The result is not saved.
	 */
	public Exercise deepCopyExercise(Exercise exercise, ExerciseContainer targetContainer) {
		Exercise result = copyExerciseShell(exercise, targetContainer);
		
		//self has no original exercise
		result.setOriginalExercise(null);
		
		//copy images
		result.setDetailImage(imageManager.copyImage(exercise.getDetailImage()));
		result.setPreviewImage(imageManager.copyImage(exercise.getPreviewImage()));
		
		result.setGalleryImage1(imageManager.copyImage(exercise.getGalleryImage1()));
		result.setGalleryImage2(imageManager.copyImage(exercise.getGalleryImage2()));
		result.setGalleryImage3(imageManager.copyImage(exercise.getGalleryImage3()));
		result.setGalleryImage4(imageManager.copyImage(exercise.getGalleryImage4()));
		result.setGalleryImage5(imageManager.copyImage(exercise.getGalleryImage5()));
		
		//copy sets
		ArrayList<ExerciseSet> sets = exercise.getSets();
		ArrayList<ExerciseSet> resultSets = new ArrayList<ExerciseSet>();
		
		ExerciseSetBusiness setBusiness = new ExerciseSetBusiness();
		for (ExerciseSet crtSet : sets) {
			ExerciseSet originalSet = crtSet.getEagerOriginalSet();
			// A set that has an eager original set is copied from that original rather than from
			// itself.
			ExerciseSet copySet = (originalSet == null ? setBusiness.copySetValues(crtSet, result) : setBusiness.copySetValues(originalSet, result));
			resultSets.add(copySet);
		}
		result.setSets(resultSets);
		
		return result;
	}
	
	/**
	 * Keeps the day's order and the first analysis exercise for each footprint. Each exercise is
	 * checked against every one kept so far, and there is no documented filter.
	 */
	public ArrayList<Exercise> getUniqueExercisesForDay(TrainingDay day) {
		ArrayList<Exercise> exercises = day.getAllExercises();
		ArrayList<Exercise> uniques = new ArrayList<Exercise>();
		for (Exercise exercise : exercises) {
			if (exercise.getExerciseContainer().getTrainingContainer().isUsedForAnalysis()) {
				String curIdFootprint = exercise.getIdentityFootprintWithoutSets();
				boolean containsDifferentFootprint = true;
				for (Exercise unique : uniques) {
					if (unique.getIdentityFootprintWithoutSets().equals(curIdFootprint)) {
						containsDifferentFootprint = false;
					}
				}
				if (containsDifferentFootprint) {
					uniques.add(exercise);
				}
			}
		}
		return uniques;
	}
	
	/**
	 * Like getEditedExercisesByFootprintForWeek but over all weeks.
	 */
	public ArrayList<Exercise> getEditedExercisesByFootprint(TrainingPlan plan, String identityFootPrint) {
		ArrayList<Exercise> exercises = plan.getAllCopiedExercises();
    	ArrayList<Exercise> editedExercises = new ArrayList<Exercise>();
    	for (Exercise e : exercises) {
    		if (e.isEdited() && e.getIdentityFootprintWithoutSets().equals(identityFootPrint)
    				&& e.getExerciseContainer().getTrainingContainer().isUsedForAnalysis()) {
    			editedExercises.add(e);
    		}
    	}
    	
    	return editedExercises;
	}
	
	/**
	 * Like getEditedExercisesByFootprintForWeek but without the edited requirement.
	 */
	public ArrayList<Exercise> getExercisesByFootprintForWeek(TrainingPlan plan, int currentWeek, String identityFootPrint) {
		ArrayList<Exercise> exercises = plan.getAllCopiedExercises();
    	ArrayList<Exercise> sameExercises = new ArrayList<Exercise>();
    	for (Exercise e : exercises) {
    		if (e.getIdentityFootprintWithoutSets().equals(identityFootPrint) && e.getWeek() == currentWeek
    				&& e.getExerciseContainer().getTrainingContainer().isUsedForAnalysis()) {
    			sameExercises.add(e);
			}
    	}
    	
    	return sameExercises;
	}

	/**
	 * Saving the sets right after the exercise is what keeps an exercise and its sets stored
	 * together across this manager.
	 */
	public void saveExercise(Exercise exercise) {
		save(exercise);

		ExerciseSetBusiness setManager  = new ExerciseSetBusiness();
		setManager.saveAll(exercise.getSets());
	}

	/**
	 * Returns every analysis exercise of the day with the given footprint, not one per footprint.
	 */
	public ArrayList<Exercise> getExercisesByFootprintForDay(TrainingDay day, String identityFootPrint) {
		ArrayList<Exercise> exercises = day.getAllExercises();
		ArrayList<Exercise> uniques = new ArrayList<Exercise>();
		for (Exercise exercise : exercises) {
			if (exercise.getIdentityFootprintWithoutSets().equals(identityFootPrint)
					&& exercise.getExerciseContainer().getTrainingContainer().isUsedForAnalysis()) {
				uniques.add(exercise);
			}
		}
		return uniques;
	}
	
	/**
	 * Keeps the originalExercise link set by copyExerciseShell and hands the same image objects to
	 * the copy. Sets are duplicated onto the copy with duplicateSet, and nothing is saved.
	 */
	public Exercise copyExercise(Exercise exercise, ExerciseContainer targetContainer) {
		Exercise result = copyExerciseShell(exercise, targetContainer);
		
		//copy images
		result.setDetailImage(exercise.getDetailImage());
		result.setPreviewImage(exercise.getPreviewImage());
		
		result.setGalleryImage1(exercise.getGalleryImage1());
		result.setGalleryImage2(exercise.getGalleryImage2());
		result.setGalleryImage3(exercise.getGalleryImage3());
		result.setGalleryImage4(exercise.getGalleryImage4());
		result.setGalleryImage5(exercise.getGalleryImage5());
		
		ExerciseSetBusiness setBusiness = new ExerciseSetBusiness();
		ArrayList<ExerciseSet> sets = exercise.getSets();
		ArrayList<ExerciseSet> duplicates = new ArrayList<ExerciseSet>();
		for (ExerciseSet set : sets) {
			ExerciseSet duplicate = setBusiness.duplicateSet(set, result);
			duplicates.add(duplicate);
		}
		result.setSets(duplicates);
		
		return result;
	}
}
