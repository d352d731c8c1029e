/*
 * Builds the start screen: a search bar, buttons to create a plan, find a plan or open the active
 * plan, and a feature slider plus a module list filled from a start page that loads
 * asynchronously. initFragment shows the loading dialog and a placeholder header, then wires the
 * search field. It shows the active-plan button only when the repository reports a current plan,
 * reads the draft flag from the arguments and starts the loader with that flag. The loader
 * callback either fills the pager, its page indicator and the module list, or shows the error box
 * with a message, and every branch hides the loading dialog. onClick turns each button tap into an
 * analytics click event and a fragment shown through the activity from AppContextHolder.
 */
package com.gardaria.android.browse;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gardaria.android.R;
import com.gardaria.android.analytics.ApiConfigurator;
import com.gardaria.android.analytics.ClickEvents;
import com.gardaria.android.analytics.PiwikTracker;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.browse.filter.GenderSelectionFragment;
import com.gardaria.android.browse.api.AbstractCallback;
import com.gardaria.android.browse.api.StartPageLoader;
import com.gardaria.android.browse.model.Feature;
import com.gardaria.android.browse.model.Module;
import com.gardaria.android.browse.model.StartPage;
import com.gardaria.android.browse.adapter.ModuleAdapter;
import com.gardaria.android.browse.adapter.ModuleSpacingDecoration;
import com.gardaria.android.browse.slider.FeaturePagerAdapter;
import com.gardaria.android.browse.slider.PageIndicator;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.element.CustomFontEditTextView;
import com.gardaria.android.core.view.element.CustomFontTextView;
import com.gardaria.android.core.view.element.CustomTextButton;
import com.gardaria.android.core.view.element.GlobalLayoutListener;
import com.gardaria.android.creation.fragment.ArchiveListFragment;
import com.gardaria.android.documentation.fragment.DocumentationOverviewFragment;
import com.gardaria.android.documentation.fragment.DocumentationPlanFinishedFragment;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Its content view is a NestedScrollView inflated from the browse_overview layout. Taps on the
 * four buttons registered in setClickListeners come back through onClick.
 */
public class BrowseOverviewFragment extends AbstractFragment<NestedScrollView> implements View.OnClickListener {

    /**
     * Copied from the isDraftMode argument in initFragment and passed to
     * StartPageLoader.loadStartPage; it stays false until then.
     */
    private boolean draftMode = false;

    /**
     * Hides the header and subtitle of the shared view controller and sets a center drawable, so
     * the screen has an image before the start page arrives.
     */
    private void showPlaceholderImage() {
        viewController.getHeaderView().setVisibility(View.GONE);
        viewController.getSubtitleView().setVisibility(View.GONE);

        viewController.setCenterImage(R.drawable.defaultbild_liste, true);
    }

    private void showActivePlan() {
        // A fresh repository is created on each call; getCurrentPlan may return null, which leaves
        // newFragment null and ends in the error log below.
        TrainingPlanRepository trainingPlanRepository = new TrainingPlanRepository();
        Fragment newFragment = null;
        TrainingPlan currentPlan = trainingPlanRepository.getCurrentPlan();
        // The active plan key is handed to the analytics configurator before the null check, so a
        // null plan is passed to it as well.
        ApiConfigurator.setActivePlanKey(currentPlan);
        if (currentPlan != null) {
            // An ended date above zero marks a finished plan and opens the finished-plan
            // documentation screen; zero or less opens the overview of the running plan.
            if (currentPlan.getEndedDate() > 0) {
                newFragment = DocumentationPlanFinishedFragment.newInstance(currentPlan);
            } else {
                newFragment = DocumentationOverviewFragment.newInstance(currentPlan);
            }
        }
        if (newFragment != null) {
            AppContextHolder.getActivity().showFragment(newFragment);
        } else {
            TrackingLogger.logMessage(Log.ERROR, "BrowseOverviewFragment", "show active plan called but there was no active plan");
        }
    }

    /**
     * Stores the flag under the isDraftMode key that initFragment reads back; newInstance passes
     * false.
     */
    public static Fragment newDraftInstance(boolean isDraftMode) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("isDraftMode", isDraftMode);
        Fragment fragment = new BrowseOverviewFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private void openCreatePlan() {
        AppContextHolder.getActivity().showFragment(ArchiveListFragment.newInstance());
    }

    public static Fragment newInstance() {
        return newDraftInstance(false);
    }

    /**
     * Reads the search text from the current view, detaches the editor-action listener and closes
     * the keyboard. Only text of two or more characters opens SearchResultFragment on tab 0, e.g.
     * "a" is ignored and "ab" opens results. With the listener gone, later keyboard search actions
     * on this field do nothing until initFragment sets the listener again.
     */
    private void submitSearch() {
        CustomFontEditTextView searchEditText = (CustomFontEditTextView) getView().findViewById(R.id.searchbar_in_fragment__text);
        String searchString = searchEditText.getText().toString();
        searchEditText.setOnEditorActionListener(null);
        DeviceUtil.hideKeyboard();
        if (searchString.length() > 1) {
            AppContextHolder.getActivity().showFragment(SearchResultFragment.newInstance(searchString, 0));
        }
    }

    @Override
    public void onClick(View view) {
        // Each case logs a click under the DynamicStartpage category before navigating; ids not
        // listed fall through and do nothing.
        switch (view.getId()) {

            case R.id.browse_overview__button_createplan:
                ClickEvents.clickButton("DynamicStartpage", "CreatePlan");
                openCreatePlan();
                break;

            case R.id.browse_overview__button_findplan:
                ClickEvents.clickButton("DynamicStartpage", "FindPlan");
                GenderSelectionFragment fragment = GenderSelectionFragment.newInstance();
                AppContextHolder.getActivity().showFragment(fragment);
                break;

            case R.id.searchbar_in_fragment__button:
                ClickEvents.clickButton("DynamicStartpage", "FindPlanViaSearchBar");
                submitSearch();
                break;

            case R.id.browse_overview_active_plan:
                ClickEvents.clickButton("DynamicStartpage", "ActivePlan");
                showActivePlan();
                break;
        }
    }

    /**
     * Method to initialize the fragment and load it's contents.
     */
    @Override
    protected void initFragment() {
        // The loading dialog shown here is hidden by whichever loader callback runs.
        LoadingDialogManager.showLoading(getActivity());
        showPlaceholderImage();

        CustomFontEditTextView editTextView = (CustomFontEditTextView) contentView.findViewById(R.id.searchbar_in_fragment__text);
        editTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action submits; returning false leaves the action
                // unconsumed, so the editor still applies its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch();
                }
                return false;
            }
        });

        // Shows the active-plan button only when a current plan exists, so showActivePlan is
        // normally reached with a plan to open.
        if (new TrainingPlanRepository().hasCurrentPlan()) {
            ((CustomTextButton) contentView.findViewById(R.id.browse_overview_active_plan)).setVisibility(View.VISIBLE);
        } else {
            ((CustomTextButton) contentView.findViewById(R.id.browse_overview_active_plan)).setVisibility(View.GONE);
        }

        // Declared final so the anonymous callback below can show it; it starts hidden on every
        // init.
        final LinearLayout errorMessageBox = (LinearLayout) contentView.findViewById(R.id.browse_overview__error_message_box);
        errorMessageBox.setVisibility(View.GONE);

        // Reads the flag written by newDraftInstance; a missing key reads as false.
        this.draftMode = this.arguments.getBoolean("isDraftMode");

        StartPageLoader startPageLoader = new StartPageLoader(getContext());
        // The callback may run after the view is gone, so each branch checks contentView for null
        // before touching views but always hides the loading dialog.
        startPageLoader.loadStartPage(new AbstractCallback<StartPage>() {

            @Override
            public void onSuccess(StartPage data) {
                PiwikTracker.trackEvent("API Loaded Ressource", "DynamicStartpage", "success");

                FeaturePagerAdapter featurePagerAdapter = new FeaturePagerAdapter(getContext(), data.getFeatures());
                if (BrowseOverviewFragment.this.contentView != null) {
                    ViewPager viewPager = (ViewPager) BrowseOverviewFragment.this.contentView.findViewById(R.id.browse_overview_pager);
                    viewPager.setAdapter(featurePagerAdapter);
                    // Sets a 40-pixel gap between feature pages.
                    viewPager.setPageMargin(40);

                    ViewGroup pageIndicator = (ViewGroup) BrowseOverviewFragment.this.contentView.findViewById(R.id.browse_overview_bubblecontainer);
                    final PageIndicator indicator = new PageIndicator(pageIndicator);

                    // Gives the indicator one bubble per feature, syncs it to the pager's current
                    // item, and then moves it on every page change through the listener below.
                    indicator.setPageCount(data.getFeatures().size(), 0);
                    indicator.setSelectedPage(viewPager.getCurrentItem());

                    viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                        @Override
                        public void onPageSelected(int position) {
                            super.onPageSelected(position);

                            indicator.setSelectedPage(position);
                        }
                    });

                    RecyclerView moduleContainer = (RecyclerView) BrowseOverviewFragment.this.contentView.findViewById(R.id.browse_overview_tile_container);
                    // A one-column grid lays out the modules as a vertical list. Nested scrolling
                    // is turned off so the list does not take scroll gestures from the outer
                    // NestedScrollView.
                    moduleContainer.setLayoutManager(new GridLayoutManager(BrowseOverviewFragment.this.getContext(), 1));
                    androidx.core.view.ViewCompat.setNestedScrollingEnabled(moduleContainer, false);

                    // Non-premium users get an extra premium module. It is inserted at index 2
                    // when there are more than two modules, otherwise appended, e.g. five modules
                    // put it third, two modules put it third and last, one module puts it second.
                    if (!AppContextHolder.getActivity().isPremium()) {
                        Module module = new Module();
                        module.setType(Module.Type.TYPE_PREMIUM);
                        Feature content = new Feature();
                        content.setType(Feature.Type.DATA_TYPE_PREMIUM);
                        module.setContent(content);
                        List<Module> modules = data.getModules();
                        if (modules == null || modules.size() <= 2) {
                            if (modules != null) {
                                modules.add(module);
                            } else {
                                new ArrayList<Module>().add(module);
                            }
                        } else {
                            modules.add(2, module);
                        }
                    }
                    // The adapter receives the same list the premium module was inserted into, so
                    // that tile appears among the loaded modules.
                    moduleContainer.setAdapter(new ModuleAdapter(BrowseOverviewFragment.this.getContext(), data.getModules()));
                    moduleContainer.addItemDecoration(new ModuleSpacingDecoration());
                }

                LoadingDialogManager.hideLoading();
            }

            @Override
            public void onErrorCode(String errorString, int errorCode) {
                // Logs the error text and code, then shows the translated cannot-be-loaded message
                // in the error box.
                TrackingLogger.logUntagged("Startpage load error: " + errorString + ", " + errorCode);
                if(BrowseOverviewFragment.this.contentView != null) {
                    ((CustomFontTextView) BrowseOverviewFragment.this.contentView.findViewById(R.id.browse_overview__error_message_text)).setText(TranslationUtil.getString(Integer.valueOf(R.string.homepage_cannot_be_loaded)));
                    errorMessageBox.setVisibility(View.VISIBLE);
                }
                LoadingDialogManager.hideLoading();
            }

            @Override
            public void onComplete() {
                // Shows the no-connection text in the same error box when the view still exists,
                // then hides the dialog.
                if(BrowseOverviewFragment.this.contentView != null) {
                    ((CustomFontTextView) BrowseOverviewFragment.this.contentView.findViewById(R.id.browse_overview__error_message_text)).setText(TranslationUtil.getString(Integer.valueOf(R.string.homepage_no_net_connection)));
                    errorMessageBox.setVisibility(View.VISIBLE);
                }
                LoadingDialogManager.hideLoading();
            }
        }, draftMode);

        // Registers this fragment as click listener for the four buttons handled in onClick.
        setClickListeners(contentView);

    }

    @Override
    public void refreshContent() {
        // Only logs the start-page screen event; the content itself is loaded in initFragment.
        ScreenEvents.logDynamicStartpage();
    }

    /**
     * Set onClickListeners for all buttons
     */
    private void setClickListeners(View view) {
        // Looks the buttons up through getView(), so the fragment's view must already exist when
        // this runs.
        getView().findViewById(R.id.browse_overview__button_createplan).setOnClickListener(this);
        getView().findViewById(R.id.browse_overview__button_findplan).setOnClickListener(this);
        getView().findViewById(R.id.searchbar_in_fragment__button).setOnClickListener(this);
        getView().findViewById(R.id.browse_overview_active_plan).setOnClickListener(this);

    }

    @Override
    public NestedScrollView onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView is assigned from inflateView and returned as the fragment's view; the null
        // check below covers a failed inflate.
        super.onCreateView(inflater, container, savedInstanceState);
        this.contentView = inflateView(R.layout.browse_overview, container);

        if (this.contentView != null) {
            final View bckg = this.contentView.findViewById(R.id.fuehren_image_bckg);

            // Once layout has happened, the background image view's layout width is set to the
            // full screen width in pixels.
            bckg.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(bckg) {
                @Override
                public void onLayoutReady() {
                    ViewGroup.LayoutParams layoutParams = bckg.getLayoutParams();
                    layoutParams.width = DeviceUtil.getScreenWidthPx();
                    bckg.setLayoutParams(layoutParams);
                }
            });
        }
        return this.contentView;
    }

}
