/*
 * Entry screen offering login with an existing account or registration by email, and asking for
 * tracking consent. newInstance closes the side menu and logs the current user out before creating
 * the fragment. initFragment wires both buttons and shows the tracking dialog while either the
 * analytics or the crash-reporting setting is still NOT_SET; accepting stores both as ON and
 * refreshes the trackers. onStop dismisses the dialog and drops the reference, so the next
 * showTrackingDialog builds a fresh one.
 */
package com.gardaria.android.userprofile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.gardaria.android.R;
import com.gardaria.android.analytics.ClickEvents;
import com.gardaria.android.analytics.DialogEvents;
import com.gardaria.android.analytics.KochavaTracker;
import com.gardaria.android.analytics.PiwikTracker;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.callback.Action;
import com.gardaria.android.dialog.ActionDialog;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.core.view.element.CustomTextButton;
import com.gardaria.android.menu.SideMenuManager;
import com.gardaria.android.settings.model.AppSettingBusiness;
import com.gardaria.android.settings.model.AppSettingEnum;
import com.gardaria.android.settings.model.AppSettingOptionEnum;

import java.util.Locale;

public class LoginOverviewFragment extends AbstractFragment<RelativeLayout> implements View.OnClickListener {

    /**
     * Created in initFragment; the dialog's accept action uses it, so the dialog is only valid
     * once initFragment has run.
     */
    private AppSettingBusiness settingBusiness;

    /**
     * Kept between calls so repeated showTrackingDialog calls reuse one dialog; reset to null in
     * onStop.
     */
    private ActionDialog trackingDialog;

    /**
     * returns a new instance of this fragment
     *
     * @return the instance
     */
    public static Fragment newInstance() {
        // close the menu if it is open
        SideMenuManager.closeMenu();

        new UserRepository().logout();

        // create the fragment and return it
        return new LoginOverviewFragment();
    }

    private void showTrackingDialog() {
        // Built lazily; title and message are set only when the dialog is created, not on reuse.
        if (trackingDialog == null) {
            trackingDialog = new ActionDialog(getContext(), new Action() {
                @Override
                public void perform() {
                    // Accepting turns both settings ON together, which also ends the NOT_SET
                    // condition that makes initFragment show this dialog.
                    settingBusiness.storeSetting(AppSettingEnum.Analytics, AppSettingOptionEnum.ON);
                    settingBusiness.storeSetting(AppSettingEnum.CrashReporting, AppSettingOptionEnum.ON);

                    // The tracker updates and initTracking come after storeSetting, so they run
                    // once the new values are stored.
                    PiwikTracker.updateTrackingEnabled();
                    KochavaTracker.updateConsent();

                    TrackingLogger.getInstance().initTracking();

                    trackingDialog.dismiss();

                    DialogEvents.clickDialogButton("RequestTracking", "Accept");
                }
            });
            trackingDialog.showTitle(getResources().getString(R.string.dialog_title_app_tracking));
            trackingDialog.showMessage(getResources().getString(R.string.dialog_description_app_tracking));
        }
        trackingDialog.show();

        // The show event is logged on every call, including when an existing dialog is reused.
        DialogEvents.showDialog("RequestTracking", "RequestTracking");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the shared loading indicator and drops the dialog so no dialog window stays open
        // after the screen stops.
        LoadingDialogManager.hideLoading();
        if (trackingDialog != null) {
            trackingDialog.dismiss();
            trackingDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button_account_present:
                ClickEvents.clickButton("RegisterOverview", "LoginWithAccount");
                ((MainActivity) getActivity()).showFragment(LoginFragment.newInstance());
                break;
            case R.id.login_button_register_by_mail:
                ClickEvents.clickButton("RegisterOverview", "RegisterWithEmail");
                ((MainActivity) getActivity()).showFragment(RegisterFragment.newInstance());
                break;
            default:
                break;
        }
    }

    @Override
    public void initFragment() {
        // Fixed German locale for upper-casing, as on the other screens.
        viewController.setTitle(getResources().getString(R.string.register).toUpperCase(Locale.GERMAN));

        viewController.showToolbar();

        settingBusiness = new AppSettingBusiness();

        View buttonAddUser = contentView.findViewById(R.id.login_button_register_by_mail);
        buttonAddUser.setOnClickListener(this);

        buttonAddUser = contentView.findViewById(R.id.login_button_account_present);
        buttonAddUser.setOnClickListener(this);
        ((CustomTextButton) contentView.findViewById(R.id.login_button_account_present)).setOutLineButtonStyle(true);

        // ask for tracking consent until both settings are decided
        if (settingBusiness.getSetting(AppSettingEnum.Analytics, AppSettingOptionEnum.NOT_SET).equals(AppSettingOptionEnum.NOT_SET)
                || settingBusiness.getSetting(AppSettingEnum.CrashReporting, AppSettingOptionEnum.NOT_SET).equals(AppSettingOptionEnum.NOT_SET)) {
            showTrackingDialog();
        }
    }

    @Override
    public void refreshContent() {
        ScreenEvents.logRegisterOverview();
    }

    @Override
    public RelativeLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contentView = inflateView(R.layout.login_overview_fragment, container);
        return contentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
