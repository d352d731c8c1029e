/*
 * onCreate wraps the main layout in the sliding menu, adds the info banner, connects billing and
 * sets up the side menu. On a first creation it also shows the start screen, the onboarding and
 * any deep link. The navigation methods wrap the support fragment manager. Every screen is an
 * entry on the back stack, the start screen included, which is why going back stops at one entry.
 * The static foreground flag follows onResume and onPause. All premium and billing answers
 * delegate to the PaymentController created in onCreate, so they must not be called before it
 * runs.
 */
package com.gardaria.android.core.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.gardaria.android.R;
import com.gardaria.android.analytics.ApiConfigurator;
import com.gardaria.android.browse.BrowseOverviewFragment;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.deeplink.DeepLinkHandler;
import com.gardaria.android.dialog.ExitAppDialog;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.dialog.NoNetworkDialog;
import com.gardaria.android.f.banner.ErrorInfoView;
import com.gardaria.android.menu.SideMenuManager;
import com.gardaria.android.net.http.ContextLoader;
import com.gardaria.android.payment.billing.PaymentController;
import com.gardaria.android.payment.billing.PaymentProvider;
import com.gardaria.android.settings2.SettingsPrefs;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * The one activity of the app. Its screens are fragments in one container below the title bar, each
 * on the back stack under its class name; the side menu slides in over them. Back goes first to a
 * back handler a screen has set, then to the screen, then one screen back; on the start screen it
 * asks whether to leave the app. The premium answers come from the account's purchase state in the
 * payment controller.
 */
public class MainActivity extends AppCompatActivity implements PaymentProvider {

    /**
     * Gets a back press before the screens do.
     */
    public interface BackHandler {
        /**
         * True when the back press was handled here and goes no further.
         */
        boolean isBackBlocked();
    }

    /**
     * Static, so it is shared by every instance; true between onResume and onPause.
     */
    private static boolean foreground;

    private SlidingMenu slidingMenu;
    private View mainLayout;
    private ErrorInfoView infoView;
    private PaymentController billing;
    private BackHandler backHandler;
    /**
     * Starts false; the last step of onCreate sets it, and isReady reports it.
     */
    private boolean setupDone;

    public static boolean isForeground() {
        return foreground;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view is built, so code that reads AppContextHolder during setup,
        // such as BaseWidget's constructor, gets this activity.
        AppContextHolder.setActivity(this);

        slidingMenu = new SlidingMenu(this);
        // Inflated without a parent because the sliding menu, not the activity, holds it.
        mainLayout = getLayoutInflater().inflate(R.layout.activity_main, null);
        slidingMenu.setContent(mainLayout);
        slidingMenu.setMenu(R.layout.sidemenu_left);
        setContentView(slidingMenu);

        // Found only after setContentView, when the layout is part of the activity's views.
        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.main_content_frame);
        infoView = new ErrorInfoView(contentFrame);
        contentFrame.addView(infoView.getView());

        findViewById(R.id.global_titlebar_view_menubutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingMenu.toggle();
            }
        });

        billing = new PaymentController(this);
        // The connection is ended in onDestroy.
        billing.startConnection();

        // The side menu is told whether a current plan exists.
        SideMenuManager.init(slidingMenu, new TrainingPlanRepository().getCurrentPlan() != null);
        SideMenuManager.registerBus();

        // After a recreation the fragment manager brings the screens back itself.
        if (savedInstanceState == null) {
            showBrowseOverview();
            // First start (again after a logout): the onboarding comes over the start screen.
            if (!SettingsPrefs.getBoolean("onboarding-6.1.0-shownOnce")) {
                startActivity(new Intent(this, OnboardingActivity.class));
            }
            // Deep links are handled only on a first creation, after the start screen has been
            // queued, so the linked screen goes on top of it.
            openDeepLink(getIntent());
        }
        markSetupDone();
    }

    /**
     * A link in the app's scheme that opened the app: the server names its content, whose screen
     * is then shown.
     */
    private void openDeepLink(Intent intent) {
        DeepLinkHandler deepLinkHandler = new DeepLinkHandler(this);
        // Intents that are not deep links are ignored.
        if (!deepLinkHandler.isDeepLink(intent)) {
            return;
        }
        deepLinkHandler.handleDeepLink(intent, new ContextLoader<Parcelable>() {
            @Override
            public void onSuccess(Parcelable content) {
                Fragment fragment = DeepLinkHandler.createFragment(content);
                // createFragment gives null for content that has no screen; then nothing is shown.
                if (fragment != null) {
                    showFragment(fragment);
                }
            }

            @Override
            public void onError(String msg) {
                infoView.show(msg);
            }

            @Override
            public void onErrorCode(String msg, int code) {
                infoView.show(msg);
            }

            @Override
            public void onComplete() {
                new NoNetworkDialog(MainActivity.this).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;
        AppContextHolder.setActivity(this);
        ApiConfigurator.logAppResumed(getCurrentFragmentName());
    }

    @Override
    protected void onPause() {
        // Cleared before the superclass call, the reverse of the order in onResume.
        foreground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with startConnection in onCreate.
        billing.endConnection();
        super.onDestroy();
    }

    // ---------------------------------------------------------------- navigation

    /**
     * Shows the fragment in place of the current screen, on the back stack under its class name.
     */
    public void showFragment(Fragment fragment) {
        // The class name serves as both tag and back-stack name; showFragmentClass finds entries
        // by it. Two screens of the same class give two entries with the same name.
        String name = fragment.getClass().getName();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, fragment, name)
                .addToBackStack(name)
                .commit();
    }

    /**
     * Same as showFragment.
     */
    public void openFragment(Fragment fragment) {
        showFragment(fragment);
    }

    /**
     * Hides the keyboard and drops the focus of the current screen, then shows the fragment.
     */
    public void clearFragment(Fragment fragment) {
        DeviceUtil.hideKeyboard();
        View focus = getCurrentFocus();
        if (focus != null) {
            focus.clearFocus();
        }
        showFragment(fragment);
    }

    /**
     * Goes back to the latest screen of the given class; screens above it are dropped.
     */
    public void showFragmentClass(Class<? extends Fragment> fragmentClass) {
        // With flag 0 the latest entry of that name stays and everything above it is popped; if no
        // entry has that name, nothing is popped. The pop is asynchronous.
        getSupportFragmentManager().popBackStack(fragmentClass.getName(), 0);
    }

    /**
     * Leaves the current screen at once, running the pending fragment changes.
     */
    public void executePendingFragments() {
        // Pops the top entry synchronously instead of queuing it.
        getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * Drops every screen; the caller shows the next one.
     */
    public void clearBackStack() {
        FragmentManager manager = getSupportFragmentManager();
        // Skipped on an empty stack, where getBackStackEntryAt(0) would throw.
        if (manager.getBackStackEntryCount() > 0) {
            // Popping inclusively from the first entry removes the whole stack; with three
            // screens, all three go. The pop is queued, not run at once.
            manager.popBackStack(manager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Closes the side menu and drops every screen.
     */
    public void resetNavigation() {
        SideMenuManager.closeMenu();
        clearBackStack();
    }

    /**
     * One screen back, without asking the screen or the back handler; on the start screen, the exit
     * question.
     */
    public void navigateBack() {
        FragmentManager manager = getSupportFragmentManager();
        // The start screen is itself an entry, so at one entry a pop would leave the container
        // empty; the exit question comes instead.
        if (manager.getBackStackEntryCount() > 1) {
            manager.popBackStack();
        } else {
            showExitDialog();
        }
    }

    /**
     * Leaves the filter screen, which was shown over the list it filters.
     */
    public void closeFilterPanel() {
        navigateBack();
    }

    /**
     * From a workout page back to the list it was opened from, the screen below it.
     */
    public void navigateBackToList() {
        navigateBack();
    }

    /**
     * One screen back, as the title bar's back button and the screens that close themselves ask;
     * the screen's own back hook is not called, since the screen itself asked.
     */
    public void goBack() {
        navigateBack();
    }

    @Override
    public void onBackPressed() {
        // Order of precedence: an open menu closes first, then the back handler, then the screen,
        // then navigateBack.
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
            return;
        }
        if (backHandler != null && backHandler.isBackBlocked()) {
            return;
        }
        Fragment current = getCurrentFragment();
        // Screens that are not IFragment go straight to navigateBack.
        if (current instanceof IFragment) {
            IFragment screen = (IFragment) current;
            screen.onBackPressed();
            // A screen that does not consume back handles the press itself.
            if (!screen.consumesBack()) {
                return;
            }
        }
        navigateBack();
    }

    private void showExitDialog() {
        // Confirming finishes this activity, which closes the app's screens.
        new ExitAppDialog(this, () -> finish()).show();
    }

    /**
     * Drops every screen and shows the start screen.
     */
    public void showBrowseOverview() {
        // The pop and the new commit are queued in this order, so the start screen ends up as the
        // only entry.
        clearBackStack();
        showFragment(BrowseOverviewFragment.newInstance());
    }

    /**
     * Opens the side menu.
     */
    public void openMainMenu() {
        slidingMenu.showMenu();
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    /**
     * The class name of the screen shown, or null before the first one.
     */
    public String getCurrentFragmentName() {
        Fragment current = getCurrentFragment();
        return current != null ? current.getClass().getName() : null;
    }

    /**
     * The view of the screen shown, or the main layout before the first one.
     */
    public View getCurrentView() {
        Fragment current = getCurrentFragment();
        // A screen's view is null once it has been destroyed; the main layout is returned then as
        // well.
        return current != null && current.getView() != null ? current.getView() : mainLayout;
    }

    /**
     * The layout with the title bar and the screen container.
     */
    public View getMainLayout() {
        return mainLayout;
    }

    /**
     * Only one handler is kept: a new one replaces the old, and null removes it.
     */
    public void setBackHandler(BackHandler backHandler) {
        this.backHandler = backHandler;
    }

    public BackHandler getBackHandler() {
        return backHandler;
    }

    // ---------------------------------------------------------------- messages

    /**
     * Shows the text in the info banner that slides in under the title bar.
     */
    public void showInfoMessage(int textResId) {
        infoView.show(TranslationUtil.getString(textResId));
    }

    /**
     * Ends a loading indicator and shows the text in the info banner.
     */
    public void showLoadingMessage(int textResId) {
        // The loading indicator is hidden before the banner appears.
        LoadingDialogManager.hideLoading();
        showInfoMessage(textResId);
    }

    // ---------------------------------------------------------------- setup state

    public boolean isReady() {
        // False until onCreate has finished.
        return setupDone;
    }

    public void markSetupDone() {
        setupDone = true;
    }

    // ---------------------------------------------------------------- account and premium

    @Override
    public PaymentController getBilling() {
        // getBillingManager returns this same controller.
        return billing;
    }

    public PaymentController getBillingManager() {
        return billing;
    }

    /**
     * All the premium questions below come down to this one billing call.
     */
    public boolean hasPremium() {
        return billing.hasPremium();
    }

    @Override
    public boolean isPremium() {
        return hasPremium();
    }

    public boolean isPremiumUser() {
        return hasPremium();
    }

    public boolean hasPremiumAccess() {
        return hasPremium();
    }

    public boolean isPlusUser() {
        return hasPremium();
    }

    public boolean canUpgradePurchase() {
        return billing.canUpgradePurchase();
    }

    public boolean isMember() {
        return billing.isMember();
    }

    public boolean isLoggedIn() {
        // A new repository is made on each call; the answer is not cached.
        return new UserRepository().isUserLoggedIn();
    }

    @Override
    public boolean isLoading() {
        // Delegated to billing, like canEvaluate below.
        return billing.isLoading();
    }

    @Override
    public boolean canEvaluate() {
        return billing.canEvaluate();
    }
}
