/*
 * Shows text search results for plans and experts in two lists switched by a two-button toggle
 * bar, and each list pages in more results as the user scrolls. initFragment restores both search
 * collections and the active tab from the arguments bundle, which onPause writes, builds the lists
 * and runs searchFor with the stored term. searchFor resets both page counters and clears the
 * collections if the term changed; searchAll then loads the first plan page and, only after it
 * succeeds, the first expert page. Each successful page load stores its page number and calls
 * updateResultCounts, which may switch tabs, labels the toggle with totals and shows the active
 * list. searchEditText and tabToggle are created in onCreateView, so initFragment and
 * updateResultCounts depend on it having run.
 */
package com.gardaria.android.browse;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.analytics.SearchEvents;
import com.gardaria.android.browse.expert.ExpertDetailsFragment;
import com.gardaria.android.browse.expert.ExpertListAdapter;
import com.gardaria.android.browse.plan.PlanDetailsFragment;
import com.gardaria.android.browse.plan.PlanListAdapter;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.paging.PagingScrollListener;
import com.gardaria.android.plan.ExpertSearch;
import com.gardaria.android.plan.PlanSearchParams;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.exception.NetworkStatusHandler;
import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.element.CustomFontEditTextView;
import com.gardaria.android.core.view.toggle.ToggleBar;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * Fragment to display the results for a search.
 */
public class SearchResultFragment extends AbstractFragment<RelativeLayout> implements AdapterView.OnItemClickListener {

	/**
	 * Bundle keys under which onPause saves and initFragment restores state; newInstance also
	 * writes ACTIVE_TAB.
	 */
	private static final String ACTIVE_TAB = "activeTab";

	private static final String PLAN_COLLECTION = "planCollection";

	private static final String EXPERT_COLLECTION = "expertCollection";

	/**
	 * Used only as keys for saving and restoring list scroll positions; the numeric activeTab uses
	 * 0 for plans and 1 for experts.
	 */
	private static final String TAB_EXPERTS = "1";

	private static final String TAB_PLANS = "0";

	/**
	 * 0 shows plans and 1 shows experts; updateResultCounts overrides it when only one side has
	 * results.
	 */
	private int activeTab = 0;

	private String searchTerm = "";

	/**
	 * Last loaded plan page, where -1 means none, so loadNextPlanPage then asks for page 0.
	 */
	private int planPage = -1;

	private PlanSearchParams planCollection = null;

	private ListView planList;

	private PlanListAdapter planAdapter = null;

	/**
	 * Built in setupListViews over the plan list and collection; its callback loads the next plan
	 * page.
	 */
	private PagingScrollListener planListController;

	/**
	 * Starts at 0, but searchFor sets it to -1 before any load, so the first expert request is
	 * also page 0.
	 */
	private int expertPage = 0;

	private ExpertSearch expertCollection = null;

	private ExpertListAdapter expertAdapter = null;

	private CustomFontEditTextView searchEditText;

	private ToggleBar tabToggle;

	private PagingScrollListener expertListController;

	private ListView expertList;

	/**
	 * Chains the two searches. Experts are requested only after the plan page succeeds, so a plan
	 * failure skips them. The returned promise resolves with null when both succeed and rejects
	 * with the first failure message.
	 */
	private Promise<Object, Message, Double> searchAll() {
		final DeferredObject<Object, Message, Double> result = new DeferredObject<Object, Message, Double>();
		Promise<ArrayList<TrainingPlan>, Message, Double> planPromise = loadNextPlanPage();
		planPromise.done(new DoneCallback<ArrayList<TrainingPlan>>() {
			public void onDone(ArrayList<TrainingPlan> searchResult) {
				Promise<ArrayList<Expert>, Message, Double> expertPromise = loadNextExpertPage();
				expertPromise.done(new DoneCallback<ArrayList<Expert>>() {
					public void onDone(ArrayList<Expert> searchResult) {
						result.resolve((Object) null);
					}
				});
				expertPromise.fail(new FailCallback<Message>() {
					public void onFail(Message result2) {
						result.reject(result2);
					}
				});
			}
		});
		planPromise.fail(new FailCallback<Message>() {
			public void onFail(Message message) {
				result.reject(message);
			}
		});
		result.promise();
		return result;
	}

	/**
	 * Requests the page after the last one stored by loadExpertPage, e.g. expertPage -1 gives page
	 * 0.
	 */
	private Promise<ArrayList<Expert>, Message, Double> loadNextExpertPage() {
		return loadExpertPage(this.expertPage + 1);
	}

	/**
	 * Requests the page after the last one stored by loadPlanPage, e.g. planPage 2 gives page 3.
	 */
	private Promise<ArrayList<TrainingPlan>, Message, Double> loadNextPlanPage() {
		return loadPlanPage(this.planPage + 1);
	}

	/**
	 * Reapplies the scroll positions saved for both lists; initFragment calls it once the initial
	 * search has succeeded.
	 */
	private void showListsForActiveTab() {
		restoreScrollState(this.expertList, TAB_EXPERTS);
		restoreScrollState(this.planList, TAB_PLANS);
	}

	/**
	 * An expert total of zero or less shows the no-result box with the no-experts text. The title
	 * is set to the search-result and experts labels, and the adapter is told its data changed.
	 */
	private void showExpertResults() {
		this.planList.setVisibility(View.GONE);
		this.expertList.setVisibility(View.VISIBLE);
		LinearLayout noSearchLayout = (LinearLayout) this.contentView.findViewById(R.id.base_list_with_toggle__no_result);
		if (this.expertCollection.getTotalCount() <= 0) {
			((TextView) this.contentView.findViewById(R.id.base_list_with_toggle__plan_expert_number)).setText(R.string.search_no_experts);
			noSearchLayout.setVisibility(View.VISIBLE);
		} else {
			noSearchLayout.setVisibility(View.GONE);
		}
		setTitle(TranslationUtil.getStringMaybeUpper(R.string.title_searchresult, true) + " | " + TranslationUtil.getStringMaybeUpper(R.string.title_experts, true));
		this.expertAdapter.notifyDataSetChanged();
	}

	/**
	 * Mirrors showExpertResults for plans: a total of zero or less shows the no-plans text in the
	 * no-result box.
	 */
	private void showPlanResults() {
		this.planList.setVisibility(View.VISIBLE);
		this.expertList.setVisibility(View.GONE);
		LinearLayout noSearchLayout = (LinearLayout) this.contentView.findViewById(R.id.base_list_with_toggle__no_result);
		if (this.planCollection.getTotalCount() <= 0) {
			((TextView) this.contentView.findViewById(R.id.base_list_with_toggle__plan_expert_number)).setText(R.string.search_no_plans);
			noSearchLayout.setVisibility(View.VISIBLE);
		} else {
			noSearchLayout.setVisibility(View.GONE);
		}
		setTitle(TranslationUtil.getStringMaybeUpper(R.string.title_searchresult, true) + " | " + TranslationUtil.getStringMaybeUpper(R.string.expert_plans, true));
		this.planAdapter.notifyDataSetChanged();
	}

	/**
	 * Switches tabs automatically only when exactly one side has results, e.g. 0 experts and 4
	 * plans selects plans, 3 experts and 0 plans selects experts. With both zero or both non-zero,
	 * the current tab stays.
	 */
	private void updateResultCounts() {
	    //if we dont have any experts show plans
		if (this.expertCollection.getTotalCount() == 0 && this.planCollection.getTotalCount() > 0) {
			this.activeTab = 0;
		}
		//if we dont have any plans show experts
		else if (this.expertCollection.getTotalCount() > 0 && this.planCollection.getTotalCount() == 0) {
			this.activeTab = 1;
		}
		this.tabToggle.select(this.activeTab);
		int planCount = this.planCollection.getTotalCount();
		// A count of exactly 1 takes the singular label; any other count, including 0, takes the
		// plural label.
		String planString = planCount
				+ " "
				+ (planCount == 1 ? TranslationUtil.getStringMaybeUpper(R.string.expert_plan, true) : TranslationUtil.getStringMaybeUpper(R.string.title_toggle_plans,
						true));
		this.tabToggle.setButtonText(0, planString);
		int expertCount = this.expertCollection.getTotalCount();
		String expertString = expertCount
				+ " "
				+ (expertCount == 1 ? TranslationUtil.getStringMaybeUpper(R.string.expert_male, true) : TranslationUtil.getStringMaybeUpper(R.string.title_toggle_experts,
						true));
		this.tabToggle.setButtonText(1, expertString);
		// Only the values 0 and 1 show a list.
		switch (this.activeTab) {
		case 0:
			showPlanResults();
			break;
		case 1:
			showExpertResults();
			break;
		}
	}

	/**
	 * Saves both lists' scroll positions under their tab keys; onPause calls it.
	 */
	private void restoreListVisibility() {
		saveScrollState(this.expertList, TAB_EXPERTS);
		saveScrollState(this.planList, TAB_PLANS);
	}

	/**
	 * Method to set up the tab items
	 */
	private void setupTabs() {
		// The two translated labels are ordered plans then experts, so toggle indices match
		// activeTab values; the container is emptied before the bar's view is added.
		LinearLayout tabContainer = (LinearLayout) this.contentView.findViewById(R.id.search_result__toggle_container);
		String[] elements = new String[2];
		elements[0] = TranslationUtil.getString(R.string.title_toggle_plans);
		elements[1] = TranslationUtil.getString(R.string.title_toggle_experts);
		this.tabToggle = new ToggleBar(elements, tabContainer);
		tabContainer.removeAllViews();
		tabContainer.addView(this.tabToggle.getView());
		// Each selection records the tab in activeTab, which onItemClick and updateResultCounts
		// read later.
		this.tabToggle.setSelectionListener(new ToggleBar.SelectionListener() {
			public void onSelect(int itemIndex, String value) {
				switch (itemIndex) {
				case 0:
					SearchResultFragment.this.activeTab = 0;
					SearchResultFragment.this.showPlanResults();
					return;
				case 1:
					SearchResultFragment.this.activeTab = 1;
					SearchResultFragment.this.showExpertResults();
					return;
				}
			}
		});
        // Moves the bar up by half a dp, converted to pixels.
        this.tabToggle.getView().setTranslationY(-DeviceUtil.dpToPixels(0.5f));
	}

	/**
	 * Simple method to start a search query from the searchbar.
	 */
	private void submitSearch() {
        // Only two or more characters start a search; shorter input just hides the keyboard.
        String searchString = ((CustomFontEditTextView)contentView
                .findViewById(R.id.searchbar_in_fragment__text)).getText()
                .toString();
        DeviceUtil.hideKeyboard();
        if (searchString.length() > 1) {
            searchFor(searchString);
        }
    }

	/**
	 * Writes the collections and tab into the arguments bundle so initFragment can restore them
	 * when the fragment comes back, then saves both lists' scroll positions.
	 */
	@Override
	public void onPause() {
		super.onPause();
		this.arguments.putParcelable(PLAN_COLLECTION, this.planCollection);
		this.arguments.putParcelable(EXPERT_COLLECTION, this.expertCollection);
		this.arguments.putInt(ACTIVE_TAB, this.activeTab);
		restoreListVisibility();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Fragment newFragment = null;
		// The clicked position indexes the collection of the active tab. The whole collection is
		// passed to the details fragment together with the chosen item.
		switch (this.activeTab) {
		case 0:
			SearchEvents.logPlanTextSearch(this.planCollection.getItem(position), this.searchTerm);
			newFragment = PlanDetailsFragment.newInstance(this.planCollection, this.planCollection.getItem(position));
			break;
		case 1:
			SearchEvents.logExpertTextSearch(this.expertCollection.getItem(position), this.searchTerm);
			newFragment = ExpertDetailsFragment.newInstance(this.expertCollection, this.expertCollection.getItem(position));
			break;
		}
		AppContextHolder.getActivity().showFragment(newFragment);
	}

	@Override
	protected void initFragment() {
		// Falls back to empty collections when no saved parcelables exist, as on the first show.
		this.planCollection = (PlanSearchParams) this.arguments.getParcelable(PLAN_COLLECTION);
		if (this.planCollection == null) {
			this.planCollection = new PlanSearchParams();
		}
		this.expertCollection = (ExpertSearch) this.arguments.getParcelable(EXPERT_COLLECTION);
		if (this.expertCollection == null) {
			this.expertCollection = new ExpertSearch();
		}
		// Holds the tab from newInstance or, after a pause, the one saved in onPause.
		this.activeTab = this.arguments.getInt(ACTIVE_TAB);

		setupListViews();

		// searchFor keeps the loaded items when the term equals the previous searchTerm; on
		// success the saved scroll positions are reapplied.
		String s = this.arguments.getString("searchTerm");
		this.searchEditText.setText(s);
		Promise<Object, Message, Double> promise = searchFor(s);
		promise.done(new DoneCallback<Object>() {
			public void onDone(Object result) {
				SearchResultFragment.this.showListsForActiveTab();
			}
		});

	}

	@Override
	public void refreshContent() {
		ScreenEvents.logSearchResult();
	}

	/**
	 * Each adapter is built over its collection's loaded items. Each list gets a
	 * PagingScrollListener whose callback loads the next page for that list.
	 */
	protected void setupListViews() {
		this.expertList = (ListView) this.contentView.findViewById(R.id.expertList);
		this.expertList.setOnItemClickListener(this);
		this.expertAdapter = new ExpertListAdapter(LooxApplication.getContext(), this.expertCollection.getLoadedItems());
		this.expertList.setAdapter(this.expertAdapter);
		this.expertListController = new PagingScrollListener(this.expertList, this.expertCollection);
		this.expertListController.setCallback(new Handler.Callback() {
			public boolean handleMessage(Message m) {
				// The dialog is shown only when the controller reports the end of the list, but it
				// is hidden after every load, successful or not.
				if (SearchResultFragment.this.expertListController.isAtEnd()) {
					LoadingDialogManager.showLoadingOnMain();
				}
				SearchResultFragment.this.loadNextExpertPage().always(new AlwaysCallback<ArrayList<Expert>, Message>() {
	                public void onAlways(Promise.State source, ArrayList<Expert> result, Message error) {
	                	LoadingDialogManager.hideLoading();
	                }
				});		
				return false;
			}
		});
		this.planList = (ListView) this.contentView.findViewById(R.id.planlist);
		this.planList.setOnItemClickListener(this);
		this.planAdapter = new PlanListAdapter(LooxApplication.getContext(), this.planCollection.getLoadedItems());
		this.planList.setAdapter(this.planAdapter);
		this.planListController = new PagingScrollListener(this.planList, this.planCollection);
		this.planListController.setCallback(new Handler.Callback() {
			public boolean handleMessage(Message m) {
				if (SearchResultFragment.this.planListController.isAtEnd()) {
					LoadingDialogManager.showLoadingOnMain();
				}
				SearchResultFragment.this.loadNextPlanPage().always(new AlwaysCallback<ArrayList<TrainingPlan>, Message>() {
	                public void onAlways(Promise.State source, ArrayList<TrainingPlan> result, Message error) {
	                	LoadingDialogManager.hideLoading();
	                }
				});		
				return false;
			}
		});
	}

	/**
	 * Sets the query from searchTerm on every call, so pages follow the latest search. Only on
	 * success are expertPage and the counts updated; failures go to
	 * NetworkStatusHandler.messageHandler.
	 */
	private Promise<ArrayList<Expert>, Message, Double> loadExpertPage(final int page) {
		this.expertCollection.setQuery(this.searchTerm);
		Promise<ArrayList<Expert>, Message, Double> promise = this.expertCollection.getPage(page);
		promise.done(new DoneCallback<ArrayList<Expert>>() {
			public void onDone(ArrayList<Expert> result) {
				SearchResultFragment.this.expertPage = page;
				SearchResultFragment.this.updateResultCounts();
			}
		});
		promise.fail(NetworkStatusHandler.messageHandler);
		return promise;
	}

	/**
	 * Method to start a new search
	 * 
	 * @param s The new search string
	 * @return A promise that will be resolved when both plans and experts have been searched for the query.
	 */
	private Promise<Object, Message, Double> searchFor(String s) {
		// Sets both counters to -1 so the next loads fetch page 0. Collections are cleared only
		// when the term changed, so repeating the same term keeps what was loaded.
		this.planPage = -1;
		this.expertPage = -1;
		if (!s.equals(this.searchTerm)) {
			this.planCollection.clear();
			this.expertCollection.clear();
		}
		this.searchTerm = s;
		SearchEvents.logTextSearch(s);
		// Content stays hidden during the search and is shown again, with refreshed counts,
		// whether the search succeeds or fails.
		this.contentView.setVisibility(View.GONE);
		LoadingDialogManager.showLoadingOnMain();
		Promise<Object, Message, Double> promise = searchAll();
		promise.always(new AlwaysCallback<Object, Message>() {
			public void onAlways(Promise.State source, Object result, Message error) {
				SearchResultFragment.this.contentView.setVisibility(View.VISIBLE);
				LoadingDialogManager.hideLoading();
				SearchResultFragment.this.updateResultCounts();
			}
		});
		promise.fail(NetworkStatusHandler.messageHandler);
		return promise;
	}

	private void setTitle(String string) {
		this.viewController.setTitle(string);
	}

	public static Fragment newInstance(String searchTerm, int activeTab) {
		Bundle arguments = new Bundle();
		arguments.putString("searchTerm", searchTerm);
		// Any activeTab other than 0 is stored as 1.
		arguments.putInt(ACTIVE_TAB, activeTab == 0 ? 0 : 1);
		Fragment fragment = new SearchResultFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public RelativeLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.contentView = inflateView(R.layout.search_results, container);

		// The button and the keyboard search action both go through submitSearch.
		View searchButton = this.contentView.findViewById(R.id.searchbar_in_fragment__button);
		searchButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				submitSearch();
			}
		});

		this.searchEditText = (CustomFontEditTextView) this.contentView.findViewById(R.id.searchbar_in_fragment__text);
		this.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					submitSearch();
				}
				return false;
			}
		});

		setupTabs();
		return this.contentView;
	}

	/**
	 * Mirrors loadExpertPage: the query is reset from searchTerm, and planPage and the counts
	 * change only on success.
	 */
	private Promise<ArrayList<TrainingPlan>, Message, Double> loadPlanPage(final int page) {
		this.planCollection.setQuery(this.searchTerm);
		Promise<ArrayList<TrainingPlan>, Message, Double> promise = this.planCollection.getPage(page);
		promise.done(new DoneCallback<ArrayList<TrainingPlan>>() {
			public void onDone(ArrayList<TrainingPlan> result) {
				SearchResultFragment.this.planPage = page;
				SearchResultFragment.this.updateResultCounts();
			}
		});
		promise.fail(NetworkStatusHandler.messageHandler);
		return promise;
	}

}
