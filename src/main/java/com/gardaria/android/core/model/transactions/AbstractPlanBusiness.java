package com.gardaria.android.core.model.transactions;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.exception.ValidationException;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.dao.ExerciseContainerBusiness;
import com.gardaria.android.core.model.dao.ExerciseManager;
import com.gardaria.android.core.model.dao.ExerciseSetBusiness;
import com.gardaria.android.core.model.dao.ImageBusiness;
import com.gardaria.android.core.model.dao.TrainingContainerRepository;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.model.dao2.BaseDao;
import com.gardaria.android.core.model.transactions.AbstractPlanTransactionBuilder.TRANSACTION_ORIGIN;
import com.gardaria.android.core.model.transactions.EditPlanTransaction.TYPE;
import com.gardaria.android.documentation.model.storage.PlanTransactionDao;
import com.gardaria.android.exercise.list.item.ExerciseRowView;
import com.gardaria.android.exercise.list.item.RowView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Records plan edits as transactions and replays them onto stored containers or onto lists of row
 * views.
 */
public abstract class AbstractPlanBusiness {

    private static final String TAG = "AbstractPlanBusiness";

    protected PlanTransactionDao editPlanService = PlanTransactionDao.getInstance();
	protected TrainingContainerRepository trainingContainerBusiness =  new TrainingContainerRepository();
    protected ExerciseContainerBusiness exerciseContainerBusiness = new ExerciseContainerBusiness(); 
	protected TrainingDayManager trainingDayBusiness = new TrainingDayManager();
	protected TrainingPlanRepository trainingPlanBusiness = new TrainingPlanRepository();

    protected ImageBusiness imageBusiness = new ImageBusiness();
    protected ExerciseManager exerciseBusiness = new ExerciseManager();
    protected ExerciseSetBusiness exerciseSetBusiness = new ExerciseSetBusiness();
    
    /**
     * Clear all existing transactions
     */
    public void clearTransactions() {
    	editPlanService.deleteAll();
    }
    /**
     * Delete transactions before the given timestamp.
     * 
     * @param minimumTime timestamp limit
     */
    public void clearTransactionsByMinTime(Long minimumTime) {
    	editPlanService.deleteBeforeTimestamp(minimumTime);
    }
    /**
     * Delete all transactions from specific type
     * 
     * @param transactionType type of the transactions to delete
     */
    public void clearTransactionsByType(EditPlanTransaction.TYPE transactionType) {
    	editPlanService.deleteByType(transactionType);
    }
    
    /**
     * Create persistable and independent transactions
     * for a given exercise transaction.
     *  
     * @param exerciseTransactionBuilder builder of the exercise transaction
     * @return the created transactions
     */
    public ArrayList<EditPlanTransaction> createExerciseTransactions(ExerciseTransactionBuilder exerciseTransactionBuilder) {
        ArrayList<EditPlanTransaction> transactions = new ArrayList<EditPlanTransaction>();
        // An ADD build may yield null, and that result is skipped. EXCHANGE can produce several
        // transactions. Any other origin, such as META, returns an empty list.
        switch (exerciseTransactionBuilder.getTransactionOrigin()) {
            case ADD:
                EditPlanTransaction transaction = exerciseTransactionBuilder.build();
                if (transaction != null) {
                    transactions.add(transaction);
                }
                break;
            case DELETE:
                transactions.add(exerciseTransactionBuilder.build());
                break;
            case EXCHANGE:
                transactions.addAll(exerciseTransactionBuilder.build(TRANSACTION_ORIGIN.EXCHANGE));
                break;
            case POSITION:
                transactions.add(exerciseTransactionBuilder.build());
                break;
        }
        return transactions;
    }
    /**
     * Create or update transaction
     * 
     * @param planTransaction transaction to persist
     */
    public void createOrUpdateTransaction(EditPlanTransaction planTransaction) {
    	editPlanService.persist(BaseDao.Action.CREATE_UPDATE, planTransaction);
    }
    
    /**
     * Create or update a given list of transactions
     * 
     * @param transactions transactions to persist
     */
    public void createOrUpdateTransactions(ArrayList<EditPlanTransaction> transactions) {
    	editPlanService.persistAll(BaseDao.Action.CREATE_UPDATE, transactions);
    }
    
    /**
     * Delete unnecessary transactions from the given list:
     * 
     * - an added exercise that is deleted again loses its add transaction
     * - an added workout that is deleted again loses both transactions
     * - an older meta transaction of a workout is replaced by a newer one
     * 
     * @param editTransactions transactions to clean up
     * @return ArrayList of EditPlanTransactions
     */
    public ArrayList<EditPlanTransaction> getListWithoutUnnecessaryTransactions(ArrayList<EditPlanTransaction> editTransactions) {
    	// A null list is returned as null.
    	if(editTransactions == null) return editTransactions;
		
    	// The outer loop walks a copy because entries are removed from editTransactions while
    	// looping. Each inner loop breaks right after its removal, so its iterator is never
    	// advanced after the list changes.
    	ArrayList<EditPlanTransaction> transactionsCopy = new ArrayList(editTransactions);
    	Iterator<EditPlanTransaction> transactionIterator = transactionsCopy.iterator();
    	Iterator<EditPlanTransaction> editIterator ;
    	while(transactionIterator.hasNext()) {
    		EditPlanTransaction deleteTransaction = transactionIterator.next();
    		switch (deleteTransaction.getTransactionType()) {
    		
	    		// Drops only the first ADD_EXERCISE for the same container id. The delete
	    		// transaction itself stays.
	    		case DELETE_EXERCISE:
		    		editIterator = editTransactions.iterator();
	    			while (editIterator.hasNext()) {
		    			EditPlanTransaction addTransaction = editIterator.next();
		    			
		    			if (
		    				addTransaction.getTransactionType() == TYPE.ADD_EXERCISE
		    				&& addTransaction.getExerciseContainer() != null
		    				&& deleteTransaction.getExerciseContainer() != null
		    				&& addTransaction.getExerciseContainer().getId() == deleteTransaction.getExerciseContainer().getId()
		    			) {
		    				editTransactions.remove(addTransaction);
		    				break;
		    			}
		    		}
		    		break;

	    		// Drops the first older meta transaction for the same workout. The strict
	    		// less-than keeps a transaction from matching itself.
	    		case WORKOUT_META:
		    		editIterator = editTransactions.iterator();
		    		while(editIterator.hasNext()) {
		    			EditPlanTransaction addTransaction = editIterator.next();
		    			
		    			if (
		    				addTransaction.getTransactionType().equals(TYPE.WORKOUT_META)
		    				&& addTransaction.getTargetWorkoutId() == deleteTransaction.getTargetWorkoutId()
		    				&& addTransaction.getTimestamp() < deleteTransaction.getTimestamp()
		    			) {
		    				editTransactions.remove(addTransaction);
		    				break;
		    			}
		    		}
	    			break;
    			
    			// A workout added and then deleted drops both transactions. If no matching add is
    			// found, the delete is kept.
    			case DELETE_WORKOUT:
		    		editIterator = editTransactions.iterator();
	    			while (editIterator.hasNext()) {
		    			EditPlanTransaction addTransaction = editIterator.next();
		    			
		    			if (
		    				addTransaction.getTransactionType() == TYPE.ADD_WORKOUT
		    				&& addTransaction.getTargetWorkoutId() == deleteTransaction.getTargetWorkoutId()
		    			) {
		    				editTransactions.remove(addTransaction);
		    				editTransactions.remove(deleteTransaction);
		    				break;
		    			}
		    		}
	    			break;

    		}
    	}
    	return editTransactions;
    }
    
    
    /**
     * Get all persisted transactions.
     * 
     * @param removeUnnecessary whether unnecessary transactions are removed
     * @return the persisted transactions
     */
    public ArrayList<EditPlanTransaction> getTransactions(boolean removeUnnecessary) {
    	ArrayList<EditPlanTransaction> transactions = editPlanService.getAll();
        if (!removeUnnecessary) {
            return transactions;
        }
    	return getListWithoutUnnecessaryTransactions(transactions);
    }
    /**
     * Get all persisted transactions
     * without the unnecessary ones.
     * 
     * @return the persisted transactions
     */
    public ArrayList<EditPlanTransaction> getTransactions() {
    	return getTransactions(true);
    }
    
	/**
	 * Move the given exercise container by the switch position
	 * of the transaction and store the training container.
	 * 
	 * @param trainingContainer container holding the exercise containers
	 * @param exerciseContainers exercise containers to reorder
	 * @param transaction position transaction
	 */
	protected ArrayList<ExerciseContainer> moveExerciseContainerOnce(TrainingContainer trainingContainer, ArrayList<ExerciseContainer> exerciseContainers, EditPlanTransaction transaction) {
		// Matching rule: if the transaction's container has no original, a container matches when
		// its original's id equals the transaction's container id. Otherwise containers are
		// compared by their own id.
		int i = 0;
        try {
            for(; i < exerciseContainers.size(); i++) {
                ExerciseContainer currentExerciseContainer = exerciseContainers.get(i);

                if (
                        transaction.getExerciseContainer().getEagerOriginalExerciseContainer() == null &&  currentExerciseContainer.getEagerOriginalExerciseContainer().getId() == transaction.getExerciseContainer().getId()
                        ||
                        transaction.getExerciseContainer().getEagerOriginalExerciseContainer() != null && currentExerciseContainer.getId() == transaction.getExerciseContainer().getId()
                   ) {
                    moveExerciseContainer(exerciseContainers, transaction, i);
                    break;
                }
            }
        } catch (NullPointerException e){
            TrackingLogger.reportException(new ValidationException("User has corrupted plan, exerciseContainer has no original " + e.toString()));
        }

		// The containers are renumbered and saved even when nothing moved.
		exerciseContainerBusiness.renumberContainers(exerciseContainers);
		trainingContainer.setExerciseContainer(exerciseContainers);
		trainingContainerBusiness.updateContainer(trainingContainer, true);
		
		return exerciseContainers;
	}

	/**
	 * Example: with [a,b,c,d,e], i=1 and switch +2, sublist(1,4) [b,c,d] is rotated by -1 to
	 * [c,d,b], giving [a,c,d,b,e]. With i=3 and switch -2, the same range is rotated by +1, giving
	 * [a,d,b,c,e].
	 */
	protected void moveExerciseContainer(ArrayList<ExerciseContainer> exerciseContainers, EditPlanTransaction transaction, int i) {
		int from = i;
		int to = i + transaction.getSwitchExercisePosition();
		int direction = transaction.getSwitchExercisePosition() >= 0 ? -1 : 1;
		
		if (from > to){
			int to_ = to;
			to = from;
			from = to_;
		}
		// exclusive end of the rotated range
		to++;
		
		// Targets past either end are clamped, so the item stops at the first or last position.
		if (from < 0){
			from = 0;
		}
		
		if (to >= exerciseContainers.size()){
            TrackingLogger.logMessage(Log.INFO, TAG, "Reduce original to: " + to + " size:" + exerciseContainers.size());
			to = exerciseContainers.size();
		}

        try {
            Collections.rotate(exerciseContainers.subList(from, to), direction);
        } catch (IllegalArgumentException e) {
            TrackingLogger.logMessage(Log.WARN, TAG, "Wrong parameters: from:" + from + " to:" + to + " direction:" + direction + " position:" + i + " switchExercisePosition:" + transaction.getSwitchExercisePosition());
            TrackingLogger.logInfo("IllegalArgumentException for rotating");
        }
	}

    /**
     * Move a view (exercise container) by the switch position
     * of the transaction.
     *  
     * @param views list of views
     * @param transaction position transaction
     */
    protected ArrayList<RowView> moveViewByTransaction(ArrayList<RowView> views, EditPlanTransaction transaction) {
    	// Same rotation as moveExerciseContainer, applied to the first exercise row whose
    	// container id matches.
    	RowView currentRow;
        for (int i = 0; i < views.size(); i++) {
            currentRow = views.get(i);
            
            if (
            	currentRow instanceof ExerciseRowView
            	&& ((ExerciseRowView) currentRow).getExerciseContainer().getId() == transaction.getExerciseContainer().getId()
            ) {
            	int from = i;
            	int to = i + transaction.getSwitchExercisePosition();
            	int direction = transaction.getSwitchExercisePosition() >= 0 ? -1 : 1;
            	if (from > to){
            		int to_ = to;
            		to = from;
            		from = to_;
            	}
            	// exclusive end of the rotated range
            	to++;
            	if (from < 0){
            		from = 0;
            	}
            	if (to >= views.size()){
            		to = views.size();
            	}
            	Collections.rotate(views.subList(from, to), direction);
            	break;
            }
        }
        return views;
    }
    
    /**
     * Apply the given transactions in timestamp order to a list of views
     * and renumber the exercise rows.
     * 
     * @param views list of views
     * @param transactions transactions to apply
     * @return the updated list of views
     */
    public ArrayList<RowView> prepareListWithPresentTransactions(ArrayList<RowView> views, ArrayList<EditPlanTransaction> transactions) {
    	// A null or empty list of transactions returns the views unchanged.
    	if (transactions == null || transactions.size() == 0) {
    		return views;
    	}
    	
    	// Sorts the caller's list in place by ascending timestamp. Moves are relative offsets, so
    	// they must be applied in the order they were made.
    	Collections.sort(transactions, new Comparator<EditPlanTransaction>() {
            
            @Override
            public int compare(EditPlanTransaction lhs, EditPlanTransaction rhs) {
            	return Long.valueOf(lhs.getTimestamp()).compareTo(rhs.getTimestamp());
            }
        });
    	
    	for(EditPlanTransaction transaction : transactions) {
    		// Transaction types other than these three leave the views as they are.
    		switch (transaction.getTransactionType()) {

	    		case ADD_EXERCISE:
			    	views = addViewByTransaction(views, transaction);
	    			break;

	    		case POSITION_EXERCISE:
			    	views = moveViewByTransaction(views, transaction);
	    			break;
	    			
	    		case DELETE_EXERCISE:
		    		views = deleteViewByTransaction(views, transaction);
	    			break;
    		}
    	}
    	// Renumber the exercise rows in their new order.
        int i = 0;
        for (RowView rowView : views) {
            if (rowView instanceof ExerciseRowView) {
                final ExerciseRowView exerciseRowView = (ExerciseRowView) rowView;
                i++;
                // Numbering starts at 1 and counts only exercise rows. Other row types are
                // skipped.
                exerciseRowView.logWorkoutFinish(i);
            }
        }

		return views;
    }
    
    /**
     * Add the possibly added exercise container from the transaction to
     * the list of views.
     *  
     * @param views list of views
     * @param currentExerciseTransaction add transaction
     */
    protected abstract ArrayList<RowView> addViewByTransaction(ArrayList<RowView> views, EditPlanTransaction currentExerciseTransaction);

    /**
     * Delete a view (exercise container) from the view list.
     *  
     * @param views list of views
     * @param currentExerciseTransaction delete transaction
     */
    private ArrayList<RowView> deleteViewByTransaction(ArrayList<RowView> views, EditPlanTransaction currentExerciseTransaction) {
    	// removeItemFromList returns a new list, so this loop keeps iterating the old list without
    	// a concurrent modification error. Every matching row is removed.
    	for (RowView currentRow : views) {
            if (
            	    currentRow instanceof ExerciseRowView
            	    && ((ExerciseRowView) currentRow).getExerciseContainer() != null
            	    && currentExerciseTransaction != null
                    && currentExerciseTransaction.getExerciseContainer() != null
            	    && ((ExerciseRowView) currentRow).getExerciseContainer().getId() == currentExerciseTransaction.getExerciseContainer().getId()
            ) {
            	views = removeItemFromList(currentRow, views);
            }
        }
    	return views;
    }
    
    /**
     * Remove an item from an views list.
     * 
     * @param itemToBeRemoved item to remove
     * @param views list of views
     * @return a new list without the item
     */
    protected ArrayList<RowView> removeItemFromList(RowView itemToBeRemoved, ArrayList<RowView> views) {
        // Compares with equals, so every row equal to the item is dropped. The input list itself
        // is not changed.
        ArrayList<RowView> updatedList = new ArrayList();
        for (RowView currentRowView : views) {
            if (!currentRowView.equals(itemToBeRemoved)) {
                updatedList.add(currentRowView);
            }
        }
        return updatedList;
    }
    

}
