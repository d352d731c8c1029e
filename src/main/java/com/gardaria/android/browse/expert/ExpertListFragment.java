/*
 * Shows a paged list of experts taken from an ExpertCollection and optionally narrowed to a
 * training goal; newInstance puts both into the argument bundle. initFragment reads them, builds
 * the adapter over the collection's loaded items, loads page 0 behind a loading dialog, and
 * attaches a scroll listener whose callback loads the next page. Each successful load records the
 * page index, refreshes the adapter and rebuilds the title with the total count. onPause writes
 * the collection and goal back into the arguments and saves the scroll position, so a rebuilt view
 * restores both.
 */
package com.gardaria.android.browse.expert;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.filter.TrainingGoal;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.paging.PagingScrollListener;
import com.gardaria.android.plan.ExpertCollection;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.exception.NetworkStatusHandler;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;
import java.util.Locale;

public class ExpertListFragment extends AbstractFragment<RelativeLayout> implements AdapterView.OnItemClickListener {

    private ExpertListAdapter adapter;
    /**
     * Index of the last page that loaded successfully; loadNextPage asks for the one after it. It
     * is only set in loadPage's done callback, so after a failed load the next request retries the
     * same page.
     */
    private int pageIndex = 0;
    private ExpertCollection collection;
    private TrainingGoal goal;
    private PagingScrollListener pageLoader;

    private org.jdeferred.Promise<ArrayList<Expert>, Message, Double> loadNextPage() {
        return loadPage(pageIndex + 1);
    }

    /**
     * Gives "<goal description> | <total> <experts label>", or "<total> <experts label>" when
     * there is no goal, uppercased in the default locale.
     */
    private void updateTitle() {
        String title;
        if (goal != null)  {
            title = TranslationUtil.getString(goal.getDescriptionRes()) + " | " + collection.getTotalCount() + " " + TranslationUtil.getString(R.string.title_experts);
        } else {
            title = collection.getTotalCount() + " " + TranslationUtil.getString(R.string.title_experts);
        }
        viewController.setTitle(title.toUpperCase(Locale.getDefault()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Writing the current state back into the arguments means the next initFragment reads the
        // same collection, with the pages it has already loaded, and the same goal.
        arguments.putParcelable("collection", collection);
        arguments.putSerializable("goal", goal);
        saveScrollPosition(listView);
        if (collection != null) {
            // May be null if initFragment never ran for this instance.
            collection.cancel();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The adapter was built over collection.getLoadedItems(), so the clicked row's position is
        // used as an index into the same collection.
        Expert expert = collection.getItem(position);
        ExpertDetailsFragment fragment = ExpertDetailsFragment.newInstance(collection, expert);
        AppContextHolder.getActivity().showFragment(fragment);
    }

    @Override
    protected void initFragment() {
        collection = arguments.getParcelable("collection");
        goal = (TrainingGoal) arguments.getSerializable("goal");
        adapter = new ExpertListAdapter(LooxApplication.getAppContext(), collection.getLoadedItems());
        adapter.setGoal(goal);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The listener calls the callback below when it wants another page.
        pageLoader = new PagingScrollListener(listView, collection);
        pageLoader.setCallback(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // The dialog appears only when pageLoader.isAtEnd() is true, but the always
                // callback hides it whether the load succeeds or fails.
                if (pageLoader.isAtEnd()) LoadingDialogManager.showLoadingOnMain();
                loadNextPage().always(new org.jdeferred.AlwaysCallback<ArrayList<Expert>, Message>() {
                    @Override
                    public void onAlways(org.jdeferred.Promise.State handle, ArrayList<Expert> experts, Message message) {
                        LoadingDialogManager.hideLoading();
                    }
                });
                // Returning false tells Handler that the message was not fully handled by this
                // callback.
                return false;
            }
        });

        // The list stays hidden until page 0 settles; the always callback below shows it again on
        // success or failure.
        contentView.setVisibility(View.GONE);
        LoadingDialogManager.showLoadingOnMain();
        final org.jdeferred.Promise<ArrayList<Expert>, Message, Double> promise = loadPage(0);
        promise.done(new org.jdeferred.DoneCallback<ArrayList<Expert>>() {
            @Override
            public void onDone(ArrayList<Expert> experts) {
                // Scroll position is restored only after page 0 has loaded, so the list has rows
                // to scroll to.
                restoreScrollPosition(listView);
            }
        });
        promise.always(new org.jdeferred.AlwaysCallback<ArrayList<Expert>, Message>() {
            @Override
            public void onAlways(org.jdeferred.Promise.State handle, ArrayList<Expert> experts, Message message) {
                contentView.setVisibility(View.VISIBLE);
                LoadingDialogManager.hideLoading();
            }
        });
    }

    @Override
    public void refreshContent() {
        ScreenEvents.logExpertList();
    }

    private org.jdeferred.Promise<ArrayList<Expert>, Message, Double> loadPage(final int page) {
        final org.jdeferred.Promise<ArrayList<Expert>, Message, Double> promise = collection.getPage(page);
        // This done callback is registered before any the caller adds, and it refreshes the
        // adapter and title for every page.
        promise.then(new org.jdeferred.DoneCallback<ArrayList<Expert>>() {
            @Override
            public void onDone(ArrayList<Expert> result) {
                pageIndex = page;
                adapter.notifyDataSetChanged();
                updateTitle();
            }
        });
        // Load failures are passed to the shared network status handler.
        promise.fail(NetworkStatusHandler.messageHandler);
        return promise;
    }

    @Override
    public void onBackPressed() {
        // Drops the saved scroll position, so the list opens at the top next time.
        clearScrollPosition();
    }

    /**
     * The keys "collection" and "goal" must match the ones initFragment and onPause use.
     */
    public static ExpertListFragment newInstance(ExpertCollection collection, TrainingGoal goal) {
        ExpertListFragment dlf = new ExpertListFragment();
        Bundle args = new Bundle();
        args.putParcelable("collection", collection);
        args.putSerializable("goal", goal);
        dlf.setArguments(args);
        return dlf;
    }

    @Override
    public RelativeLayout onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        contentView = inflateView(R.layout.base_list, viewGroup);
        findListView();
        return contentView;
    }

}
