/*
 * Shows one training day as an editable exercise list with a name field above it, reflecting that
 * day's pending plan edits. The constructor and refresh() both run rebuild(). rebuild() makes
 * title and exercise rows from the day's containers, reshapes them with the pending transactions
 * whose target workout id matches the day, turns them into views and binds a fresh adapter. The
 * exercises field holds the same rows the adapter shows, so a tap on a row tagged with an
 * ExerciseContainer can find that row and swipe it open. Name edits are stored as a WORKOUT_META
 * transaction for the day.
 */
package com.gardaria.android.creation.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.dao.ExerciseContainerBusiness;
import com.gardaria.android.core.model.dao.TrainingContainerRepository;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.core.model.transactions.EditPlanTransaction;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.core.view.element.CustomClearableEditTextContainer;
import com.gardaria.android.creation.model.CreatePlanBusiness;
import com.gardaria.android.documentation.model.dao.PlanTransactionBusiness;
import com.gardaria.android.exercise.list.ExerciseListAdapter;
import com.gardaria.android.exercise.list.ExerciseListView;
import com.gardaria.android.exercise.list.item.ExerciseItemFactory;
import com.gardaria.android.exercise.list.item.ExerciseRowView;
import com.gardaria.android.exercise.list.item.RowView;
import com.gardaria.android.exercise.list.item.TrainingTitleRow;
import com.gardaria.android.f.event.EventBus;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.FormatUtil;

import java.util.ArrayList;

public class AddedExercisesPanel extends BaseWidget<LinearLayout> {

	private ArrayList<RowView> exercises;
	ExerciseListView listView;

	PlanTransactionBusiness	transactionStore;
	CreatePlanBusiness planBusiness;

	private final TrainingDay trainingDay;

	/**
	 * The order matters: trainingDay must be set before setupNameInput(), which reads its id and
	 * title, and the view must be inflated before the input is looked up in it. listView must
	 * exist before rebuild(), because setupListView() configures that existing instance and does
	 * not create a new one.
	 */
	public AddedExercisesPanel(TrainingDay trainingDay)
	{
		this.transactionStore = new PlanTransactionBusiness();
		this.planBusiness = new CreatePlanBusiness();
		this.trainingDay = trainingDay;
		view = inflateView(R.layout.create_plan_added_exercise_list_container, null);
		setupNameInput();

		listView = new ExerciseListView(context);
		ViewGroup.LayoutParams layoutParams
				     = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						     ViewGroup.LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(layoutParams);
		view.addView(this.listView);

		rebuild();
	}

	/**
	 * Items are built first and then passed through the day's transactions, so the adapter and the
	 * exercises field both hold the transformed list. The transformation is skipped when no
	 * transaction targets this day.
	 */
	private void rebuild() {

		// Create Items
		exercises = buildItems(trainingDay);

		// Apply transactions
		final ArrayList<EditPlanTransaction> transactions = getTransactions();
		if(transactions != null && transactions.size() > 0) {
			exercises = planBusiness.prepareListWithPresentTransactions(exercises, transactions);
		}

		// Build Views
		ArrayList<View> exerciseViews = buildViews(exercises);

		// Set ListView
		listView = setupListView(exercises);
		listView.setChoiceMode( ListView.CHOICE_MODE_SINGLE );

		// Bind Adapter
		bindAdapter(exerciseViews, listView);
	}

	/**
	 * The list gets the row objects through setAllListItems(), while bindAdapter() gives the
	 * adapter only their views. The method returns the same listView instance it configured.
	 */
	private ExerciseListView setupListView(ArrayList<RowView> listViews)
	{
		listView.setAllListItems(listViews);
		listView.setEditable(true);
		listView.setOnItemClickListener(
				new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View          view,
							int           i,
							long          l) {
						// Views with no tag, such as the footer divider from addFooter(), are
						// ignored.
						if(view.getTag() == null) return;
						if(view.getTag() instanceof ExerciseContainer) {
							final ExerciseContainer exerciseContainer = (ExerciseContainer) view.getTag();
							ExerciseRowView exerciseToOpen = findExerciseItem(exerciseContainer);
							if (exerciseToOpen != null) {
								exerciseToOpen.swipeOpen();
							}
						}
					}
				});
		return listView;
	}

	private ArrayList<View> buildViews(ArrayList<RowView> items)
	{
		ArrayList<View> views = new ArrayList<>();
		int exerciseCount = 0;
		// show() is called on each row before its view is taken for the adapter.
		for(RowView rowView : items) {
			rowView.show();
			views.add(rowView.getView());
			if(rowView instanceof ExerciseRowView) {
				exerciseCount++;
			}
		}
		if (exerciseCount == 0) { // without exercises a divider closes the list
			addFooter(views);
		}
		return views;
	}

	/**
	 * Without a training day there is no id to attach edits to, so the field is left as inflated
	 * and no watcher is added.
	 */
	private void setupNameInput(){
		if(trainingDay == null) {
			return;
		}

		final TextView nameInput = ((CustomClearableEditTextContainer)view.findViewById(R.id.create_plan_added_exercise_list_container__workout_name_input)).getTextView();
		String name = trainingDay.getTitle();
		// A stored WORKOUT_META transaction for this day's id replaces the day's own title, and
		// the first match wins. This lets a renamed but unsaved workout keep its new name.
		for (EditPlanTransaction transaction : planBusiness.getTransactions()) {
			if(transaction.getTransactionType().equals(EditPlanTransaction.TYPE.WORKOUT_META)
					&& transaction.getTargetWorkoutId() == trainingDay.getId()) {
				name = transaction.getTitle();
				break;
			}
		}
		nameInput.setText(name);
		// One transaction object is reused for every keystroke, so createOrUpdateTransaction()
		// always receives the same instance for this day.
		final EditPlanTransaction transaction = new EditPlanTransaction(EditPlanTransaction.TYPE.WORKOUT_META);
		nameInput.addTextChangedListener(
				new FormatUtil.SimpleTextWatcher()
				{
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
						final String newStr =s.toString();
						// An empty text or one longer than 64 characters is not recorded. Clearing
						// the field therefore leaves the last valid title stored, even though the
						// field shows it empty.
						if(newStr.isEmpty() || newStr.length() > 64)
							return;
						transaction.setTitle(s.toString());
						transaction.setTargetWorkoutId(trainingDay.getId());
						planBusiness.createOrUpdateTransaction(transaction);
					}
				});
	}

	@Override
	public void detach() {
		EventBus.unregister(this);
	}

	public ArrayList<RowView> getExercises() {
		return exercises;
	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * Only transactions whose target workout id equals this day's id are kept. With no day the
	 * result is an empty list, never null.
	 */
	public ArrayList<EditPlanTransaction> getTransactions() {
		ArrayList<EditPlanTransaction>  allTransactions = transactionStore.getTransactions();
		ArrayList<EditPlanTransaction> result = new ArrayList<EditPlanTransaction>();
		for (EditPlanTransaction transaction : allTransactions) {
			if(trainingDay != null && transaction.getTargetWorkoutId() == trainingDay.getId())
				result.add(transaction);
		}
		return result;
	}

	public void refresh() {
		rebuild();
	}

	/**
	 * Containers are sorted by position, and each container's exercises are sorted before rows are
	 * made. Each container adds one title row followed by its exercise rows.
	 */
	private ArrayList<RowView> buildItems(TrainingDay trainingDay)
	{
		ArrayList<RowView> items = new ArrayList<RowView>();
		final ExerciseItemFactory itemFactory = new ExerciseItemFactory();
		if (trainingDay == null)
		{
			return items;
		}
		if (trainingDay.getTrainingContainer() != null)
		{
			TrainingContainerRepository trainingContainerRepository = new TrainingContainerRepository();
			ArrayList<TrainingContainer> containers                 = trainingDay.getTrainingContainer();
			trainingContainerRepository.sortByPosition(containers);
			int exerciseCount = 0;
			for (int i = 0; i < containers.size(); i++)
			{
				TrainingContainer container = containers.get(i);
				TrainingTitleRow    item    = new TrainingTitleRow(container, PlanStatus.CREATE);
				View                   v    = item.getView();
				items.add(item);
				// The content description carries the container's index in sorted order, for
				// example training_container_0 for the first.
				v.setContentDescription("training_container_" + i);
				item.show();

				ExerciseContainerBusiness exerciseContainerBusiness = new ExerciseContainerBusiness();
				ArrayList<ExerciseContainer> exerciseContainers     = container.getExerciseContainer();
				exerciseContainerBusiness.sortContainers(exerciseContainers);
				for (int j = 0, containersSize = exerciseContainers.size(); j < containersSize; j++)
				{
					ExerciseContainer eContainer = exerciseContainers.get(j);
					// The count runs across all containers and is not reset per container. If
					// container 0 has two exercises they get 1 and 2, and the first exercise of
					// container 1 gets 3. The third argument is i + j, so it is not unique across
					// containers.
					exerciseCount++;
					ExerciseRowView   eItem      = itemFactory.createItemWithTag(eContainer, exerciseCount, i + j);

					if (eItem != null)
					{
						eItem.setTrainingContainer(container);
						// Temporary containers still advance the count but get no row in the list.
						if (!eContainer.isTemporary())
						{
							items.add(eItem);
						}
					}
				}
			}
		}
		return items;
	}

	/**
	 * The divider is 0.5 dp high and spans the list's width.
	 */
	private void addFooter(ArrayList<View> items)
	{
		View footer = new View(context);
		footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.dpToPixels(0.5f)));
		footer.setBackgroundResource(R.color.loox_grey_dark);
		items.add(footer);
	}

	/**
	 * Each rebuild builds a new adapter from the current views, and any previous adapter is
	 * detached from the list first.
	 */
	private void bindAdapter(ArrayList<View> items, ExerciseListView list)
	{
		if (list.getAdapter() != null)
		{
			list.setAdapter(null);
		}
		ExerciseListAdapter adapter = new ExerciseListAdapter(items);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * This is a linear scan over the current rows using equals() on the containers. It returns
	 * null when no exercise row matches.
	 */
	private ExerciseRowView findExerciseItem(ExerciseContainer exerciseContainer)
	{
		ExerciseRowView item = null;
		for (RowView i : exercises)
		{
			if (i instanceof ExerciseRowView)
			{
				item = (ExerciseRowView) i;
				if (item.getExerciseContainer().equals(exerciseContainer))
				{
					return item;
				}
			}
		}
		return null;
	}
}
