/*
 * Builds a settings page with two on/off items, analytics and crash reporting, followed by a text
 * block. The block shows the account, build, tracker and purchase details and copies itself to the
 * clipboard when tapped. initFragment looks up its container inside contentView, so it relies on
 * onCreateView having set that view first. Each item receives an Action: the analytics action
 * updates the local trackers and then sends the choice to the server behind a loading dialog, and
 * the crash-reporting action re-runs tracking setup. When the view is destroyed, each item that
 * has a selected option is logged.
 */
package com.gardaria.android.settings;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.gardaria.android.R;
import com.gardaria.android.analytics.AppSettingsEvents;
import com.gardaria.android.analytics.DialogEvents;
import com.gardaria.android.analytics.KochavaTracker;
import com.gardaria.android.analytics.PiwikTracker;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.callback.Action;
import com.gardaria.android.dialog.ConfirmDialog;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.net.http.ResponseCallback;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.element.CustomFontTextView;
import com.gardaria.android.payment.model.Subscription;
import com.gardaria.android.settings.element.AppSettingItem;
import com.gardaria.android.settings.model.AppSettingEnum;
import com.gardaria.android.settings.model.AppSettingOption;
import com.gardaria.android.settings.model.AppSettingOptionEnum;
import com.gardaria.android.userprofile.api.SubscriptionUpdater;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Page for application specific settings
 */
public class OtherSettingsFragment extends AbstractFragment<ScrollView> {

    /**
     * Parent for both setting items and the info text; it is emptied at the start of each
     * initFragment.
     */
    private ViewGroup contentContainer;
    /**
     * Filled by initFragment and read by onDestroyView, so initFragment must have run before the
     * view is destroyed.
     */
    private List<AppSettingItem> settingItems;

    /**
     * Tag for every log message written by this class.
     */
    private static final String TAG = OtherSettingsFragment.class.getSimpleName();

    /**
     * @return Returns a new {@link OtherSettingsFragment} object.
     */
    public static OtherSettingsFragment newInstance() {
        OtherSettingsFragment fragment = new OtherSettingsFragment();
        // An empty argument bundle is attached; the page reads no parameters.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Initializes the {@link OtherSettingsFragment} view.
     */
    @Override
    protected void initFragment() {
        this.contentContainer = (ViewGroup) this.contentView.findViewById(R.id.settings_content_container);
        // Clears views from an earlier initFragment so a rebuilt view does not show duplicate
        // items.
        this.contentContainer.removeAllViews();

        // Title
        String documentation = TranslationUtil.getStringMaybeUpper(R.string.settings_other, true);
        this.viewController.setTitle(documentation);

        // Gather setting items and add to layout
        this.settingItems = new ArrayList<>();

        // Settings
        AppSettingItem analyticsSetting = this.createAnalyticsSetting();
        // Both items are created with the same container that they are added to below.
        AppSettingItem crashReportingSetting = this.createCrashReportingSetting();
        // Both items go into settingItems so onDestroyView() can log their selections.
        settingItems.add(analyticsSetting);
        // Both items go into the list, so both are covered by the logging in onDestroyView.
        settingItems.add(crashReportingSetting);

        // The order of addView calls sets the on-screen order: analytics, then crash reporting,
        // then the info text.
        this.contentContainer.addView(analyticsSetting.getView());
        this.contentContainer.addView(crashReportingSetting.getView());

        // Version info
        CustomFontTextView versionTextView = this.createAppInfoView();
        // Added last, so the info text sits below both settings.
        this.contentContainer.addView(versionTextView);
    }

    /**
     * Creates and adds app tracking setting item
     *
     * @return Returns the app tracking setting item
     */
    private AppSettingItem createAnalyticsSetting() {
        List<AppSettingOption> options = new ArrayList<>();
        // Options are listed ON first, then OFF.
        options.add(new AppSettingOption(AppSettingOptionEnum.ON, R.string.settings_other_app_tracking_option_on));
        options.add(new AppSettingOption(AppSettingOptionEnum.OFF, R.string.settings_other_app_tracking_option_off));

        // The action runs the tracker updates and then the server request shown below.
        return new AppSettingItem(AppSettingEnum.Analytics, options, this.contentContainer, new Action() {
            @Override
            public void perform() {

                // The local trackers are updated before the request is sent, so they are not
                // rolled back if the request fails.
                PiwikTracker.updateTrackingEnabled();
                KochavaTracker.updateConsent();

                // Every callback path below hides the loading indicator again.
                LoadingDialogManager.showLoading(OtherSettingsFragment.this.getActivity());

                SubscriptionUpdater subscriptionUpdater = new SubscriptionUpdater(OtherSettingsFragment.this.getActivity());
                // The response type is Void, so onSuccess receives no data.
                subscriptionUpdater.updateTracking(new ResponseCallback<Void>() {

                    @Override
                    public void onError(String error) {
                        // A plain error only hides the loading indicator; unlike onErrorCode, it
                        // shows no dialog and logs nothing.
                        LoadingDialogManager.hideLoading();
                    }

                    @Override
                    public void onSuccess(Void object) {

                        LoadingDialogManager.hideLoading();

                        // ANALYTICS
                        DialogEvents.dialogSuccess("UpdateTrackingSuccess");

                    }

                    @Override
                    public void onErrorCode(String message, int resultCode) {

                        LoadingDialogManager.hideLoading();

                        // Logs the message and the code together, for example "UpdateTracking
                        // Forbidden; 403".
                        TrackingLogger.logMessage(Log.ERROR, TAG, "UpdateTracking " + message + "; " + resultCode);

                        // Shows the update-tracking error title and description to the user.
                        ConfirmDialog successDialog = new ConfirmDialog(OtherSettingsFragment.this.getActivity());
                        successDialog.showTitle(OtherSettingsFragment.this.getResources().getString(R.string.api_error_dialog_update_tracking_title));
                        successDialog.showDefault();
                        successDialog.showMessage(OtherSettingsFragment.this.getResources().getString(R.string.api_error_dialog_update_tracking_description));
                        successDialog.show();

                        // ANALYTICS
                        DialogEvents.dialogFailure("UpdateTrackingError");
                    }

                    @Override
                    public void onComplete() {
                        // onComplete hides the loading indicator once more, in addition to the
                        // other callbacks.
                        LoadingDialogManager.hideLoading();

                        OtherSettingsFragment.this.showLoadingDialog();
                    }

                });
            }
        });
    }

    /**
     * Creates information label displaying current app installation information (version number)
     *
     * @return {@link CustomFontTextView} view object
     */
    private CustomFontTextView createAppInfoView() {
        CustomFontTextView viewText = new CustomFontTextView(this.getContext());
        // The double-brace initializer creates an anonymous LayoutParams subclass to set gravity
        // to BOTTOM; the width matches the parent and the height wraps the content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {{
            gravity = Gravity.BOTTOM;
        }};
        viewText.setLayoutParams(params);

        UserRepository userRepository = new UserRepository();
        // getCurrentUser() is dereferenced without a check, so a null current user throws here.
        String displayVersion = "LOOX Android APP\n" + "Account: " + userRepository.getCurrentUser().getMail();

        Context context = AppContextHolder.getContext();
        // The build line is added only when the app context exists; otherwise a warning is logged
        // and the line is left out.
        if(context != null) {
            // A fixed literal suffix, built from string pieces, follows the version name.
            displayVersion += "\nBuild: " + DeviceUtil.getAppVersionName(context) + "-926_A" + "l".toUpperCase() + "1.0";
        }else {
            TrackingLogger.logMessage(Log.WARN, TAG, "Context is null");
        }

        // The ID line is added only when the tracker is non-null; the empty-string concatenation
        // turns the value of i() into text.
        k.d.a.e_2 tracker = PiwikTracker.getTracker();
        if(tracker != null) {
            displayVersion = displayVersion + "\nID: " + "" + tracker.i();
        }

        // This activity reference is also captured by the copy listener below and used for its
        // toast.
        Activity activity = AppContextHolder.getActivity();
        if(activity != null) {
            // If the billing manager is missing, a warning is logged and the whole purchase
            // section is skipped.
            if(AppContextHolder.getActivity().getBillingManager() != null) {
                // Subscriptions
                displayVersion += "\n" + "Purchases (" + AppContextHolder.getActivity().getBillingManager().getPurchases().size() + ")";
                for (Subscription subscription : AppContextHolder.getActivity().getBillingManager().getSubscriptions()) {
                    String productId = subscription.getProductId();
                    // Shortened, encoded form of the product id
                    String name = new String(Hex.encodeHex(DigestUtils.sha256(productId))).substring(0, 9);
                    // The expiration value is divided by 1000 with integer division, for example
                    // 1700000000123 becomes 1700000000.
                    displayVersion += "\n" + name + ", " + subscription.getStatus() + ", " + (subscription.getExpirationDate() / 1000L);
                }
            }else
                TrackingLogger.logMessage(Log.WARN, TAG, "BillingManager is null");

        }else
            TrackingLogger.logMessage(Log.WARN, TAG, "Activity is null");

        // The hint line is part of the same string that gets copied to the clipboard.
        String finalString = displayVersion + "\n" + "Tap zum Kopieren";
        viewText.setText(finalString);

        viewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        viewText.setClickable(true);

        // A final copy of the string, so the anonymous listener can capture it.
        final String copyText = finalString;

        viewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Any exception during the copy is caught and logged, so a failed copy does
                    // not crash the page.
                    ClipboardManager clipboard = (ClipboardManager) OtherSettingsFragment.this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Data", copyText);
                    clipboard.setPrimaryClip(clip);
                    // The toast appears only when setPrimaryClip returns without throwing.
                    Toast.makeText(activity, "Information kopiert", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    TrackingLogger.logMessage(Log.ERROR, TAG, "Could not copy to clipboard");
                }
            }
        });
        // Centers each line horizontally within the full-width view.
        viewText.setGravity(Gravity.CENTER_HORIZONTAL);
        return viewText;
    }

    /**
     * Creates and adds crash report setting item
     *
     * @return Returns the crash reporting setting item
     */
    private AppSettingItem createCrashReportingSetting() {
        List<AppSettingOption> options = new ArrayList<>();
        // Options are listed ON first, then OFF.
        options.add(new AppSettingOption(AppSettingOptionEnum.ON, R.string.settings_other_crash_reporting_option_on));
        options.add(new AppSettingOption(AppSettingOptionEnum.OFF, R.string.settings_other_crash_reporting_option_off));

        return new AppSettingItem(AppSettingEnum.CrashReporting, options, this.contentContainer, new Action() {
            @Override
            public void perform() {
                // Re-runs tracking setup on the shared logger instance.
                TrackingLogger.getInstance().initTracking();
            }
        });
    }

    /**
     * Refreshes the fragment.
     */
    @Override
    public void refreshContent() {
        // ANALYTICS
        ScreenEvents.logSettingsOther();
    }

    /**
     * Called to have the fragment instantiate its user interface
     * view.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the item {@link LayoutParams}s
     *                           returned by {@link ViewGroup#getLayoutParams}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Returns the instantiated view of {@link OtherSettingsFragment}.
     */
    @Override
    public ScrollView onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Assigns contentView, which initFragment later searches for the settings container.
        this.contentView = inflateView(R.layout.settings, container);
        return this.contentView;
    }

    /**
     * Logs changed settings.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Log changed settings
        for (AppSettingItem item : this.settingItems) {
            // Items with a null selection are skipped; only a non-null selected option is logged.
            AppSettingOptionEnum selection = item.getSelectedOption();
            if (selection != null) {
                AppSettingsEvents.logSettingChanged(item, selection);
            }
        }
    }
}
