/*
 * Shows a paged list of training plans matching a PlanFilter and keeps the title bar in step with
 * the result count. The filter, an optional already-loaded PlanFilterParams collection and a
 * filter-button flag arrive in the arguments bundle from the two factories. initFragment reads
 * them, builds the adapter and paging listener, and requests page 0 unless it is already held.
 * Every page load goes through loadPage, whose success callback advances currentPosition,
 * refreshes the adapter and rebuilds the title. onPause writes the collection back into the
 * arguments so the next initFragment shows the same rows without a request.
 */
package com.gardaria.android.browse.plan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.core.model.PlanFilter;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.filter.TrainingGoal;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.paging.PagingScrollListener;
import com.gardaria.android.plan.PlanFilterParams;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.exception.NetworkStatusHandler;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;

public class PlanListFragment extends AbstractFragment<RelativeLayout> implements AdapterView.OnItemClickListener, View.OnClickListener {
    
    /**
     * These keys are shared by the factories, initFragment and onPause; the three must agree or
     * restored state is silently lost.
     */
    private static String planFilterKey = "plan_filter";
    private static String collectionKey = "collection";
    private static String showFilterKey = "show_filter";
    
    private PlanListAdapter planAdapter;
    private PagingScrollListener planListLoader;
    private PlanFilter filter;
    /**
     * Index of the last page that loaded successfully; loadNextPage asks for the one after it.
     * clearCollection sets it to -1, so the next such request would be page 0.
     */
    protected int currentPosition = 0;
    /**
     * Holds the paged results; the title, onItemClick and the details screen read it, and onPause
     * stores it in the arguments.
     */
    private PlanFilterParams collection = null;
    private boolean showFilterButton = false;
    /**
     * Set when the filter screen is opened from here; the next initFragment on this instance then
     * drops the stored collection so results are fetched again under the current filter.
     */
    private boolean filterOpened = false;
    
    @Override
    public RelativeLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.contentView = inflateView(R.layout.base_list, container);
        
        findListView();
        
        return this.contentView;
    }
    
    private void clearCollection() {
        collection.clear();
        currentPosition = -1;
    }
    
    /**
     * Hides the day arrows in the title bar, shows the filter button only when the arguments asked
     * for it, and sets the uppercased title from buildTitle. Each button is touched only if
     * viewController returns one.
     */
    private void updateTitleBar() {
        ImageButton previousButton = viewController.getPreviousButton();
        ImageButton nextButton = viewController.getNextButton();
        ImageButton filterButton = viewController.getFilterOpenButton();
        if (previousButton != null) {
            previousButton.setVisibility(View.GONE);
        }
        if (nextButton != null) {
            nextButton.setVisibility(View.GONE);
        }
        if (filterButton != null) {
            if (showFilterButton) {
                filterButton.setVisibility(View.VISIBLE);
            } else {        
                filterButton.setVisibility(View.GONE);
            }
        }
        
        this.viewController.setTitle(buildTitle().toUpperCase(Locale.getDefault()));
    }

    private void setupList() {
        // The adapter is built over the collection's loaded-item list, and later pages only call
        // notifyDataSetChanged, so new rows appear only if the collection fills that same list.
        this.planAdapter = new PlanListAdapter(LooxApplication.getAppContext(), this.collection.getLoadedItems());
        this.listView.setAdapter(this.planAdapter);
        this.listView.setOnItemClickListener(this);
        this.listView.setContentDescription("ui_test__plan_list");
        
        // The listener watches the list view's scrolling against the collection and runs this
        // callback to fetch more. The loading dialog is shown only when isAtEnd reports true, and
        // it is hidden whether the page succeeds or fails.
        this.planListLoader = new PagingScrollListener(this.listView, this.collection);
        this.planListLoader.setCallback(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (planListLoader.isAtEnd()) {
                    LoadingDialogManager.showLoadingOnMain();
                }

                loadNextPage().always(new AlwaysCallback<ArrayList<TrainingPlan>, Message>() {
                    @Override
                    public void onAlways(org.jdeferred.Promise.State reason, ArrayList<TrainingPlan> result,
                            Message failureResult) {
                        LoadingDialogManager.hideLoading();
                    }
                });
                return false;
            }
        });
    }

    /**
     * Gives "<goal label> | 12 <plural label>" when a goal is set, or "1 <singular label>" when
     * exactly one plan matches and no goal is set. The count is the collection's total, not the
     * number of rows loaded so far. updateTitleBar uppercases the result.
     */
    private String buildTitle() {
        int totalCount = this.collection.getTotalCount();
        StringBuilder title = new StringBuilder();
 
        TrainingGoal goalFilter = this.filter.getGoal();
        if (goalFilter != null) {
            title.append(TranslationUtil.getString(goalFilter.getLabelRes()));
            title.append(" | ");
        }
        title.append(totalCount);
        title.append(" ");
        if (totalCount == 1) {
            title.append(TranslationUtil.getString(R.string.title_planlistone));
        } else {
            title.append(TranslationUtil.getString(R.string.title_planlist));
        }
        
        return title.toString();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Storing the collection here is what lets initFragment take the restore branch on return
        // instead of reloading page 0; pending page requests are cancelled only after it is
        // stored.
        arguments.putParcelable(collectionKey, collection);
        this.collection.cancel();
        saveScrollPosition(this.listView);
        // The filter button is reached through viewController; its listener is removed and it is
        // hidden here, and initFragment sets the listener again.
        viewController.getFilterOpenButton().setOnClickListener(null);
        viewController.getFilterOpenButton().setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.global_titlebar__filter_open) {
            // The flag is set before switching screens so that this instance discards its
            // collection when it is shown again.
            filterOpened = true;
            AppContextHolder.getActivity().showFragment(PlanListFilterFragment.newInstance(this.filter, this.collection.getTotalCount()));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long itemId) {
        // Hands the whole collection, the tapped item and the goal filter to the details screen;
        // position indexes the collection's items in load order.
        AppContextHolder.getActivity().showFragment(PlanDetailsFragment.newInstance(this.collection, this.collection.getItem(position), this.filter.getGoal()));
    }
    
    private org.jdeferred.Promise<ArrayList<TrainingPlan>, Message, Double> loadNextPage() {
        return loadPage(this.currentPosition + 1);
    }

    /**
     * Arguments are read and the collection chosen before setupList, because the adapter and
     * paging listener bind to that collection object and loadPage's callback uses planAdapter.
     * Missing arguments fall back to an empty collection and filter, as with newInstance.
     */
    @Override
    protected void initFragment() {
        viewController.getFilterOpenButton().setOnClickListener(this);
        
        showFilterButton = this.arguments.getBoolean(showFilterKey);
        this.filter = (PlanFilter) this.arguments.getSerializable(planFilterKey);
        this.collection = (PlanFilterParams) this.arguments.getParcelable(collectionKey);
        if (this.collection == null) {
            this.collection = new PlanFilterParams();
        }
        if (this.filter == null) {
            this.filter = new PlanFilter();
        }
        
        // Returning from the filter screen: the restored collection is emptied and replaced, so
        // isPageLoaded(0) below is false and page 0 is requested again.
        if (filterOpened) {
            clearCollection();
            this.collection = new PlanFilterParams();
            filterOpened = false;
        }
        
        setupList();
        
        // A collection restored by onPause already holds page 0, so only scroll position and
        // title are restored and no request is made.
        if (this.collection.isPageLoaded(0)) {
            restoreScrollPosition(this.listView);
            updateTitleBar();
        } else {
            LoadingDialogManager.showLoadingOnMain();
            // The list stays hidden until the first page settles; the always callback shows it
            // again on success and on failure.
            this.contentView.setVisibility(View.GONE);
            final org.jdeferred.Promise<ArrayList<TrainingPlan>, Message, Double> promise = loadPage(0);
            promise.done(new DoneCallback<ArrayList<TrainingPlan>>() {
                @Override
                public void onDone(ArrayList<TrainingPlan> result) {
                    restoreScrollPosition(listView);
                }
            });
            promise.always(new AlwaysCallback<ArrayList<TrainingPlan>, Message>() {
                @Override
                public void onAlways(org.jdeferred.Promise.State reason, ArrayList<TrainingPlan> result,
                        Message failureResult) {
                    LoadingDialogManager.hideLoading();
                    contentView.setVisibility(View.VISIBLE);
                }
            });
        }
    }
    
    @Override
    public void refreshContent() {
        ScreenEvents.logPlanList();
    }
    
    /**
     * Each request reapplies the current filter, page slicing and publication-date sort before
     * asking for the page, so a changed filter takes effect on the next load. currentPosition
     * advances only in the success callback, so after a failure loadNextPage asks for the same
     * page again. Failures go to the shared network message handler.
     */
    private org.jdeferred.Promise<ArrayList<TrainingPlan>, Message, Double> loadPage(final int page) {
        this.collection.apply(this.filter);
        this.collection.pageSlice(1);
        this.collection.setSortBy("publication_date");
        org.jdeferred.Promise<ArrayList<TrainingPlan>, Message, Double> promise = this.collection.getPage(page);
        promise.then(new DoneCallback<ArrayList<TrainingPlan>>() {
            @Override
            public void onDone(ArrayList<TrainingPlan> result) {
                currentPosition = page;
                planAdapter.notifyDataSetChanged();
                updateTitleBar();
            }});
        promise.fail(NetworkStatusHandler.messageHandler);
        
        return promise;
    }
    
    @Override
    public void onBackPressed() {
        // Drops the saved scroll offset when this list is left with back.
        clearScrollPosition();
    }
    
    /**
     * Creates a list for a filter alone; initFragment then starts with an empty collection and a
     * hidden filter button, since the missing boolean reads as false.
     */
    public static PlanListFragment newInstance(PlanFilter filter) {
        PlanListFragment planListFragment = new PlanListFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(planFilterKey, filter);
        planListFragment.setArguments(arguments);
        return planListFragment;
    }
    
    /**
     * Creates a list over an existing collection; if that collection already holds page 0,
     * initFragment shows it without a request.
     */
    public static PlanListFragment newInstanceWithCollection(PlanFilterParams collection, PlanFilter filter, boolean showFilterButton) {
        PlanListFragment planListFragment = new PlanListFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(planFilterKey, filter);
        arguments.putParcelable(collectionKey, collection);
        arguments.putBoolean(showFilterKey, showFilterButton);
        planListFragment.setArguments(arguments);
        return planListFragment;
    }
}
