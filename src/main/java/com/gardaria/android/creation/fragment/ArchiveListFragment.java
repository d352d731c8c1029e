/*
 * Shows the user's own plans and their favorite plans in two tabs of one swipeable list, where a
 * plan can be opened, a new plan created, or plans marked for deletion. A deletion is not applied
 * when chosen: it is stored as a PLAN_DELETE EditPlanTransaction through CreatePlanBusiness, and
 * the tab is rebuilt with those plans filtered out. The user then confirms through
 * DeletePlanDialog, which applies them, or cancels, which clears them. Each tab display builds a
 * new plan list, a new adapter over its loaded items and a PagingScrollListener whose callback
 * reloads through loadPlans. The list mode and active tab are written into the fragment arguments
 * on pause and read back in initFragment.
 */
package com.gardaria.android.creation.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.analytics.ClickEvents;
import com.gardaria.android.analytics.PlanArchiveEvents;
import com.gardaria.android.analytics.PlanFavoritesEvents;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.browse.plan.PlanDetailsFragment;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.activation.PlanManager;
import com.gardaria.android.callback.Action;
import com.gardaria.android.callback.IntListener;
import com.gardaria.android.paging.PagingScrollListener;
import com.gardaria.android.loaders.PurchaseGate;
import com.gardaria.android.plan.TrainingPlanList;
import com.gardaria.android.plan.TrainingPlanSelection;
import com.gardaria.android.dialog.DeletePlanDialog;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.dialog.PremiumUpsellDialog;
import com.gardaria.android.exception.ValidationException;
import com.gardaria.android.f.image.ImageLoader;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.ExerciseContainerBusiness;
import com.gardaria.android.core.model.dao.ExerciseManager;
import com.gardaria.android.core.model.dao.ExerciseSetBusiness;
import com.gardaria.android.core.model.dao.ImageBusiness;
import com.gardaria.android.core.model.dao.TrainingContainerRepository;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.model.transactions.AbstractPlanTransactionBuilder;
import com.gardaria.android.core.model.transactions.EditPlanTransaction;
import com.gardaria.android.core.model.transactions.PlanTransactionBuilder;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.element.CustomTextButton;
import com.gardaria.android.core.view.toggle.ToggleBar;
import com.gardaria.android.creation.model.CreatePlanBusiness;
import com.gardaria.android.creation.view.SwipeList;
import com.gardaria.android.plans.adapter.PlanArchiveAdapter;
import com.gardaria.android.rating.BehaviorEvent;
import com.gardaria.android.rating.BehaviorType;
import com.gardaria.android.rating.RatingPrompter;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArchiveListFragment extends AbstractFragment<RelativeLayout> implements AdapterView.OnItemClickListener, View.OnClickListener, SwipeList.ListSwipeFragment {

    /**
     * Tab index shared by every method: 0 is the own-plans list (archivePlans), 1 is favorites
     * (favoritePlans). Its string form, "0" or "1", is also the key under which scroll state is
     * saved and restored.
     */
    private int activeTab = 0;
    private PlanArchiveAdapter planAdapter;
    private PagingScrollListener listController;

    /**
     * EDIT shows delete controls on rows and makes taps act as swipes; DEFAULT opens plan details
     * on tap. It is saved under "current_state" in onPause.
     */
    private ListMode listMode;
    private ToggleBar tabToggle;
    /**
     * Replaced with a new instance each time the archive tab is shown; refreshPlanList filters it
     * whenever it is non-null, even while favorites are displayed.
     */
    private TrainingPlanList archivePlans;
    /**
     * Replaced each time the favorites tab is fully shown; the early return in showFavoritesTab
     * leaves the previous value in place.
     */
    private TrainingPlanSelection favoritePlans;

    /**
     * DEFAULT is only the starting value; initFragment overwrites it when the arguments hold a
     * saved mode.
     */
    public ArchiveListFragment() {
        listMode = ListMode.DEFAULT;
    }

    /**
     * Applies the queued deletions once the user confirms: each target plan is passed to
     * PlanManager.activatePlan and removed from archivePlans, then every PLAN_DELETE transaction
     * is cleared. An empty queue leaves everything, including the stored transactions, untouched.
     */
    private void applyPendingDeletes() {
        List<EditPlanTransaction> transactions = getDeleteTransactions();
        if (transactions != null && transactions.size() > 0) {
            for (EditPlanTransaction transaction : transactions) {
                PlanManager.getInstance().activatePlan(transaction.getEagerTargetPlan());
                archivePlans.removePlan(transaction.getEagerTargetPlan());
            }
            clearDeleteTransactions();
        }
    }

    /**
     * Despite the name, this starts a download of the images the image store reports as not stored
     * on the device. It runs only when the cache is non-empty and the network is connected, and
     * shows a toast only when at least one image is pending. It is called after every completed
     * page load.
     */
    private void uploadPendingPlans() {

        final ImageBusiness imageBusiness = new ImageBusiness();
        if (!imageBusiness.isCacheEmpty() && DeviceUtil.isNetworkConnected()) {
            List pendingImageList = imageBusiness.loadImagesNotStoredOnDevice();
            if (pendingImageList.size() > 0) {
                ImageLoader.showLoadingToast();
                ImageLoader.downloadImages(pendingImageList);
            }
        }
    }

    /**
     * Clears only PLAN_DELETE transactions; transactions of other types stay stored.
     */
    private void clearDeleteTransactions() {
        new CreatePlanBusiness().clearTransactionsByType(EditPlanTransaction.TYPE.PLAN_DELETE);
    }

    /**
     * If the activity is not ready, the favorites tab shows its empty message and stops before any
     * list or adapter is built. Otherwise the adapter is created before loadPlans so the page-load
     * callback notifies this new adapter, and refreshPlanList then drops plans that are queued for
     * deletion.
     */
    private void showFavoritesTab() {
        if(!AppContextHolder.getActivity().isReady()){
            setEmptyState(false);
            return;
        }

        favoritePlans = new TrainingPlanSelection();

        setupAdapter(favoritePlans.getLoadedItems());

        loadPlans();

        refreshPlanList();

        // The decision uses the adapter count as it stands right after refreshPlanList.
        // setEmptyState(false) shows the "no favorites" message; true shows the list.
        if (planAdapter.getCount() == 0) {
            setEmptyState(false);
        } else {
            setEmptyState(true);

            if(listMode == ListMode.DEFAULT) {
                // Logged only in DEFAULT mode, so the rebuilds that follow each queued delete in
                // EDIT mode do not log the count again.
                PlanFavoritesEvents.favoriteCount(planAdapter.getCount());
            }

            contentView.findViewById(R.id.list)
                    .setVisibility(View.VISIBLE);

            contentView.findViewById(R.id.edit_plan_archive_plan_list__empty_list_message).setVisibility(View.GONE);

            listView.setAdapter(planAdapter);
            listView.setOnItemClickListener(this);

            listView.setContentDescription("ui_test__favorite_list");

            if (listView instanceof SwipeList) {
                ((SwipeList) listView).setSwipeListener(this);
            }

            // A new listener is bound to the list and to this selection on every rebuild. When its
            // callback fires, a loading dialog appears only if the listener reports the end is
            // reached, and the always callback hides it whether the load resolves or rejects.
            listController = new PagingScrollListener(listView, favoritePlans);
            listController.setCallback(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (listController.isAtEnd()) {
                        LoadingDialogManager.showLoadingOnMain();
                    }

                    loadPlans()
                            .always(new AlwaysCallback<ArrayList<TrainingPlan>, Message>() {
                                @Override
                                public void onAlways(Promise.State state, ArrayList<TrainingPlan> result, Message rejected) {
                                    LoadingDialogManager.hideLoading();
                                }
                            });
                    return false;
                }
            });

            // The adapter and list were just recreated, so the current edit state must be applied
            // again; otherwise rebuilding after a queued delete would drop the delete controls.
            if (listView instanceof SwipeList) {
                ((SwipeList) listView).setItemsInEditMode(listMode == ListMode.EDIT);
            }
            planAdapter.setDeleteMode(listMode == ListMode.EDIT);
            // Restores the position saved under the current tab key, for example "1", which the
            // tab switch or queueDeletePlan stored just before this rebuild.
            restoreScrollState(listView, String.valueOf(activeTab));
        }
        // The favorites tab has no create bar, so the bar is hidden and the list margin reset to
        // 0.
        setBottomBarVisible(false);
    }

    /**
     * Builds the own-plans tab in the same order as the favorites tab. There is no
     * activity-readiness check and no count logging, and the create bar stays visible.
     */
    private void showArchiveTab() {
        archivePlans = new TrainingPlanList();

        setupAdapter(archivePlans.getLoadedItems());

        loadPlans();

        refreshPlanList();

        if (planAdapter.getCount() == 0) {
            setEmptyState(false);
        } else {
            setEmptyState(true);
            (contentView.findViewById(R.id.list)).setVisibility(View.VISIBLE);

            contentView.findViewById(R.id.edit_plan_archive_plan_list__empty_list_message).setVisibility(View.GONE);
            listView.setAdapter(planAdapter);
            listView.setOnItemClickListener(this);
            listView.setContentDescription("ui_test__archive_list");
            if (listView instanceof SwipeList) {
                ((SwipeList) listView).setSwipeListener(this);
            }

            listController = new PagingScrollListener(listView, archivePlans);
            listController.setCallback(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (listController.isAtEnd()) {
                        LoadingDialogManager.showLoadingOnMain();
                    }

                    loadPlans()
                            .always(new AlwaysCallback<ArrayList<TrainingPlan>, Message>() {
                                @Override
                                public void onAlways(Promise.State state, ArrayList<TrainingPlan> result, Message rejected) {
                                    LoadingDialogManager.hideLoading();
                                }
                            });
                    return false;
                }
            });

            if (listView instanceof SwipeList) {
                ((SwipeList) listView).setItemsInEditMode(listMode == ListMode.EDIT);
            }
            planAdapter.setDeleteMode(listMode == ListMode.EDIT);
            restoreScrollState(listView, String.valueOf(activeTab));
        }
        // Shows the create bar and gives the list a 58 dp bottom margin so the last rows stay
        // above it.
        setBottomBarVisible(true);
    }

    /**
     * Runs once from onCreateView; later visibility of the container is handled by
     * setBottomBarVisible. Clicks reach onClick through this fragment.
     */
    private void setupCreateButton() {
        final LinearLayout container = (LinearLayout) contentView.findViewById(R.id.edit_plan_archive_plan_list__plan_create_container);
        container.setVisibility(View.VISIBLE);

        Button createButton = (CustomTextButton) container.findViewById(R.id.edit_plan_archive_plan_list__plan_create_button);
        createButton.setText(TranslationUtil.getString(R.string.plan_edit_create_new_plan, true));
        createButton.setOnClickListener(this);
        createButton.setContentDescription("ui_test__edit_plan_archive__plan_create_button");
    }

    /**
     * Title order matters: index 0 is own plans and index 1 is favorites, matching the values of
     * activeTab. Existing child views are removed before the bar is added, so repeated setup does
     * not stack toggle bars.
     */
    private void setupTabToggle() {

        final LinearLayout toggleContainer = (LinearLayout) contentView.findViewById(R.id.edit_plan_archive__toggle_container);

        String[] titles = new String[]{
                TranslationUtil.getString(R.string.own_plans),
                TranslationUtil.getString(R.string.favorites)
        };

        tabToggle = new ToggleBar(titles, toggleContainer);
        toggleContainer.removeAllViews();

        toggleContainer.addView(tabToggle.getView());

        tabToggle.setSelectionListener(new ToggleBar.SelectionListener() {
            @Override
            public void onSelect(int index, String title) {
                switch (index) {
                    case 0: {

                        // activeTab is set before saving, so the current list position is stored
                        // under the key of the tab being shown, and showArchiveTab's
                        // restoreScrollState reads that key.
                        activeTab = 0;
                        saveScrollState(listView, String.valueOf(activeTab));
                        showArchiveTab();
                        break;
                    }
                    case 1: {

                        // the favorites tab is a premium feature
                        PurchaseGate.performOrPurchase(
                                () -> {

                                    // The toggle is moved to favorites only once the purchase
                                    // check passes. The last argument of performOrPurchase is
                                    // false here, whereas the create and open-plan paths pass a
                                    // computed condition.
                                    tabToggle.select(index);

                                    activeTab = 1;
                                    saveScrollState(listView, String.valueOf(activeTab));
                                    showFavoritesTab();
                                },
                                () -> {

                                    // When the check fails, the toggle goes back to index 0 while
                                    // activeTab and the shown list stay as they were, and the
                                    // upsell dialog opens.
                                    tabToggle.select(0);

                                    new PremiumUpsellDialog(getContext(),
                                            getString(R.string.dialog_title_become_loox_plus).toUpperCase().replace("LOOXPLUS", "LOOXplus"),
                                            AppContextHolder.getActivity().getResources().getString(R.string.dialog_description_feature_is_premium),
                                            getString(R.string.dialog_button_upgrade)).show();
                                }, false
                        );
                        break;
                    }
                }
            }
        });
    }

    /**
     * Every new instance starts from a clean state: all stored transactions and temporary plan
     * data are discarded before the fragment exists.
     */
    public static Fragment newInstance() {
        clearAllTransactions();
        return new ArchiveListFragment();
    }

    /**
     * Transactions are cleared first, then the temporary sets, exercises and containers are
     * deleted, the temporary training days saved and the temporary plans deleted, in this order.
     */
    private static void clearAllTransactions() {
        new CreatePlanBusiness().clearTransactions();
        new ExerciseSetBusiness().deleteTemporarySets();
        new ExerciseManager().deleteTemporaryExercises();
        new ExerciseContainerBusiness().deleteTemporaryContainers();
        new TrainingContainerRepository().deleteTemporaryContainers();
        new TrainingDayManager().saveAll();
        new TrainingPlanRepository().deleteTemporaryPlans();
    }

    /**
     * Returns a new list holding only the PLAN_DELETE transactions, in stored order; it is empty
     * when none are queued.
     */
    private List<EditPlanTransaction> getDeleteTransactions() {
        final ArrayList<EditPlanTransaction> allTransactions = new CreatePlanBusiness().getTransactions();

        List<EditPlanTransaction> transactions = new ArrayList<EditPlanTransaction>();
        for (EditPlanTransaction transaction : allTransactions) {
            if (transaction.getTransactionType().equals(EditPlanTransaction.TYPE.PLAN_DELETE)) {
                transactions.add(transaction);
            }
        }

        return transactions;
    }

    // hides plans that are queued for deletion
    private void refreshPlanList() {
        List<EditPlanTransaction> transactions = getDeleteTransactions();
        EditPlanTransaction transaction;

        // A target plan is removed from both lists whenever they exist, so a plan queued on one
        // tab is also dropped from the other tab's instance still in memory.
        for (Iterator<EditPlanTransaction> iterator = transactions.iterator(); iterator.hasNext(); ) {
            transaction = iterator.next();

            if (archivePlans != null) {
                archivePlans.removePlan(transaction.getEagerTargetPlan());
            }
            if (favoritePlans != null) {
                favoritePlans.removePlan(transaction.getEagerTargetPlan());
            }
        }

        // Setting the adapter again makes the ListView redraw after the removals.
        listView.setAdapter(planAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Written into the arguments bundle so initFragment reopens the same tab and mode when the
        // fragment is restored.
        arguments.putSerializable("current_state", listMode);
        arguments.putInt("activeTab", activeTab);

        PlanManager.unregister();
    }

    @Override
    public void onClick(View v) {
        // Routes the title-bar edit, cancel and confirm buttons and the create button; any other
        // view id is only logged.
        switch (v.getId()) {
            case R.id.global_titlebar__analysis_edit_button_container: {
                enterEditMode();
                break;
            }
            case R.id.global_titlebar__filter_close: {
                ClickEvents.clickButton("PlanArchive", "CancelChanges");

                cancelEdit();
                break;
            }
            case R.id.global_titlebar__filter_confirm: {
                ClickEvents.clickButton("PlanArchive", "DeletePlan");

                confirmDelete();
                break;
            }
            case R.id.edit_plan_archive_plan_list__plan_create_button: {
                ClickEvents.clickButton("PlanArchive", "CreatePlan");
                // allowFree is true only when the repository holds no plans at all: 0 plans gives
                // 0 < 1, true; 1 or more gives false.
                boolean allowFree = new TrainingPlanRepository().getAllPlans().size() < 1;

                PurchaseGate.performOrPurchase(
                        () -> openPlanEditor(),
                        () -> new PremiumUpsellDialog(getContext(),
                                getString(R.string.dialog_title_become_loox_plus).toUpperCase().replace("LOOXPLUS", "LOOXplus"),
                                getString(R.string.dialog_description_feature_is_premium),
                                getString(R.string.dialog_button_upgrade)).show(), allowFree
                );
                break;
            }
            default: {
                TrackingLogger.logUntagged(ArchiveListFragment.class.getName() + ": Unhandled click event: " + v.getId());
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
        // In EDIT mode a tap opens or closes that row's delete button, exactly as a swipe would.
        if (listMode == ListMode.DEFAULT) {
            openPlanDetails(position);
        } else {
            onSwipe(view);
        }
    }

    /**
     * Opens PlanDetailsFragment for the tapped position on the active tab, passing the whole list
     * along with the plan and its origin.
     */
    private void openPlanDetails(int position) {
        switch (activeTab) {

            case 0: {
                // only the first archived plan is free
                PurchaseGate.performOrPurchase(
                        () -> {
                            // The total count is set to the number of loaded items, so with 12
                            // plans loaded the list handed to the details screen reports 12.
                            archivePlans.setTotalCount(archivePlans.getLoadedItems().size());

                            PlanDetailsFragment planDetail = PlanDetailsFragment.newInstance(archivePlans, (TrainingPlan) archivePlans.getItem(position), PlanOrigin.ARCHIVE);
                            AppContextHolder.getActivity().showFragment(planDetail);
                        },
                        () -> new PremiumUpsellDialog(getContext(),
                                getString(R.string.dialog_title_become_loox_plus).toUpperCase().replace("LOOXPLUS", "LOOXplus"),
                                getString(R.string.dialog_description_feature_is_premium),
                                getString(R.string.dialog_button_upgrade)).show(),
                        position < 1
                );
                break;
            }
            // Favorite plans open without any purchase check.
            case 1: {
                favoritePlans.setTotalCount(favoritePlans.getLoadedItems().size());

                PlanDetailsFragment planDetail = PlanDetailsFragment.newInstance(favoritePlans, favoritePlans.getItem(position), PlanOrigin.FAVORITE);
                AppContextHolder.getActivity().showFragment(planDetail);
                break;
            }
            default: {
                // Any tab value other than 0 or 1 throws ValidationException.
                throw new ValidationException("unknown tab state in onPlanItemClicked in class " + ArchiveListFragment.class.getSimpleName());
            }
        }

    }

    /**
     * Restores the saved mode and tab; Bundle.getInt returns 0 when "activeTab" is absent, so a
     * fresh fragment starts on own plans.
     */
    @Override
    protected void initFragment() {
        if (arguments.containsKey("current_state")) {
            this.listMode = (ListMode) arguments.getSerializable("current_state");
        }

        this.activeTab = arguments.getInt("activeTab");

        // The title bar and toggle must exist before a tab is shown, and the tab must be shown
        // before edit mode, because enterEditMode uses planAdapter.
        setupTitleBar();
        setupTabToggle();

        tabToggle.select(activeTab);

        switch (activeTab) {
            case 0: {
                showArchiveTab();
                break;
            }
            case 1: {
                showFavoritesTab();
                break;
            }
        }

        if (listMode == ListMode.DEFAULT) {
            setTitleBarEditMode(false);
        } else {
            enterEditMode();
        }

        // Passes an ARCHIVE_PLAN behavior event to the rating prompter each time the fragment is
        // initialised.
        RatingPrompter rp = new RatingPrompter();
        rp.promptForEvent(this.getActivity(), new BehaviorEvent(BehaviorType.ARCHIVE_PLAN));
    }

    @Override
    public void refreshContent() {
        ScreenEvents.logArchivedPlansList();
    }

    /**
     * The create button is disabled while editing and enabled again in exitEditMode.
     */
    private void setCreateButtonEnabled(boolean isEnabled) {
        ((CustomTextButton) contentView.findViewById(R.id.edit_plan_archive_plan_list__plan_create_button)).setEnabled(isEnabled);
    }

    /**
     * Besides showing or hiding the create container, this moves the list's bottom margin between
     * 58 dp and 0 so that rows are not covered by the bar.
     */
    private void setBottomBarVisible(boolean isVisible) {
        if (isVisible) {
            contentView.findViewById(R.id.edit_plan_archive_plan_list__plan_create_container)
                    .setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            layoutParams.bottomMargin = DeviceUtil.dpToPixelsBoxed(58);
            listView.setLayoutParams(layoutParams);
        } else {
            contentView.findViewById(R.id.edit_plan_archive_plan_list__plan_create_container)
                    .setVisibility(View.GONE);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            layoutParams.bottomMargin = DeviceUtil.dpToPixelsBoxed(0);
            listView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Only the layout, the list view lookup and the create button are prepared here; tab contents
     * are built later in initFragment.
     */
    @Override
    public RelativeLayout onCreateView(LayoutInflater inflater, ViewGroup aContainer, Bundle savedInstanceState) {
        super.onCreateView(inflater, aContainer, savedInstanceState);

        contentView = inflateView(R.layout.edit_plan_archive_plan_list, aContainer);
        findListView();

        setupCreateButton();

        return contentView;
    }

    private void setupAdapter(ArrayList<TrainingPlan> planList) {
        // The adapter is given the tab index at construction, so each tab display needs a new
        // adapter.
        this.planAdapter = new PlanArchiveAdapter(LooxApplication.getAppContext(), planList, activeTab);
        // Called by the adapter with a row index when its delete icon is used: logs a delete event
        // for the active tab, then queues deletion of that row's plan.
        planAdapter.setListener(new IntListener() {
            @Override
            public void accept(int index) {
                switch (activeTab) {
                    case 0: {
                        PlanArchiveEvents.logPlanArchiveEvent(PlanArchiveEvents.deleteByIconEvent, "");
                        break;
                    }
                    case 1: {
                        PlanFavoritesEvents.deleteFavorite();
                        break;
                    }
                }

                queueDeletePlan(planAdapter.getItem(index));
            }
        });
    }

    /**
     * Posted to the list so it runs after pending layout. Every adapter position is visited:
     * visible rows use their existing child views, and off-screen positions get a view newly built
     * by the adapter. Each row's right button is wired to queue deletion of that position. The row
     * that matches rowView toggles open or closed and every other row slides closed, so a null
     * rowView from enterEditMode closes all rows.
     */
    @Override
    public void onSwipe(final View rowView) {
        if (listView.getAdapter() != null) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                        int firstVisiblePos = listView.getFirstVisiblePosition();
                        // With the first visible position 4 and 6 child views, positions 4 to 9
                        // are on screen, and position 7 maps to child index 3.
                        int lastVisiblePos = firstVisiblePos + listView.getChildCount() - 1;

                        View childView = null;
                        if (i >= firstVisiblePos && i <= lastVisiblePos) {
                            childView = listView.getChildAt(i - firstVisiblePos);
                        } else {
                            childView = listView.getAdapter().getView(i, null, listView);
                        }

                        if (childView != null) {
                            View rowEditPane = childView.findViewById(R.id.plans_archive_training_day_list_editarea);

                            View row = childView.findViewById(R.id.plans_archive_list_row_view__swipe_content);
                            View rightButton = rowEditPane.findViewById(R.id.plans_archive_list_row_view_editarea__rightbutton);
                            // Copied into a final local so each click listener keeps its own row
                            // position.
                            final int position = i;

                            rightButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (activeTab == 1) {
                                        PlanFavoritesEvents.deleteFavorite();
                                    } else {
                                        PlanArchiveEvents.logPlanArchiveEvent(PlanArchiveEvents.deleteBySwipeEvent, "");
                                    }
                                    queueDeletePlan(planAdapter.getItem(position));
                                }
                            });

                            if (row != null) {
                                // toggle the swiped row, close all others
                                if (childView == rowView) {
                                    // A non-zero translation means the row is open, so it slides
                                    // back to 0 and its button stops taking clicks.
                                    if (row.getTranslationX() != 0) {
                                        new SwipeList.SwipeAnimation().slideOut(row, 0);
                                        rightButton.setClickable(false);
                                    } else {
                                        rightButton.setClickable(true);
                                        // The row slides left by the button width, so an 80 px
                                        // wide button gives a target of -80 and exposes exactly
                                        // the button.
                                        int editAreaAwareness = -rightButton.getLayoutParams().width;

                                        new SwipeList.SwipeAnimation().slideOut(row, editAreaAwareness);
                                    }
                                } else {
                                    new SwipeList.SwipeAnimation().slideOut(row, 0);
                                    rightButton.setClickable(false);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Records a DELETE-origin transaction targeting the plan's id; createOrUpdateTransaction
     * stores it without deleting anything. The emptiness check uses the adapter that is current
     * before any rebuild; otherwise the scroll position is saved and the active tab rebuilt, and
     * its refreshPlanList hides the queued plan.
     */
    public void queueDeletePlan(TrainingPlan aPlan) {
        final PlanTransactionBuilder transactionBuilder = new PlanTransactionBuilder(AbstractPlanTransactionBuilder.TRANSACTION_ORIGIN.DELETE);
        transactionBuilder.setTargetPlanId(aPlan.getId());

        final EditPlanTransaction aTransaction = transactionBuilder.build();

        new CreatePlanBusiness().createOrUpdateTransaction(aTransaction);

        if (planAdapter.isEmpty()) {
            setEmptyState(false);
        } else {
            saveScrollState(listView, String.valueOf(activeTab));

            switch (activeTab) {
                case 0: {
                    showArchiveTab();
                    break;
                }

                case 1: {
                    showFavoritesTab();
                    break;
                }
            }
        }
    }

    /**
     * Queued deletions are cleared before the rebuild, so every plan hidden during editing appears
     * again.
     */
    private void cancelEdit() {
        clearDeleteTransactions();

        switch (activeTab) {
            case 0: {
                showArchiveTab();
                break;
            }

            case 1: {
                showFavoritesTab();
                break;
            }
        }

        exitEditMode();
    }

    /**
     * With at least one queued deletion, the confirmation dialog is given the list and an action
     * that applies the deletions and leaves edit mode. With none, edit mode ends at once.
     */
    private void confirmDelete() {
        List<EditPlanTransaction> deleteTransactions = getDeleteTransactions();
        if (deleteTransactions.size() > 0) {
            Action performer = new Action() {
                @Override
                public void perform() {
                    applyPendingDeletes();
                    exitEditMode();
                }
            };

            new DeletePlanDialog(getActivity(), deleteTransactions, performer).show();
        } else {
            exitEditMode();
        }
    }

    /**
     * Puts the title bar, create button, list and adapter into edit state and redraws. Passing
     * null to onSwipe matches no row, so every row is slid closed.
     */
    private void enterEditMode() {
        setTitleBarEditMode(true);
        setCreateButtonEnabled(false);

        if (listView instanceof SwipeList) {
            ((SwipeList) listView).setItemsInEditMode(true);
        }

        listMode = ListMode.EDIT;
        planAdapter.setDeleteMode(true);
        planAdapter.notifyDataSetChanged();

        onSwipe((View) null);
    }

    private void openPlanEditor() {
        PlanEditorFragment createPlan = PlanEditorFragment.newInstance();
        AppContextHolder.getActivity().showFragment(createPlan);
    }

    /**
     * This fragment handles clicks on the three title-bar buttons in onClick.
     */
    private void setupTitleBar() {
        viewController.getEditButtonContainer().setOnClickListener(this);
        viewController.getFilterCloseButton().setOnClickListener(this);
        viewController.getFilterConfirmButton().setOnClickListener(this);

        viewController.setTitle(TranslationUtil.getString(R.string.plan_edit_title_plan_archive, true));
    }

    /**
     * Edit mode shows both the close and confirm buttons; otherwise only the close button is
     * shown.
     */
    private void setTitleBarEditMode(boolean isInEditMode) {
        if (isInEditMode) {
            viewController.showFilterBoth();
        } else {
            viewController.showFilterClose();
        }
    }

    private void setEmptyState(boolean isVisible) {
        if (isVisible) {
            contentView.findViewById(R.id.edit_plan_archive_plan_list__base_list).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.edit_plan_archive_plan_list__empty_list_message).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.edit_plan_archive_plan_list__base_list).setVisibility(View.GONE);
            TextView emptyMessage = (TextView) contentView.findViewById(R.id.edit_plan_archive_plan_list__empty_list_message);
            emptyMessage.setVisibility(View.VISIBLE);

            switch (activeTab) {
                case 0: {
                    emptyMessage.setText(TranslationUtil.getString(R.string.plan_edit_no_plans_in_archive));
                    break;
                }
                case 1: {
                    emptyMessage.setText(TranslationUtil.getString(R.string.plan_edit_no_favorites_in_archive));
                    break;
                }
            }
        }
        LoadingDialogManager.hideLoading();
    }

	/**
	 * Undoes everything enterEditMode set. The adapter is then set on the list again so all rows
	 * are rebuilt, and any loading dialog is hidden.
	 */
	private void exitEditMode() {
        setTitleBarEditMode(false);
        setCreateButtonEnabled(true);

        if (listView instanceof SwipeList) {
            ((SwipeList) listView).setItemsInEditMode(false);
        }
        listMode = ListMode.DEFAULT;
        planAdapter.setDeleteMode(false);
        planAdapter.notifyDataSetChanged();

        listView.setAdapter(planAdapter);
        LoadingDialogManager.hideLoading();
    }

    /**
     * Requests page 0 of the active tab's list. When it finishes, the adapter is notified, loading
     * is hidden and pending images are fetched. The promise is returned so the paging callback can
     * attach its always handler; for a tab other than 0 or 1 the result is null.
     */
    private Promise<ArrayList<TrainingPlan>, Message, Double> loadPlans() {
        Promise<ArrayList<TrainingPlan>, Message, Double> loader = null;
        switch (activeTab) {
            case 0: {
                loader = archivePlans.getPage(0);
                loader.done(
                        new DoneCallback<ArrayList<TrainingPlan>>() {
                            @Override
                            public void onDone(ArrayList<TrainingPlan> result) {

                                planAdapter.notifyDataSetChanged();
                                LoadingDialogManager.hideLoading();
                                uploadPendingPlans();

                            }
                        }
                );
                break;
            }
            case 1: {
                loader = favoritePlans.getPage(0);
                loader.done(
                        new DoneCallback<ArrayList<TrainingPlan>>() {
                            @Override
                            public void onDone(ArrayList<TrainingPlan> result) {

                                planAdapter.notifyDataSetChanged();
                                LoadingDialogManager.hideLoading();
                                uploadPendingPlans();

                            }
                        }
                );
                break;
            }
        }

        return loader;
    }


    /**
     * Selects what a row tap does and whether delete controls are shown.
     */
    private enum ListMode {
        DEFAULT,
        EDIT
    }


    /**
     * Passed to PlanDetailsFragment to tell it which tab the opened plan came from.
     */
    public enum PlanOrigin {
        ARCHIVE,
        FAVORITE
    }

}
