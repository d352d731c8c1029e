/*
 * Email-and-password login screen: initFragment wires the login and forgot-password buttons to
 * onClick, and prefills the email field when the arguments carry a user. A login click reads both
 * inputs, hides the keyboard, shows the shared loading indicator and hands the credentials to
 * LoginService, whose callback decides the next step. A successful login whose user has not
 * accepted the terms moves to MissingAcceptanceFragment; otherwise the flow continues in the
 * inherited updateSubscriptions. Error codes are mapped to dialogs through showErrorDialog, which
 * also clears the loading indicator that performLogin raised.
 */
package com.gardaria.android.userprofile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.analytics.ClickEvents;
import com.gardaria.android.analytics.DialogEvents;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.settings2.SettingsPrefs;
import com.gardaria.android.net.http.ApiError;
import com.gardaria.android.net.http.ResponseCallback;
import com.gardaria.android.dialog.ConfirmDialog;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.userprofile.api.LoginService;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;

import java.util.Locale;

public class LoginFragment extends AbstractFragment<ScrollView> implements View.OnClickListener {

    /**
     * Log tag, also passed to updateSubscriptions after a successful login.
     */
    private static final String TAG = LoginFragment.class.getSimpleName();

    /**
     * returns a new instance of the LoginFragment
     */
    public static Fragment newInstance() {
        // Passing null leaves the arguments bundle without the user key, so initFragment skips the
        // email prefill.
        return newInstanceWithUser(null);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; both handled ids are registered in initFragment, and any other id
        // does nothing.
        switch (v.getId()) {
            case R.id.login_button_login:
                ClickEvents.clickButton("Login", "Login");
                performLogin();
                break;
            case R.id.login_forgot_password:
                ClickEvents.clickButton("Login", "ForgotPassword");
                // Opens the forgot-password page in whatever app handles ACTION_VIEW; the URL is a
                // fixed base joined with a path from string resources.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://app.vendor.example/api" + getResources().getString(R.string.url_forgot_password)));
                try {
                    startActivity(intent);
                } catch (Exception ex) {
                    // startActivity throws when no app can handle the intent, so the failure is
                    // logged and reported, and a short toast tells the user the page could not be
                    // opened.
                    TrackingLogger.logMessage(Log.WARN, TAG, ex.getMessage());
                    TrackingLogger.reportException(ex);
                    Toast.makeText(getContext(), TranslationUtil.getString(R.string.errorinfo_open_url) + "https://u-api.vendor.example/api", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void performLogin() {
        // Both inputs are read as they stand, with no trimming or empty check here; wrong input
        // only surfaces through LoginService's error codes.
        String mailContent = ((TextView) contentView.findViewById(R.id.login_input_email)).getText().toString();
        String passwordContent = ((TextView) contentView.findViewById(R.id.login_input_password)).getText().toString();

        DeviceUtil.hideKeyboard();
        // The loading indicator raised here has to be hidden on every outcome; each callback
        // branch below does so, either directly or through showErrorDialog.
        LoadingDialogManager.showLoading(getActivity());

        LoginService service = new LoginService(getActivity());
        service.login(mailContent, passwordContent, new ResponseCallback<User>() {

            @Override
            public void onSuccess(User input) {
                // Hide keyboard after successful login.
                DeviceUtil.hideKeyboard();
                // The onboarding preference is set to true after any successful login, whether or
                // not the terms are accepted.
                SettingsPrefs.setBoolean("onboarding-6.1.0-shownOnce", true);

                // A user without accepted terms is sent to the acceptance screen instead; the
                // indicator is hidden here because this branch does not call updateSubscriptions.
                if (!input.hasAgbAccepted()) {
                    LoadingDialogManager.hideLoading();

                    // redirect to missing acceptance fragment
                    AppContextHolder.getActivity().showFragment(MissingAcceptanceFragment.newInstance(input));
                } else {
                    // With terms accepted, the inherited updateSubscriptions takes over, receiving
                    // this fragment's tag and the logged-in user.
                    updateSubscriptions(TAG, input);
                }
            }

            @Override
            public void onError(String message) {
                LoadingDialogManager.hideLoading();
            }

            @Override
            public void onErrorCode(String errorMessage, int errorCode) {

                // Each known ApiError code selects a title, a description and an analytics label;
                // several codes share them, e.g. a disabled account shows the bad-credentials
                // texts but is logged as "UserAccountIsBlockedByAdmin".
                if (errorCode == ApiError.USER_EMAIL_LOGIN_BAD_CREDENTIALS.code) {
                    showErrorDialog(R.string.api_error_dialog_user_login_bad_credentials_title, R.string.api_error_dialog_user_login_bad_credentials_description, "BadCredentials");
                } else if (errorCode == ApiError.USER_ACCOUNT_IS_BLOCKED_BY_ADMIN.code) {
                    showErrorDialog(R.string.api_error_dialog_user_login_not_possible_by_reason_title, R.string.api_error_dialog_user_login_not_possible_by_reason_description, "UserAccountIsBlockedByAdmin");
                } else if (errorCode == ApiError.USER_ACCOUNT_IS_DISABLED.code) {
                    showErrorDialog(R.string.api_error_dialog_user_login_bad_credentials_title, R.string.api_error_dialog_user_login_bad_credentials_description, "UserAccountIsBlockedByAdmin");
                } else if (errorCode == ApiError.USER_IS_MARKED_FOR_DELETION.code) {
                    showErrorDialog(R.string.api_error_dialog_user_login_not_possible_by_reason_title, R.string.api_error_dialog_user_login_not_possible_by_reason_description, "UserAccountIsBlockedByAdmin");
                } else if (errorCode == ApiError.USER_TERMS_NOT_ACCEPTED.code) {
                    // continue to the main screen on the UI thread
                    new Handler(Looper.getMainLooper()).post(() -> {
                        LoadingDialogManager.hideLoading();
                        LooxApplication.navigateToMain(AppContextHolder.getActivity());
                    });
                } else {
                    // Any code not matched above falls back to the generic login-failure dialog.
                    showErrorDialog(R.string.api_error_dialog_login_title, R.string.api_error_dialog_login_description, "LoginFailure");
                }
            }

            @Override
            public void onComplete() {
                // Hides the shared loading indicator before calling the inherited
                // showLoadingDialog.
                LoadingDialogManager.hideLoading();
                showLoadingDialog();
            }
        });
    }

    @Override
    public void initFragment() {
        // Upper-casing uses a fixed German locale, so the title's casing does not depend on the
        // device locale.
        viewController.setTitle(getResources().getString(R.string.login).toUpperCase(Locale.GERMAN));

        viewController.showToolbar();

        View buttonAddUser = contentView.findViewById(R.id.login_button_login);
        buttonAddUser.setOnClickListener(this);

        View forgotPassword = contentView.findViewById(R.id.login_forgot_password);
        forgotPassword.setOnClickListener(this);

        // This key is written only by newInstanceWithUser, and only for a non-null user.
        if (arguments.containsKey("ARG_User")) {
            User userInfo = (User) arguments.getSerializable("ARG_User");
            ((EditText) contentView.findViewById(R.id.login_input_email)).setText(userInfo.getMail());
        }
    }

    @Override
    public void refreshContent() {
        ScreenEvents.logLoginWithEmailScreen();
    }

    /**
     * returns a new instance that prefills the email field with the mail of the given user
     */
    public static Fragment newInstanceWithUser(User user) {
        // A bundle is attached even when no user is given, so the fragment always receives an
        // arguments bundle.
        Bundle args = new Bundle();
        if (user != null) {
            args.putSerializable("ARG_User", user);
        }

        Fragment f = new LoginFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public ScrollView onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The contentView assigned here is the view that initFragment and performLogin search for
        // the inputs and buttons.
        contentView = inflateView(R.layout.login_fragment, container);
        return contentView;
    }

    /**
     * Hides the loading indicator first; the dialog is built only while AppContextHolder has an
     * activity, but the failure event with the given label is logged in either case.
     */
    protected void showErrorDialog(int title, int description, String message) {
        LoadingDialogManager.hideLoading();
        if (AppContextHolder.getActivity() != null) {
            ConfirmDialog dialog = new ConfirmDialog(AppContextHolder.getActivity());
            dialog.showTitle(TranslationUtil.getString(title));
            dialog.showMessage(TranslationUtil.getString(description));
            dialog.showDefault();
            dialog.show();
        }

        DialogEvents.dialogFailure(message);
    }
}
