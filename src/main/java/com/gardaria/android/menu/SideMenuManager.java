/*
 * Drives the app's side menu from static state, so init() must run first. It stores the
 * SlidingMenu, builds the rows into the button container and wires up the search field, links and
 * developer panel. Every row and link click goes through onMenuItemSelected with a fixed index,
 * which logs the click and for most indices calls navigateTo. navigateTo closes the menu, stops
 * the training timers and shows the target fragment from a one-shot closed listener. A bus
 * listener, attached by registerBus and detached by unregisterBus, shows or hides the plan rows
 * and rebuilds the logo and purchase row on plan or purchase events.
 */
package com.gardaria.android.menu;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.fragment.app.Fragment;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.gardaria.android.BuildConfig;
import com.gardaria.android.R;
import com.gardaria.android.analysis.body.view.WidgetFragment;
import com.gardaria.android.analysis.plan.view.PlanAnalysisWeekLayerFragment;
import com.gardaria.android.analytics.AnalysisEvents;
import com.gardaria.android.analytics.ClickEvents;
import com.gardaria.android.analytics.PlanArchiveEvents;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.browse.BrowseOverviewFragment;
import com.gardaria.android.browse.SearchResultFragment;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.view.element.CustomFontEditTextView;
import com.gardaria.android.creation.fragment.ArchiveListFragment;
import com.gardaria.android.documentation.fragment.DocumentationOverviewFragment;
import com.gardaria.android.documentation.fragment.DocumentationPlanFinishedFragment;
import com.gardaria.android.documentation.timer.BreakTimerManager;
import com.gardaria.android.documentation.timer.ExerciseTimerController;
import com.gardaria.android.f.event.BaseEvent;
import com.gardaria.android.documentation.training.event.DocumentationStartedEvent;
import com.gardaria.android.faq.FaqFragment;
import com.gardaria.android.features.FeaturesListFragment;
import com.gardaria.android.feed.NewsfeedFragment;
import com.gardaria.android.feedback.FeedbackFragment;
import com.gardaria.android.callback.Action;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.dialog.PremiumUpsellDialog;
import com.gardaria.android.f.event.EventBus;
import com.gardaria.android.f.event.ModelEvent;
import com.gardaria.android.f.event.PlanSelectedEvent;
import com.gardaria.android.loaders.PurchaseGate;
import com.gardaria.android.menu.pages.LegalPagesFragment;
import com.gardaria.android.payment.PurchaseFragment;
import com.gardaria.android.payment.sheet.PurchaseInfoSheet;
import com.gardaria.android.payment.sheet.PurchaseSheet;
import com.gardaria.android.rights.RightsOverviewFragment;
import com.gardaria.android.settings.SettingsFragment;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;

import com.squareup.otto.Subscribe;

/**
 * Handles the side menu with its navigation buttons, search and links.
 */
public class SideMenuManager {

    /**
     * Held statically so event handlers and visibility setters can reach the rows after init().
     * They stay null until init() runs, which is why the visibility setters catch exceptions.
     */
    private static SideMenuButton trainingPlanButton;
    private static SideMenuButton analysisTrainingButton;
    private static SideMenuButton analysisBodyButton;
    private static SideMenuButton planArchiveButton;
    private static SideMenuButton settingsButton;
    private static SideMenuButton purchaseButton;
    private static SideMenuButton rightsButton;
    private static ImageView logoImage;

    /**
     * True exactly while eventListener is registered on the bus. registerBus and unregisterBus use
     * it to keep their calls paired, so the listener is never registered twice or unregistered
     * while absent.
     */
    private static boolean menuOpen;

    /**
     * The sliding menu passed to init().
     */
    private static SlidingMenu slidingMenu;

    /**
     * Redraws the menu state.
     */
    static void refreshUi() {
        updateMenuState();
    }

    /**
     * Listener for plan and purchase events, attached via registerBus() and detached via unregisterBus().
     */
    private static final Object eventListener = new Object() {
        // Each @Subscribe method takes a single event class as its parameter, so handlers are
        // matched by event type. This is why the two redraw overloads below can receive different
        // purchase classes.
        @Subscribe
        public void onPlanActivated(PlanSelectedEvent planEvent) {
            // A selection event with a null plan hides the plan rows; any non-null plan shows
            // them.
            boolean hasPlan = planEvent.getPlan() != null;
            setPlanButtonsVisible(hasPlan);
        }

        @Subscribe
        public void onPlanModified(ModelEvent event) {
        }

        /**
         * Here the purchase state of the user changes
         */
        @Subscribe
        public void redrawUiOnUserStateChange(PurchaseSheet purchaseEvent) {
            // Both purchase handlers ignore the event and rebuild the full menu state, so the
            // logo, the purchase row and the plan rows are all derived again from the activity and
            // the repository.
            refreshUi();
        }

        /**
         * Here the purchase state of the user changes
         */
        @Subscribe
        public void redrawUiOnUserStateChange(PurchaseInfoSheet purchaseEvent) {
            refreshUi();
        }

    };

    /**
     * Entry point of both the keyboard search action and the search button.
     */
    static void onSearchAction() {
        performSearch();
    }

    /**
     * closes the menu
     */
    public static void closeMenu() {
        // Guards calls made before init(), or from other widgets such as the developer panel, when
        // no menu has been stored.
        if (slidingMenu != null) {
            slidingMenu.c();
        }
    }

    private static void performSearch() {
        // Reads the search field from the stored menu, so init() must have run. The keyboard is
        // hidden whether or not a search follows.
        String searchString = ((CustomFontEditTextView) slidingMenu.findViewById(R.id.menu_input_search)).getText().toString();
        DeviceUtil.hideKeyboard();
        // Requires at least two characters: for "a", only the keyboard is hidden and the menu
        // stays open. Search skips navigateTo, so it shows the result fragment at once, without
        // the active-page check or the loading dialog.
        if (searchString.length() > 1) {
            stopTrainingTimers();
            closeMenu();
            AppContextHolder.getActivity().showFragment(SearchResultFragment.newInstance(searchString, 0));
        }
    }

    /**
     * When the state of the purchase or the plan changes this method is called to setup the states of the menu buttons and logo.
     */
    private static void updateMenuState() {
        // Plan visibility is read from the repository rather than from an event, so a refresh also
        // corrects the rows after the plan has been cleared.
        boolean hasPlan = new TrainingPlanRepository().getCurrentPlan() != null;
        setPlanButtonsVisible(hasPlan);

        setLogo(AppContextHolder.getActivity().hasPremium());
        // The purchase row is shown unless the user has premium and cannot upgrade. Premium with
        // an upgrade available still shows it; premium without one hides it.
        setPurchaseVisible(!AppContextHolder.getActivity().hasPremium() || AppContextHolder.getActivity().canUpgradePurchase());
    }

    public static void registerBus() {
        if (menuOpen) {
            return;
        }
        menuOpen = true;
        EventBus.register(eventListener);
    }

    public static void refreshMenu() {
        if (slidingMenu != null) {
            slidingMenu.invalidate();
        }
        slidingMenu.d();
    }

    /**
     * Runs before every search and menu navigation, always in this order: exercise timer restart,
     * its bus event, break timer reset, then a plain BaseEvent.
     */
    private static void stopTrainingTimers() {
        ExerciseTimerController.getInstance().restart();
        EventBus.post(new DocumentationStartedEvent());
        BreakTimerManager.getInstance().reset();
        EventBus.post(new BaseEvent());
    }

    public static void unregisterBus() {
        if (!menuOpen) {
            return;
        }
        menuOpen = false;
        EventBus.unregister(eventListener);
    }

    /**
     * After the user selected a menu item and after that the click event has been dispatched
     * @param index the menu index
     * @param label the menu button label
     */
    private static void onMenuItemSelected(int index, String label) {
        // The click is logged with its label before the switch. Indices with no case, such as 7 to
        // 10 or 12, are still logged but change nothing.
        ClickEvents.navigationClick(label);
        switch (index) {
            case 0:
                navigateTo(BrowseOverviewFragment.newInstance());
                break;

            case 1:
                TrainingPlan trainingPlan = new TrainingPlanRepository().getCurrentPlan();
                // With no current plan this case does nothing and the menu stays open. A positive
                // end date marks the plan as finished and opens the finished view instead of the
                // overview.
                if (trainingPlan != null) {
                    if (trainingPlan.getEndedDate() > 0) {
                        navigateTo(DocumentationPlanFinishedFragment.newInstance(trainingPlan));
                    }
                    else {
                        navigateTo(DocumentationOverviewFragment.newInstance(trainingPlan));
                    }
                }
                break;
            case 2:
            {
                Action runnable = () -> {
                    navigateTo(PlanAnalysisWeekLayerFragment.create());
                    AnalysisEvents.logAnalysisStart("Menu");
                };

                // Both actions are handed to PurchaseGate. The first navigates and logs like the
                // other cases; this one shows the upsell dialog and closes the menu itself,
                // because it does not go through navigateTo.
                Action premiumRunnable = () -> {
                    // Upper-cases the title and then rewrites the same all-caps token as
                    // SideMenuButton does, so that word keeps its mixed case in the heading.
                    new PremiumUpsellDialog(AppContextHolder.getActivity(),
                            TranslationUtil.getString(R.string.dialog_title_become_loox_plus_now)
                            .toUpperCase()
                            .replace("LOOXPLUS", "LOOXplus"),
                            TranslationUtil.getString(R.string.dialog_description_analysis_premium),
                            TranslationUtil.getString(R.string.dialog_button_become_member)).show();
                    closeMenu();
                };
                PurchaseGate.performOrPurchase(runnable , premiumRunnable, false);
                break;
            }

            case 3:
                navigateTo(WidgetFragment.newInstance());
                // The analysis start is logged right after navigateTo returns, even when
                // shouldNavigate skipped the navigation because that page was already showing.
                AnalysisEvents.logAnalysisStart("Menu");
                break;

            case 4:
                navigateTo(ArchiveListFragment.newInstance());
                PlanArchiveEvents.logPlanArchiveEvent(PlanArchiveEvents.sideBarEvent, "");
                break;

            case 5:
                navigateTo(FeedbackFragment.newInstance());
                break;

            case 6:
                navigateTo(SettingsFragment.newInstance());
                break;

            case 11:
                navigateTo(FeaturesListFragment.newInstance());
                break;

            case 13:
                navigateTo(NewsfeedFragment.newInstance());
                break;

            case 14:
                navigateTo(RightsOverviewFragment.newInstance());
                break;

            case 15:
                navigateTo(PurchaseFragment.newInstance(false));
                break;

            case 16:
                navigateTo(FaqFragment.newInstance(R.array.faq_categories_array));
                break;

            default:
                break;
        }
    }

    /**
     * Sets the visibility of the purchase button.
     * @param purchaseVisible true if the purchase button should be shown.
     */
    private static void setPurchaseVisible(boolean purchaseVisible) {
        // Uses GONE rather than INVISIBLE, so a hidden row takes no space. Before init()
        // purchaseButton is null, and the thrown exception is only logged.
        int visibility = purchaseVisible ? View.VISIBLE : View.GONE;
        try {
            purchaseButton.getView().setVisibility(visibility);
        }
        catch (Exception e) {
            TrackingLogger.logMessage(Log.ERROR, SideMenuManager.class.getSimpleName(), "Could not change visibility" + e.getMessage());
        }
    }

    /**
     * Call once per menu before any other method here; a second call replaces the stored menu and
     * overwrites the static row fields. hasPlan is unboxed for the final visibility call, so it
     * must not be null.
     */
    public static void init(SlidingMenu slidingMenu, Boolean hasPlan) {
        SideMenuManager.slidingMenu = slidingMenu;

        slidingMenu.setBehindOffset(102);
        slidingMenu.setTouchModeAbove(2);

        logoImage = (ImageView) slidingMenu.findViewById(R.id.sidemenu_logo);
        // Only the free logo is set here; the premium logo is set later by setLogo when
        // updateMenuState runs.
        if (!AppContextHolder.getActivity().hasPremium()) {
            logoImage.setImageResource(R.drawable.icon_loox_menu_free);
        }

        //init search
        CustomFontEditTextView searchInput = (CustomFontEditTextView) slidingMenu.findViewById(R.id.menu_input_search);

        searchInput.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both branches return false, so the editor action is never reported as consumed
                // and the default IME handling still runs after a search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    onSearchAction();
                    return false;
                }
                return false;
            }
        });
        ImageButton searchButton = (ImageButton) slidingMenu.findViewById(R.id.menu_button_search);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchAction();
            }
        });

        //Initialize sliding menu buttons
        LinearLayout baseLayout = (LinearLayout) slidingMenu.findViewById(R.id.sidemenu_button_container);

        // Rows are added to the container in the order they are built here. Each click handler
        // reads its row's label at click time and passes a fixed index to onMenuItemSelected.
        final SideMenuButton startPageButton = new SideMenuButton(baseLayout);
        startPageButton.setLabel(R.string.title_start_page);
        baseLayout.addView(startPageButton.getView());
        startPageButton.getView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuItemSelected(0, startPageButton.getLabel());
            }
        });


        final SideMenuImageButton imageButton = new SideMenuImageButton(baseLayout);
        imageButton.setLabel(R.string.title_newsfeed);
        imageButton.setImage(R.drawable.icon_loox_journal);
        // Sets the image 150 pixels wide, with the height taken from the measured text. This runs
        // before addView, so the sizes are in place for the first layout.
        imageButton.setImageWidth(50 * 3);
        baseLayout.addView(imageButton.getView());

        imageButton.getView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuItemSelected(13, imageButton.getLabel());
            }
        });


        trainingPlanButton = new SideMenuButton(baseLayout);
        trainingPlanButton.setLabel(R.string.title_training_plan);
        baseLayout.addView(trainingPlanButton.getView());

        trainingPlanButton.getView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuItemSelected(1, trainingPlanButton.getLabel());
            }
        });
        // A fixed content description gives this row a stable string to be found by, independent
        // of the translated label.
        trainingPlanButton.getView().setContentDescription("ui_test__sidemenu_documentation_button");


        analysisTrainingButton = new SideMenuButton(baseLayout);
        analysisTrainingButton.setLabel(R.string.title_analysis_training);
        baseLayout.addView(analysisTrainingButton.getView());

        analysisTrainingButton.getView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuItemSelected(2, analysisTrainingButton.getLabel());
            }
        });

        analysisBodyButton = new SideMenuButton(baseLayout);
        analysisBodyButton.setLabel(R.string.title_analysis_body);
        baseLayout.addView(analysisBodyButton.getView());
        analysisBodyButton.getView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuItemSelected(3, analysisBodyButton.getLabel());
            }
        });

        planArchiveButton = new SideMenuButton(baseLayout);
        planArchiveButton.setLabel(R.string.plan_edit_title_plan_archive);
        baseLayout.addView(planArchiveButton.getView());
        planArchiveButton.getView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuItemSelected(4, planArchiveButton.getLabel());
            }
        });
        planArchiveButton.getView().setContentDescription("ui_test__sidemenu_plan_archive_button");

        settingsButton = new SideMenuButton(baseLayout);
        settingsButton.setLabel(R.string.title_settings);
        baseLayout.addView(settingsButton.getView());
        settingsButton.getView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuItemSelected(6, settingsButton.getLabel());
            }
        });

        purchaseButton = new SideMenuButton(baseLayout);
        purchaseButton.setLabel(R.string.title_purchase_overview);
        baseLayout.addView(purchaseButton.getView());
        purchaseButton.getView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuItemSelected(15, purchaseButton.getLabel());
            }
        });

        rightsButton = new SideMenuButton(baseLayout);
        rightsButton.setLabel(R.string.title_rights_overview);
        baseLayout.addView(rightsButton.getView());
        rightsButton.getView().setContentDescription("ui_test_menu_button_rights_overview");
        rightsButton.getView().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onMenuItemSelected(14, rightsButton.getLabel());
            }
        });

        final TextView faqLink = (TextView) slidingMenu.findViewById(R.id.faq_link);
        faqLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Links are plain TextViews rather than row widgets, so their label comes from
                // textOf, which falls back to an empty string.
                onMenuItemSelected(16, textOf(faqLink));
            }
        });
        final TextView feedbackLink = (TextView) slidingMenu.findViewById(R.id.feedback_link);
        feedbackLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuItemSelected(5, textOf(feedbackLink));
            }
        });
        final TextView featureLink = (TextView) slidingMenu.findViewById(R.id.features_link);
        featureLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuItemSelected(11, textOf(featureLink));
            }
        });

        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                //hide keyboard if required
                DeviceUtil.hideKeyboard();
            }
        });

        slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                // The keyboard is hidden on both the close and the opened callbacks, so it does
                // not stay up over the menu or the page behind it.
                DeviceUtil.hideKeyboard();
            }
        });

        // developer utilities, only shown outside of test runs
        if (BuildConfig.DEBUG) {
            try {
                // Class.forName succeeds only when that test class is on the classpath. In a
                // normal debug run it throws, and the catch block is what builds and adds the
                // developer panel.
                Class.forName("com.gardaria.android.BaseTest");
            }
            catch (Exception e) {
                LinearLayout devUtilsLayout = (LinearLayout) slidingMenu.findViewById(R.id.sidemenu_datetime_container);
                SideMenuDevUtils devUtils = new SideMenuDevUtils(devUtilsLayout);
                devUtilsLayout.addView(devUtils.getView());
            }
        }
        // Applies the caller's plan state last, after all rows exist, so the plan rows have the
        // right visibility before any event arrives.
        setPlanButtonsVisible(hasPlan);
    }

    /**
     * Sets the visibility of both buttons pertaining to the plan.
     * @param visible true if visible
     */
    public static void setPlanButtonsVisible(boolean visible) {
        final int visibility = visible ? View.VISIBLE : View.GONE;
        try {
            // Only the documentation and training analysis rows depend on a plan, and both change
            // together. A call before init() throws on the null fields and is only logged.
            trainingPlanButton.getView().setVisibility(visibility);
            analysisTrainingButton.getView().setVisibility(visibility);
        }
        catch (Exception e) {
            TrackingLogger.logMessage(Log.ERROR, SideMenuManager.class.getSimpleName(), "Could not change visibility" + e.getMessage());
        }
    }

    /**
     * Closes the side menu and navigates to the given fragment once the menu is closed.
     * @param fragment to be displayed in the current activity
     */
    private static void navigateTo(final Fragment fragment) {
        // The menu is closed and the timers are stopped before the active-page check. Tapping the
        // page already shown therefore still closes the menu and resets the timers.
        closeMenu();
        stopTrainingTimers();
        if (!shouldNavigate(fragment)) {
            return;
        }
        // The loading dialog appears only when a navigation will actually happen.
        LoadingDialogManager.showLoadingOnMain();
        // The fragment is shown from the closed callback rather than at once. The listener first
        // removes itself, so a later close of the menu does not show this fragment again.
        slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

            @Override
            public void onClosed() {
                slidingMenu.setOnClosedListener(null);
                AppContextHolder.getActivity().showFragment(fragment);
            }
        });
    }

    private static void setLogo(boolean userHasPremiumLooxPlus) {
        if (userHasPremiumLooxPlus) {
            logoImage.setImageResource(R.drawable.icon_loox_menu_plus);
        }
        else {
            logoImage.setImageResource(R.drawable.icon_loox_menu_free);
        }
    }


    /**
     * Returns the text of the given view, or an empty string if there is none.
     */
    private static String textOf(TextView textView) {
        String text = "";
        if (textView != null) {
            String string = textView.getText().toString();
            if (string != null) {
                text = string;
            }
        }
        return text;
    }

    /**
     * When the user has selected a new page in the menu this method determines if the user should be navigated to the
     * given fragment. Legal pages are always opened, other pages only if they are not active already.
     * @param fragment
     * @return true if the user should navigate to the given fragment
     */
    private static boolean shouldNavigate(Fragment fragment) {
        //if legal fragments, always navigate
        if (fragment instanceof LegalPagesFragment) {
            return true;
        }

        // Compares class names with the activity's current fragment. Choosing settings while
        // settings is shown gives equal names and returns false, so the page is not rebuilt.
        boolean targetAlreadyActive = fragment.getClass().getName().equals(AppContextHolder.getActivity().getCurrentFragmentName());
        return !targetAlreadyActive;
    }

}
