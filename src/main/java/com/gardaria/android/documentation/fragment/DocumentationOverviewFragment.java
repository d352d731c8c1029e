/*
 * Shows one training plan's documentation screen, with a header, a week-by-week list of days, a
 * completion chart and a footer button. initFragment loads the plan by the "plan_id" argument that
 * newInstance stores, and sends the user to the browse screen if no plan is found. Otherwise it
 * builds the content, chart and footer, passes pending images on, and scrolls to the last edited
 * day. The plan, repositories, header and week list are kept in fields because the footer click
 * handler and the deferred scroll calculation read them after initFragment returns.
 */
package com.gardaria.android.documentation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.gardaria.android.R;
import com.gardaria.android.browse.BrowseOverviewFragment;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.ImageBusiness;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.model.filter.ChangeLevel;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.c.PercentageProgressView;
import com.gardaria.android.core.view.element.CustomStickyScrollView;
import com.gardaria.android.core.view.element.GlobalLayoutListener;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.analytics.ApiConfigurator;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.documentation.view.TrainingPlanHeaderView;
import com.gardaria.android.documentation.view.WeekListView;
import com.gardaria.android.f.image.ImageLoader;
import com.gardaria.android.menu.SideMenuManager;
import com.gardaria.android.rating.BehaviorEvent;
import com.gardaria.android.rating.BehaviorType;
import com.gardaria.android.rating.RatingPrompter;
import com.gardaria.android.util.BenchmarkTimer;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;

import java.util.List;

public class DocumentationOverviewFragment extends AbstractFragment<CustomStickyScrollView> {

    /**
     * Header built in setupTitleAndContent; its measured height is the first term of the scroll
     * offset in scrollToDay.
     */
    private TrainingPlanHeaderView headerBuilder;
    /**
     * Supplies the last edited day and that day's position within its week for the scroll offset.
     */
    private TrainingDayManager dayLocator;
    /**
     * Week list built in setupTitleAndContent; its week header height and row height feed the
     * scroll offset.
     */
    private WeekListView sectionLayoutHelper;
    /**
     * Set in initFragment; while it is null the setup methods below are never reached.
     */
    private TrainingPlan trainingPlan;
    private TrainingPlanRepository planRepository;

    public DocumentationOverviewFragment() {
    }

    /**
     * The caption and the click action both depend on the start date, and a null date and 0 both
     * count as not started.
     */
    private void setupFooterButton() {
        Button footerButton = (Button) contentView.findViewById(R.id.docu_overview_footer_button);
        // Plan not started yet: offer to find another plan
        if (trainingPlan.getStartedDate() == null || trainingPlan.getStartedDate() == 0) {
            footerButton.setText(TranslationUtil.getStringMaybeUpper(R.string.plan_find_other, true));
        }
        footerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start date is read again at click time, so the action follows the plan's
                // state when the button is pressed, not when the listener was set.
                if (trainingPlan.getStartedDate() != null && trainingPlan.getStartedDate() != 0) {
                    // The plan is ended before the finished screen is opened, so that screen works
                    // with the stored state.
                    planRepository.endPlan(trainingPlan, true);
                    AppContextHolder.getActivity().showFragment(DocumentationPlanFinishedFragment.newInstance(trainingPlan));
                } else {
                    // For a plan that has not started, the button leads to browsing other plans.
                    AppContextHolder.getActivity().showFragment(BrowseOverviewFragment.newInstance());
                }
            }
        });
    }

    /**
     * Hands pending cached images to the image loader when a network connection is available.
     */
    private void sendPendingItems() {
        ImageBusiness imageBusiness = new ImageBusiness();
        // The && short-circuits, so the network state is queried only when the cache holds
        // something.
        if (!imageBusiness.isCacheEmpty() && DeviceUtil.isNetworkConnected()) {
            List imageList = imageBusiness.loadImagesNotStoredOnDevice();
            // An empty list shows no toast and starts no download.
            if (imageList.size() > 0) {
                ImageLoader.showLoadingToast();
                ImageLoader.downloadImages(imageList);
            }
        }
    }

    /**
     * Builds a new chart on each call, coloured between the dark and green colours, and clears the
     * progress container first so repeated calls do not stack charts.
     */
    private void showPlanChart() {
        int color0 = getActivity().getResources().getColor(R.color.loox_blue_grey_dark);
        int color100 = getActivity().getResources().getColor(R.color.loox_green);
        PercentageProgressView percentageProgressView = new PercentageProgressView(color0, color100);
        viewController.getProgressContainer().removeAllViews();
        ViewGroup chartContainer = viewController.getProgressContainer();
        View percentageView = percentageProgressView.getView();
        chartContainer.addView(percentageView);
        viewController.getProgressContainer().setVisibility(View.VISIBLE);
        // The percentage is set after the view is attached, and refresh then redraws it.
        percentageProgressView.setPercentage(planRepository.getCompletionPercent(trainingPlan));
        percentageProgressView.refresh();
    }

    private void setupTitleAndContent() {
        // The customized icon appears for any change level other than NO_CHANGES, unless the user
        // created the plan.
        if (!trainingPlan.getCustomizationTypeEnum().equals(ChangeLevel.NO_CHANGES) && !trainingPlan.isCreatedByUser()) {
            viewController.setTitleIcon(R.drawable.icon_cutomized_small);
        }
        viewController.setTitle(TranslationUtil.getStringMaybeUpper(R.string.title_documentation_home, true));
        // Clear container
        LinearLayout weekListContainer = (LinearLayout) contentView.findViewById(R.id.docu_overview_content_container);
        // Clearing first keeps a rebuild from duplicating content, and the header is added before
        // the weeks, which the offset in scrollToDay assumes.
        weekListContainer.removeAllViews();
        headerBuilder = new TrainingPlanHeaderView(trainingPlan);
        weekListContainer.addView(headerBuilder.getView());
        sectionLayoutHelper = new WeekListView(trainingPlan, weekListContainer);
        sectionLayoutHelper.populateWeeks();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remember the scroll position
        View scrollView = contentView.findViewById(R.id.docu_overview_scrollview);
        // scrollToDay restores this saved position in place of computing one.
        saveScrollPosition(scrollView);
    }

    @Override
    protected void initFragment() {
        BenchmarkTimer.getInstance().trace("Show documentation overview", this, BenchmarkTimer.TraceType.TRACE_IN);
        dayLocator = new TrainingDayManager();
        planRepository = new TrainingPlanRepository();
        // Without "plan_id", which happens when newInstance got null, trainingPlan stays null on
        // first init.
        if (arguments.containsKey("plan_id")) {
            int planId = arguments.getInt("plan_id");
            trainingPlan = planRepository.getById(planId);
        }
        // Logs the arguments, reports an exception and redirects to browsing, and the return skips
        // every step that reads the plan.
        if (trainingPlan == null) {
            // Log the received arguments
            TrackingLogger.logUntagged("DocumentationOverviewFragment arguments: " + arguments);
            TrackingLogger.reportException(new Exception("!!! - DocumentationOverviewFragment started, but plan was null. Sending user to BrowseOverviewFragment - !!!"));
            AppContextHolder.getActivity().showFragment(BrowseOverviewFragment.newInstance());
            return;
        }
        SideMenuManager.setPlanButtonsVisible(true);
        ApiConfigurator.setActivePlanKey(trainingPlan);
        setupTitleAndContent();
        showPlanChart();
        setupFooterButton();
        sendPendingItems();
        // The loading dialog is hidden only after the content is built, and not on the null-plan
        // path above.
        LoadingDialogManager.hideLoading();
        // Check if a day has been selected
        TrainingDay selectedDay = dayLocator.getLastEditedDay(trainingPlan);
        // When there is no last edited day, scrollToDay is not called, so a saved scroll position
        // is not restored either.
        if (selectedDay != null) {
            scrollToDay(selectedDay);
        }
        BenchmarkTimer.getInstance().trace("Show documentation overview", this, BenchmarkTimer.TraceType.TRACE_OUT);
        // The rating prompt follows the trace-out, so it is outside the timed span.
        new RatingPrompter().promptForEvent(getActivity(), new BehaviorEvent(BehaviorType.PLAN_EDIT));
    }

    @Override
    public void refreshContent() {
        // Only logs the screen event and does not reload or redraw the plan.
        ScreenEvents.logDocumentationOverview();
    }

    public static Fragment newInstance(TrainingPlan defaultPlan) {
        Bundle frgmtArgs = new Bundle();
        // A null plan gives an empty bundle, which initFragment handles by redirecting to browse.
        if (defaultPlan != null) {
            TrackingLogger.logUntagged("DocumentationOverviewFragment planId " + defaultPlan.getId());
            frgmtArgs.putInt("plan_id", defaultPlan.getId());
        } else {
            TrackingLogger.logUntagged("DocumentationOverviewFragment calling newInstance with plan == null");
        }
        Fragment fragment = new DocumentationOverviewFragment();
        fragment.setArguments(frgmtArgs);
        return fragment;
    }

    @Override
    public CustomStickyScrollView onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Every findViewById in this class goes through the contentView kept here.
        contentView = inflateView(R.layout.docu_overview, container);
        return contentView;
    }

    /**
     * Scrolls to the given training day once the views have been measured,
     * or restores a saved scroll position instead.
     * @param selectedDay the day to scroll to.
     */
    public void scrollToDay(final TrainingDay selectedDay) {
        hasScrollPosition();
        // Wait for layout before measuring the views
        ViewTreeObserver viewTreeObserver = contentView.getViewTreeObserver();
        // The heights are read inside the layout callback because views report a height of 0
        // before they are measured.
        viewTreeObserver.addOnGlobalLayoutListener(new GlobalLayoutListener(contentView) {
            @Override
            public void onLayoutReady() {
                // Restore a saved scroll position instead of scrolling to the day
                if (hasScrollPosition()) {
                    // contentView may be gone by the time the callback runs, so the restore is
                    // skipped then.
                    if (contentView != null) {
                        View scrollView = contentView.findViewById(R.id.docu_overview_scrollview);
                        restoreScrollPosition(scrollView);
                    }
                } else {
                    int rawHeaderHeight = headerBuilder.getView().getHeight();
                    int rawWeekHeight = sectionLayoutHelper.getHeaderHeight();
                    int rawDayHeight = sectionLayoutHelper.getRowHeight();
                    boolean hasImage = trainingPlan.getDetailImage() != null;
                    boolean headerHasDrawn = headerBuilder.isHeaderLaidOut();
                    // Any zero height, or a plan with an image whose header is not yet laid out,
                    // ends this callback without scrolling.
                    if (rawHeaderHeight == 0 || rawWeekHeight == 0 || rawDayHeight == 0 || (hasImage && !headerHasDrawn)) {
                        // One of the elements is not yet measured, so no scroll calculation possible.
                        return;
                    }
                    // Offset is header + (week - 1) * (weekHeader + row * daysPerWeek) + position
                    // * row; e.g. header 300, week header 50, row 80, 3 original days, week 2,
                    // position 1 gives 300 + 50 + 240 + 80 = 670, assuming every week has one row
                    // per original training day.
                    int weeksPrior = selectedDay.getWeek();
                    int daysPprior = dayLocator.findOriginalPosition(selectedDay);
                    final int scrollY = 0 + rawHeaderHeight
                            + (weeksPrior - 1) * rawWeekHeight + daysPprior * rawDayHeight
                            + (weeksPrior - 1) * (rawDayHeight * trainingPlan.getOriginalTrainingDays().size());
                    final View scrollView = contentView.findViewById(R.id.docu_overview_scrollview);
                    // Now actually scroll
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, scrollY);
                        }
                    });
                }
            }
        });
    }
}
