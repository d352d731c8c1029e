/*
 * Builds a profile settings screen where the user edits first name, last name, gender, birthdate
 * and the newsletter flag, changes the password, logs out, and opens account pages in the browser.
 * initFragment looks up the views and creates the service objects. Only when the "isEditable"
 * argument is true does it fill the fields from the current user and install the gender wheel,
 * back handler, date picker and click listeners; otherwise the text inputs are made non-focusable.
 * Button clicks go through onClick to saveUserData, changePassword, showLogoutDialog or the
 * browser helpers, which show a loading dialog, call a service with a ResponseCallback and answer
 * with a result dialog plus an analytics event. The fields gender, birthdate and newsletterChecked
 * hold the edited values until save, and newsletterChecked is kept in the fragment arguments
 * across pauses.
 */
package com.gardaria.android.userprofile;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.analysis.body.view.GenderWheelView;
import com.gardaria.android.backup.BackupFragment;
import com.gardaria.android.analytics.ClickEvents;
import com.gardaria.android.analytics.DialogEvents;
import com.gardaria.android.analytics.PiwikTracker;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.callback.Action;
import com.gardaria.android.dialog.ConfirmActionDialog;
import com.gardaria.android.dialog.ConfirmDialog;
import com.gardaria.android.dialog.CorrectDialog;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.dialog.NoNetworkDialog;
import com.gardaria.android.net.http.ResponseCallback;
import com.gardaria.android.ui.buttons.ButtonPalette;
import com.gardaria.android.ui.styles.PressableStyle;
import com.gardaria.android.ui.styles.ViewStyle;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.core.model.filter.TargetGender;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.core.view.element.CustomFontEditTextView;
import com.gardaria.android.core.view.element.CustomTextButton;
import com.gardaria.android.core.view.element.GlobalLayoutListener;
import com.gardaria.android.menu.SideMenuManager;
import com.gardaria.android.userprofile.api.LoginService;
import com.gardaria.android.userprofile.api.SubscriptionUpdater;
import com.gardaria.android.userprofile.api.RegistrationService;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.FormatUtil.SimpleTextWatcher;
import com.gardaria.android.util.TranslationUtil;

import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Implements View.OnClickListener so that one onClick method can dispatch, by view id, for every
 * button that initFragment registers with this fragment.
 */
public class ProfileSettingsFragment extends AbstractFragment<RelativeLayout> implements View.OnClickListener {

    private static final String LOG_TAG = ProfileSettingsFragment.class.getSimpleName();
    /**
     * Created only in setupGenderPicker, which runs only in editable mode, so the back handler and
     * the toggle listener that use it exist only in that mode.
     */
    private GenderWheelView genderPicker;
    private CustomFontEditTextView genderInput;
    private CustomFontEditTextView firstNameInput;
    private CustomFontEditTextView lastNameInput;
    private CustomFontEditTextView newPasswordInput;
    private CustomFontEditTextView newPasswordRepeatInput;
    private CustomFontEditTextView oldPasswordInput;
    /**
     * Read from the "isEditable" argument in initFragment; it gates profile saves, password
     * changes, the newsletter toggle, the forgot-password page and the backup action in the logout
     * dialog.
     */
    private boolean editable;
    /**
     * Kept so the same instance can be registered with the activity and later cleared by itself.
     */
    private MainActivity.BackHandler backPressListener;

    /**
     * This one object sends both the password change and the profile update.
     */
    private SubscriptionUpdater passwordService;
    /**
     * Used only for its isValidPassword check on the new password.
     */
    private RegistrationService passwordValidator;
    /**
     * Performs the plain logout and the logout that also deletes local data.
     */
    private LoginService sessionService;
    /**
     * Read once in initFragment to fetch the current user.
     */
    private UserRepository userService;
    /**
     * Local toggle state for the newsletter radio. It is sent with saveUserData and restored by
     * populateFields, from the arguments when present and otherwise from the stored user.
     */
    private boolean newsletterChecked = false;
    /**
     * Null until a date is picked or the stored user has a nonzero birthdate; saveUserData sends 0
     * in the null case.
     */
    private DateTime birthdate;
    private CustomFontEditTextView birthdateInput;
    /**
     * The user as loaded at init. It is passed to updateUserData next to the newly built User, and
     * it is not updated after a successful save.
     */
    private User user;
    /**
     * Starts as NOTSET, which updateGenderText shows as an empty field, until populateFields or
     * the wheel sets it.
     */
    private TargetGender gender = TargetGender.NOTSET;

    /**
     * Registers a handler that consumes back presses while the gender wheel is open.
     */
    private void setupBackPressListener() {
        backPressListener = new MainActivity.BackHandler() {

            @Override
            public boolean isBackBlocked() {
                // While the wheel is expanded, back only collapses it, and returning true tells
                // the activity the press was handled.
                if (genderPicker.isExpanded()) {
                    genderPicker.hide();
                    return true;
                } else {
                    // Otherwise the handler unregisters itself before letting the back press
                    // through. After this the wheel no longer intercepts back.
                    AppContextHolder.getActivity().setBackHandler(null);
                    return false;
                }
            }
        };
        AppContextHolder.getActivity().setBackHandler(backPressListener);
    }

    /**
     * Uses one Calendar for the listener and every dialog it opens. It is seeded from birthdate so
     * the picker opens on the stored date, or on today when there is none, and later dialogs open
     * on the last picked date.
     */
    private void setupBirthdatePicker() {
        final Calendar calendar = Calendar.getInstance();
        if (birthdate != null) {
            calendar.setTimeInMillis(birthdate.getMillis());
        }

        // This is the same view as the birthdateInput field: the listener writes the text through
        // the field and clears the error through this local.
        final CustomFontEditTextView birthdateView = (CustomFontEditTextView) contentView.findViewById(R.id.settings_profile_input_birthdate);
        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based like Calendar.MONTH, so it is copied directly. For
                // example, 5 March 1990 arrives as (1990, 2, 5) and prints as 05.03.1990. The time
                // of day already in the calendar is kept.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                birthdate = new DateTime(calendar);
                birthdateInput.setText(org.joda.time.format.DateTimeFormat.forPattern("dd.MM.yyyy").print(birthdate));
                birthdateView.setErrorState(false);
            }

        };
        // Opens the picker when the field gains focus as well as on click, so it appears whether
        // the field is reached by focus or tapped while it already has focus.
        birthdateView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean focusGot) {
                if (focusGot) {
                    showDatePicker(dateSetListener, calendar);
                }
            }

        });
        birthdateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(dateSetListener, calendar);
            }
        });
        // Any editor action on the last-name field, such as the keyboard's next key, moves on to
        // the date picker. Returning false leaves the default handling of the action in place.
        CustomFontEditTextView lastName = (CustomFontEditTextView) contentView
                .findViewById(R.id.settings_profile_input_lastname);
        // The listener is set on a fresh lookup of the same view that lastNameInput already refers
        // to.
        lastName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                showDatePicker(dateSetListener, calendar);
                return false;
            }
        });
    }

    /**
     * The wheel listener stores the chosen gender in the field, shows its label and clears the
     * input's error state, so saveUserData always reads the last wheel choice.
     */
    private void setupGenderPicker() {
        final GenderWheelView.GenderListener genderListener = new GenderWheelView.GenderListener() {
            @Override
            public void onGenderChanged(TargetGender gender) {
                ProfileSettingsFragment.this.gender = gender;
                updateGenderText(ProfileSettingsFragment.this.gender);
                genderInput.setErrorState(false);
            }
        };
        ViewGroup genderWheelContainer = (ViewGroup) contentView
                .findViewById(R.id.settings_profile__wheelselect_container);
        // The wheel starts at the current gender field. This only reflects the stored user because
        // initFragment calls populateFields before this method.
        genderPicker = new GenderWheelView(genderListener, gender, genderWheelContainer);
        genderWheelContainer.addView(genderPicker.getView());
        // A full-area overlay that is shown while the wheel is open; tapping it closes the wheel
        // and hides the overlay.
        final View clickArea = contentView.findViewById(R.id.settings_profile__wheelselect_clickarea);
        clickArea.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                genderPicker.hide();
                clickArea.setVisibility(View.GONE);
            }
        });
        // Once layout has run, the overlay is sized to the device content height minus 205 dp
        // converted to pixels, so it covers the screen except for a strip of that height.
        clickArea.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(genderWheelContainer) {
            @Override
            public void onLayoutReady() {
                android.view.ViewGroup.LayoutParams layoutParams = clickArea.getLayoutParams();
                layoutParams.height = DeviceUtil.getContentHeight() - DeviceUtil.dpToPixelsBoxed(205);
                clickArea.setLayoutParams(layoutParams);
            }
        });

        // One toggle shared by the picker and the gender input. Opening hides the soft keyboard
        // first so it does not cover the wheel, and the overlay's visibility follows the wheel
        // state.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (genderPicker.isExpanded()) {
                    genderPicker.hide();
                    clickArea.setVisibility(View.GONE);
                } else {
                    DeviceUtil.hideKeyboard();
                    genderPicker.show();
                    clickArea.setVisibility(View.VISIBLE);
                }
            }
        };
        // The picker is looked up through contentView, so this lookup depends on the wheel view
        // having been added to the container above.
        NumberPicker numberPicker= (NumberPicker) contentView.findViewById(R.id.wheelselect_gender_selection__picker);
        numberPicker.setOnClickListener(onClickListener);
        genderInput.setOnClickListener(onClickListener);
    }

    /**
     * Validation runs before the editable check, so field error states and the message are updated
     * even in read-only mode; only the request itself is gated.
     */
    private void changePassword() {
        if (validatePasswordFields() && editable) {
            LoadingDialogManager.showLoading(getActivity());
            DeviceUtil.hideKeyboard();
            // Sends the old, new and repeated password as entered; the repeat is sent even though
            // validation has already checked that it matches.
            passwordService.changePassword(oldPasswordInput.getText().toString(), newPasswordInput.getText()
                    .toString(), newPasswordRepeatInput.getText()
                    .toString(), new ResponseCallback<Void>() {

                @Override
                public void onError(String data) {
                }

                // Hides the loading dialog and shows the no-network dialog with its analytics
                // event.
                @Override
                public void onComplete() {
                    LoadingDialogManager.hideLoading();
                    new NoNetworkDialog(getActivity()).show();
                    DialogEvents.showNoConnection();
                }

                @Override
                public void onSuccess(Void result) {
                    // On success the loading dialog is replaced by a confirmation whose title and
                    // button text are upper-cased in the default locale.
                    LoadingDialogManager
                            .hideLoading();
                    CorrectDialog dialog = new CorrectDialog(
                            getActivity());
                    dialog.showTitle((getResources()
                            .getString(R.string.dialog_confirm_password_change))
                            .toUpperCase(Locale.getDefault()));
                    dialog.showMessage(getResources()
                            .getString(
                                    R.string.dialog_confirm_password_change_description));
                    dialog.showWithOkButton(getResources()
                            .getString(R.string.dialog_button_ok)
                            .toUpperCase(Locale.getDefault()));
                    dialog.show();
                    DialogEvents.dialogSuccess("UpdatePasswordSuccess");

                    // Emptying the three password inputs means a second change needs fresh input.
                    // The text watchers from initFragment also reset their error states.
                    clearText(oldPasswordInput);
                    clearText(newPasswordInput);
                    clearText(newPasswordRepeatInput);
                }

                @Override
                public void onErrorCode(String message, int code) {
                    // Logs the server message and code before showing the generic password-error
                    // dialog; the dialog text does not depend on them.
                    TrackingLogger.logMessage(Log.ERROR, LOG_TAG, "SavePassword " + message + "; " + code);
                    LoadingDialogManager.hideLoading();
                    ConfirmDialog dialog = new ConfirmDialog(getActivity());
                    dialog.showTitle(getResources().getString(R.string.api_error_user_change_password_dialog_title));
                    dialog.showDefault();
                    dialog.showMessage(getResources().getString(R.string.api_error_user_change_password_dialog_description));
                    dialog.show();
                    DialogEvents.dialogFailure("UpdatePasswordError");
                }
            });
        }
    }

    /**
     * Here the editable check comes first and short-circuits validation, so read-only mode leaves
     * the error states untouched.
     */
    private void saveUserData() {
        if (editable && validateProfileFields()) {
            // A fresh User carries only the edited values: gender, names, birthdate and the
            // newsletter flag.
            User user = new User();
            user.setGenderAsEnum(gender);
            user.setFirstname(firstNameInput.getText().toString());
            user.setLastname(lastNameInput.getText().toString());
            if (birthdate != null) {
                // An unset birthdate is sent as 0, which populateFields reads back as no
                // birthdate.
                user.setBirthdate(birthdate.getMillis());
            } else {
                user.setBirthdate(0);
            }
            user.setIsNewsletterActive(this.newsletterChecked);

            // Hides the keyboard before the loading dialog appears.
            DeviceUtil.hideKeyboard();
            LoadingDialogManager.showLoading(getActivity());
            // The edited user and the user loaded at init are both passed to the update call.
            passwordService.updateUserData(user, this.user, new ResponseCallback<Void>() {

                @Override
                public void onError(String data) {
                }

                // Hides the loading dialog and shows the no-network dialog.
                @Override
                public void onComplete() {
                    LoadingDialogManager.hideLoading();
                    new NoNetworkDialog(getActivity()).show();
                    DialogEvents.showNoConnection();
                }

                @Override
                public void onSuccess(Void result) {
                    // Shows the profile-updated confirmation with upper-cased title and button
                    // text.
                    LoadingDialogManager.hideLoading();
                    CorrectDialog dialog = new CorrectDialog(
                            getActivity());
                    dialog.showTitle((getResources()
                            .getString(R.string.dialog_confirm_userdata_change))
                            .toUpperCase(Locale.getDefault()));
                    dialog.showMessage(getResources()
                            .getString(
                                    R.string.dialog_confirm_userdata_change_description));
                    dialog.showWithOkButton(getResources()
                            .getString(R.string.dialog_button_ok)
                            .toUpperCase(Locale.getDefault()));
                    dialog.show();
                    DialogEvents.dialogSuccess("UpdateProfileSuccess");
                }

                @Override
                public void onErrorCode(String message, int code) {
                    // Logs the message and code, then shows the fixed update-error dialog.
                    LoadingDialogManager.hideLoading();
                    TrackingLogger.logMessage(Log.ERROR, LOG_TAG, "SaveUserData " + message + "; " + code);
                    ConfirmDialog dialog = new ConfirmDialog(getActivity());
                    dialog.showTitle(getResources().getString(R.string.api_error_dialog_updateuser_title));
                    dialog.showDefault();
                    dialog.showMessage(getResources().getString(R.string.api_error_dialog_updateuser_description));
                    dialog.show();
                    DialogEvents.dialogFailure("UpdateProfileError");
                }
            });
        }
    }

    /**
     * One callback serves both logout paths, the plain one and the one that deletes data, so both
     * end in the same dialogs and navigation.
     */
    private void showLogoutDialog() {
        final ResponseCallback<Boolean> logoutCallback = new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean loggedOut) {
                // The loading dialog is hidden on every success. Navigation happens only when the
                // result is true; false just returns to the settings screen.
                LoadingDialogManager.hideLoading();
                if (loggedOut) {
                    // Navigation is posted with runOnUiThread. Clearing the back stack before
                    // showing the login overview keeps back from returning to settings.
                    getActivity().runOnUiThread(() -> {
                        SideMenuManager.setPlanButtonsVisible(false);
                        ((MainActivity) getActivity()).clearBackStack();
                        ((MainActivity) getActivity()).showFragment(LoginOverviewFragment.newInstance());
                    });
                }
            }

            @Override
            public void onErrorCode(String message, int code) {
                // Logs the message and code, then shows the fixed logout-error dialog.
                LoadingDialogManager.hideLoading();
                TrackingLogger.logMessage(Log.ERROR, LOG_TAG, "Logout: " + message + "; " + code);
                ConfirmDialog dialog = new ConfirmDialog(getActivity());
                dialog.showTitle(getResources().getString(R.string.api_error_dialog_logout_title));
                dialog.showDefault();
                dialog.showMessage(getResources().getString(R.string.api_error_dialog_logout_description));
                dialog.show();
                DialogEvents.dialogFailure("LogoutError");
            }

            @Override
            public void onComplete() {
                // Hides the loading dialog and shows the no-network dialog.
                LoadingDialogManager.hideLoading();
                new NoNetworkDialog(getActivity()).show();
                DialogEvents.showNoConnection();
            }

            @Override
            public void onError(String data) {
            }
        };

        // Offers three choices: go to backup, log out, or log out and delete local data. Only the
        // third asks for a second confirmation.
        final ConfirmActionDialog dialog = new ConfirmActionDialog(getActivity());
        dialog.showTitle(getResources().getString(
                R.string.logout_confirm));
        dialog.showMessage(getResources().getString(
                R.string.Logout_confirm_warning));
        dialog.showConfirm(new Action() {
            public void perform() {
                // In read-only mode the backup action does nothing: no event, no dismiss, no
                // navigation.
                if (editable) {
                    DialogEvents.clickDialogButton("Logout", "CreateBackup");
                    dialog.dismiss();
                    ((MainActivity) getActivity())
                            .showFragment(BackupFragment.newInstance());
                }
            }
        }, getResources().getString(
                R.string.to_backup));
        dialog.showConfirm(new Action() {
            public void perform() {
                DialogEvents.clickDialogButton("Logout", "ExecuteLogout");
                dialog.dismiss();
                // false selects the plain logout in performLogout.
                performLogout(logoutCallback, false);
            }
        }, getResources().getString(
                R.string.logout));
        dialog.showConfirmWithFlag(new Action() {
            public void perform() {
                DialogEvents.clickDialogButton("Logout", "ExecuteLogoutAndDeleteLocalData");
                dialog.dismiss();
                // Deleting data goes through the second confirmation instead of calling
                // performLogout directly.
                showLogoutAndDeleteDialog(logoutCallback);
            }
        }, getResources().getString(
                R.string.logout_and_delete_data), true);
        dialog.show();
        DialogEvents.showLogout();
    }

    /**
     * First each of the three inputs is checked for emptiness, marking every empty one. The match
     * and strength checks run only when all three are filled, so an empty field is reported
     * without comparing passwords.
     */
    private boolean validatePasswordFields() {
        boolean fieldsAreValid = true;
        if (newPasswordInput.getText().toString().isEmpty()) {
            newPasswordInput.setErrorState(true);
            fieldsAreValid = false;
        } else {
            newPasswordInput.setErrorState(false);
        }
        if (newPasswordRepeatInput.getText().toString().isEmpty()) {
            newPasswordRepeatInput.setErrorState(true);
            fieldsAreValid = false;
        } else {
            newPasswordRepeatInput.setErrorState(false);
        }
        if (oldPasswordInput.getText().toString().isEmpty()) {
            oldPasswordInput.setErrorState(true);
            fieldsAreValid = false;
        } else {
            oldPasswordInput.setErrorState(false);
        }
        if (fieldsAreValid) {
            // Marks both new-password inputs when they differ, for example "abc1" against "abd1".
            if (!newPasswordInput.getText().toString().equals
                    (newPasswordRepeatInput.getText().toString())) {
                newPasswordInput.setErrorState(true);
                newPasswordRepeatInput.setErrorState(true);
                fieldsAreValid = false;
            } else {
                newPasswordInput.setErrorState(false);
                newPasswordRepeatInput.setErrorState(false);
            }
            // The strength check writes newPasswordInput's error state again after the match
            // check, depending only on the new password.
            if (!passwordValidator.isValidPassword(newPasswordInput.getText()
                    .toString())) {
                newPasswordInput.setErrorState(true);
                fieldsAreValid = false;
            } else {
                newPasswordInput.setErrorState(false);
            }
        }
        // Any failure shows the invalid-password-change message through the activity.
        if (!fieldsAreValid) {
            ((MainActivity) getActivity()).showLoadingMessage(R.string.errorinfo_invalid_password_change);
        }
        return fieldsAreValid;
    }

    /**
     * Only the two names are required; gender, birthdate and newsletter may be left unset.
     */
    private boolean validateProfileFields() {
        boolean fieldsAreValid = true;
        if (firstNameInput.getText().toString().isEmpty()) {
            firstNameInput.setErrorState(true);
            fieldsAreValid = false;
        } else {
            firstNameInput.setErrorState(false);
        }
        if (lastNameInput.getText().toString().isEmpty()) {
            lastNameInput.setErrorState(true);
            fieldsAreValid = false;
        } else {
            lastNameInput.setErrorState(false);
        }
        if (!fieldsAreValid) {
            ((MainActivity) getActivity()).showLoadingMessage(R.string.errorinfo_invalid_password_change);
        }
        return fieldsAreValid;
    }

    /**
     * Builds the link from a fixed base plus a path from string resources and opens it with
     * ACTION_VIEW. This method has no editable check; the button gets this listener only in
     * editable mode.
     */
    private void openDeleteAccountPage() {
        String deleteAccountLink = "https://app.vendor.example/api" +
                getResources().getString(R.string.url_delete_account);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deleteAccountLink));
        try {
            // Tracking comes before startActivity, so the event is recorded even when the launch
            // fails.
            PiwikTracker.trackEvent("OpenBrowser", "OpenBrowserForLink", "Link - " + deleteAccountLink);
            getContext().startActivity(intent);
        } catch (Exception exception) {
            TrackingLogger.logMessage(Log.ERROR, LOG_TAG,
                    "Delete account: Web page cannot be opened. " + deleteAccountLink);
            ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.showTitle(getResources().getString(R.string.error_dialog_user_delete_link_corrupted_title));
            dialog.showDefault();
            dialog.showMessage(getResources().getString(R.string.error_dialog_user_delete_link_corrupted_description));
            dialog.show();
            DialogEvents.dialogFailure("OpenLinkError");
        }
    }

    /**
     * Opens the forgot-password link in the browser only in editable mode, and tracks the event
     * after startActivity returns.
     */
    private void openForgotPasswordPage() {
        if (editable) {
            String forgotPasswordLink = "https://app.vendor.example/api"
                    + getResources().getString(R.string.url_forgot_password);
            final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(forgotPasswordLink));
            startActivity(browserIntent);
            PiwikTracker.trackEvent("OpenBrowser", "OpenBrowserForLink", "Link - " + forgotPasswordLink);
        }
    }

    @Override
    public void onPause() {
        // Saves the toggle into the fragment arguments so that populateFields restores it on the
        // next init instead of the stored user's value.
        arguments.putBoolean("KEY_NL_CHECKED", newsletterChecked);
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.settings_profile__checkoption_newsletter:
                if (editable) {
                    // Toggling only flips the local flag and the radio drawable; nothing is sent
                    // until the profile is saved.
                    newsletterChecked = !newsletterChecked;
                    ClickEvents.clickToggle("ProfileSettings", "Newsletter", newsletterChecked);
                    setRadioChecked(R.id.settings_profile__radio_newsletter, newsletterChecked);
                }
                break;
            // The save, password, logout, delete and forgot-password cases each log a click event
            // before calling their handler.
            case R.id.settings_profile_button_save_userdata:
                ClickEvents.clickButton("ProfileSettings", "UpdateProfile");
                saveUserData();
                break;
            case R.id.settings_profile_button_save_password:
                ClickEvents.clickButton("ProfileSettings", "ChangePassword");
                changePassword();
                break;
            case R.id.settings_profile_button_logout:
                ClickEvents.clickButton("ProfileSettings", "Logout");
                showLogoutDialog();
                break;
            case R.id.settings_profile_button_delete_account:
                ClickEvents.clickButton("ProfileSettings", "DeleteAccount");
                openDeleteAccountPage();
                break;
            case R.id.settings_profile_forgot_password:
                ClickEvents.clickButton("ProfileSettings", "ForgotPassword");
                openForgotPasswordPage();
                break;
            // Ids that are not listed here are ignored.
            default:
                break;
        }
    }

    /**
     * Finds all inputs before any setup runs, creates the services, then branches on editable. The
     * editable branch calls populateFields before setupGenderPicker so the wheel starts at the
     * stored gender.
     */
    @Override
    protected void initFragment() {
        viewController.setTitle(TranslationUtil.getStringMaybeUpper(R.string.settings, true));
        // Requires the argument bundle set in newInstance.
        editable = getArguments().getBoolean("isEditable");
        genderInput = (CustomFontEditTextView) contentView.findViewById(R.id.settings_profile_input_gender);
        birthdateInput = (CustomFontEditTextView) contentView
                .findViewById(R.id.settings_profile_input_birthdate);
        firstNameInput = (CustomFontEditTextView) contentView
                .findViewById(R.id.settings_profile_input_firstname);
        lastNameInput = (CustomFontEditTextView) contentView
                .findViewById(R.id.settings_profile_input_lastname);
        newPasswordInput = (CustomFontEditTextView) contentView
                .findViewById(R.id.settings_profile_input_new_password);
        newPasswordRepeatInput = (CustomFontEditTextView) contentView
                .findViewById(R.id.settings_profile_input_new_password_repeat);
        oldPasswordInput = (CustomFontEditTextView) contentView
                .findViewById(R.id.settings_profile_input_old_password);
        // Each text watcher clears its input's error state on the first change, so a validation
        // mark lasts only until the user edits that field.
        firstNameInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                super.onTextChanged(s, start, before, count);
                firstNameInput.setErrorState(false);
            }
        });
        lastNameInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                super.onTextChanged(s, start, before, count);
                lastNameInput.setErrorState(false);
            }
        });

        newPasswordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                super.onTextChanged(s, start, before, count);
                newPasswordInput.setErrorState(false);
            }
        });
        oldPasswordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                super.onTextChanged(s, start, before, count);
                oldPasswordInput.setErrorState(false);
            }
        });
        newPasswordRepeatInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                super.onTextChanged(s, start, before, count);
                newPasswordRepeatInput.setErrorState(false);
            }
        });

        // The services are created before any listener that uses them can fire.
        this.passwordService = new SubscriptionUpdater(getActivity());
        passwordValidator = new RegistrationService(getActivity());
        this.sessionService = new LoginService(getActivity());
        this.userService = new UserRepository();
        this.user = userService.getCurrentUser();
        CustomTextButton btnDeleteAccount = (CustomTextButton) contentView.findViewById(R.id
                .settings_profile_button_delete_account);
        // The delete-account button is styled as a red outline button in both modes; only its
        // listener depends on editable.
        btnDeleteAccount.setOutLineButtonStyle(true);
        ViewStyle style = btnDeleteAccount.getStyle();
        PressableStyle btnBackgroundStyle = new PressableStyle(
                ButtonPalette.RED_BUTTON,
                ButtonPalette.RED_BUTTON_PRESSED);
        style.setPressableStyle(btnBackgroundStyle);
        style.applyTo(btnDeleteAccount);

        // Fills the fields and attaches the pickers, back handler and button listeners only in
        // editable mode.
        if (editable) {
            populateFields(user);
            contentView.findViewById(R.id.settings_profile__checkoption_newsletter)
                    .setOnClickListener(this);
            setupGenderPicker();
            setupBackPressListener();
            setupBirthdatePicker();
            contentView.findViewById(R.id.settings_profile_button_save_userdata)
                    .setOnClickListener(this);
            contentView.findViewById(R.id.settings_profile_button_save_password)
                    .setOnClickListener(this);
            contentView.findViewById(R.id.settings_profile_forgot_password).setOnClickListener
                    (this);
            btnDeleteAccount.setOnClickListener(this);
        } else {
            // In read-only mode the name and password inputs cannot be focused or clicked. The
            // gender and birthdate inputs get no picker listeners, and the delete-account listener
            // is removed.
            firstNameInput.setClickable(false);
            firstNameInput.setFocusable(false);
            lastNameInput.setClickable(false);
            lastNameInput.setFocusable(false);
            newPasswordInput.setClickable(false);
            newPasswordInput.setFocusable(false);
            oldPasswordInput.setClickable(false);
            oldPasswordInput.setFocusable(false);
            newPasswordRepeatInput.setClickable(false);
            newPasswordRepeatInput.setFocusable(false);
            btnDeleteAccount.setOnClickListener(null);
        }
        // Logout is wired in both modes, so it is the one action available in read-only mode,
        // apart from the backup choice, which then does nothing.
        CustomTextButton logout = (CustomTextButton) contentView
                .findViewById(R.id.settings_profile_button_logout);
        logout.setOutLineButtonStyle(true);
        logout.setOnClickListener(this);
    }

    @Override
    public void refreshContent() {
        // Each content refresh records a screen view for analytics.
        PiwikTracker.trackScreen("SettingsProfile");
    }

    /**
     * Creates the fragment with the "isEditable" flag that initFragment reads; creating it without
     * this argument leaves that lookup without a bundle.
     */
    public static ProfileSettingsFragment newInstance(boolean isEditable) {
        ProfileSettingsFragment fragment = new ProfileSettingsFragment();
        Bundle args = new Bundle();
        args.putBoolean("isEditable", isEditable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public RelativeLayout onCreateView(LayoutInflater inflater,
                                       ViewGroup container, Bundle savedInstanceState) {
        // contentView is set here, and every findViewById call in this fragment goes through it.
        super.onCreateView(inflater, container, savedInstanceState);
        contentView = inflateView(R.layout.settings_profile, container);
        return contentView;
    }

    /**
     * Copies the stored user into the local state and the inputs.
     */
    private void populateFields(User user) {
        this.gender = user.getGenderAsEnum();
        updateGenderText(gender);
        firstNameInput.setText(user.getFirstname());
        lastNameInput.setText(user.getLastname());
        // A birthdate of 0 counts as unset and empties the field; any other millis value becomes a
        // DateTime shown as dd.MM.yyyy.
        if (user.getBirthdate() != 0) {
            birthdate = new DateTime(user.getBirthdate());
            birthdateInput.setText(org.joda.time.format.DateTimeFormat.forPattern("dd.MM.yyyy").print(birthdate));
        } else {
            birthdateInput.setText("");
        }
        // A value saved in onPause takes priority over the user's stored newsletter flag.
        if (arguments.containsKey("KEY_NL_CHECKED")) {
            newsletterChecked = arguments.getBoolean("KEY_NL_CHECKED");
        } else {
            newsletterChecked = user.isNewsletterActive();
        }
        setRadioChecked(R.id.settings_profile__radio_newsletter, newsletterChecked);
    }


    /**
     * Shows the radio state by swapping the background drawable of the view with the given id
     * between the active and inactive images.
     */
    private void setRadioChecked(int residradioBtn, boolean checked) {
        if (checked) {
            contentView.findViewById(residradioBtn).setBackgroundDrawable(
                    getResources()
                            .getDrawable(R.drawable.radio_button_active));
        } else {
            contentView.findViewById(residradioBtn).setBackgroundDrawable(
                    getResources()
                            .getDrawable(R.drawable.radio_button_inactive));
        }
    }

    /**
     * Builds a new dialog on each call, preset to the calendar's year, zero-based month and day.
     */
    private void showDatePicker(final DatePickerDialog.OnDateSetListener dateSetListener, Calendar calendar) {
        new DatePickerDialog(getActivity(), dateSetListener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * MALE and FEMALE show their capitalized labels; NOTSET and any other value empty the field.
     */
    private void updateGenderText(TargetGender gender) {
        switch (gender) {
            case MALE:
                genderInput.setText(getResources().getString(R.string.gender_male_cap));
                break;
            case FEMALE:
                genderInput.setText(getResources().getString(R.string.gender_female_cap));
                break;
            default:
                genderInput.setText("");
        }
    }

    /**
     * Asks again before deleting local data. Cancel only logs its event; approve logs and runs the
     * logout with data deletion through the shared callback.
     */
    private void showLogoutAndDeleteDialog(ResponseCallback<Boolean> callback) {
        ConfirmActionDialog dialog = new ConfirmActionDialog(getActivity());
        dialog.showTitle(getResources().getString(R.string.dialog_logout_and_delete_title));
        dialog.showMessage(getResources().getString(R.string.dialog_logout_and_delete_description));
        dialog.showConfirm(new Action() {
            public void perform() {
                DialogEvents.clickDialogButton("LogoutAndDeleteData", "Cancel");
            }
        }, getResources().getString(R.string.cancel));
        dialog.showConfirmWithFlag(new Action() {
            public void perform() {
                DialogEvents.clickDialogButton("LogoutAndDeleteData", "Approve");
                performLogout(callback, true);
            }
        }, getResources().getString(R.string.delete), true);
        dialog.show();
        DialogEvents.showDialog("LogoutAndDeleteData", "LogoutAndDeleteLocalData");
    }

    /**
     * Shows the loading dialog before the service call. The shared callback hides it in onSuccess,
     * onErrorCode and onComplete.
     */
    private void performLogout(ResponseCallback<Boolean> callback, boolean deleteLocalData) {
        LoadingDialogManager.showLoading(getActivity());
        if (deleteLocalData) {
            sessionService.logoutAndDeleteAllData(callback);
        } else {
            sessionService.logout(callback);
        }
    }

    /**
     * Setting empty text fires the input's text watcher, which also clears its error state.
     */
    private void clearText(final CustomFontEditTextView editText) {
        editText.setText("");
    }
}
