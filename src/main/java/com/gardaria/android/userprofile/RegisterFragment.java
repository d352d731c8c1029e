/*
 * Runs the e-mail registration screen: it collects first and last name, e-mail, password, a gender
 * from a wheel picker and a birthdate from a date dialog, plus AGB and newsletter toggles. It
 * validates the input and sends it through RegistrationService, then opens a dialog for each
 * outcome. onCreateView must inflate contentView before initFragment binds the inputs and wires
 * the listeners, because every setup step looks views up in contentView. The toggle states are
 * saved in the arguments bundle on pause and read back in initFragment. A back handler is set on
 * the holder's activity while the view exists and cleared in onDestroyView.
 */
package com.gardaria.android.userprofile;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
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
import com.gardaria.android.analytics.ClickEvents;
import com.gardaria.android.analytics.DialogEvents;
import com.gardaria.android.analytics.PiwikTracker;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.analytics.ValidationLogger;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.callback.Action;
import com.gardaria.android.dialog.ConfirmDialog;
import com.gardaria.android.dialog.InfoDialog;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.dialog.MailDialog;
import com.gardaria.android.dialog.NoNetworkDialog;
import com.gardaria.android.net.http.ApiError;
import com.gardaria.android.net.http.ResponseCallback;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.core.model.filter.TargetGender;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.core.view.element.CustomFontEditTextView;
import com.gardaria.android.core.view.element.GlobalLayoutListener;
import com.gardaria.android.userprofile.api.RegistrationService;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.FormatUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * One onClick in this class handles the register button, the login link and both check options,
 * choosing the case by view id; the gender and birthdate fields use their own anonymous listeners
 * instead.
 */
public class RegisterFragment extends AbstractFragment<RelativeLayout> implements View.OnClickListener {

    private static final String TAG = RegisterFragment.class.getSimpleName();

    /**
     * The input views are bound in initFragment and stay null until it runs, so no listener or
     * validation may run before that.
     */
    private CustomFontEditTextView birthdateInput;
    private CustomFontEditTextView emailInput;
    private CustomFontEditTextView firstNameInput;
    private CustomFontEditTextView lastNameInput;
    private CustomFontEditTextView genderInput;
    private CustomFontEditTextView passwordInput;
    /**
     * Stays null until a date is picked in the dialog; submitRegistration then sends 0L as the
     * birthdate.
     */
    private DateTime birthdate;
    /**
     * Built in setupGenderPicker; the open listener and the back handler both read isExpanded on
     * it to decide whether to close it.
     */
    private GenderWheelView genderPicker;
    /**
     * Both flags start false, flip on each tap of their check option, and are kept in the
     * arguments bundle across onPause so that initFragment can restore them.
     */
    private boolean newsletterChecked = false;
    private boolean agbChecked = false;
    private MainActivity.BackHandler backHandler;
    /**
     * Starts as NOTSET, is passed to the wheel as its initial value, changes only through the
     * wheel's listener, and is written onto the user at submit time.
     */
    private TargetGender gender = TargetGender.NOTSET;

    /**
     * The bundle starts empty; onPause later uses it to hold the toggle states, so initFragment
     * sees no saved keys on the first run.
     */
    public static RegisterFragment newInstance() {
        Bundle args = new Bundle();

        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Looks the view up in contentView on every call and swaps its background between the active
     * and inactive drawables, so it only works after inflation.
     */
    private void setRadioState(int viewId, boolean newState) {

        if (newState)
            contentView.findViewById(viewId).setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_button_active));
        else
            contentView.findViewById(viewId).setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_button_inactive));

    }

    /**
     * Only logs the screen event; no field or view is reset here.
     */
    @Override
    public void refreshContent() {
        ScreenEvents.logRegistrationWithEmailScreen();
    }

    /**
     * The inflated layout is stored in contentView, which initFragment and every setup method
     * read.
     */
    @Override
    public RelativeLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        contentView = inflateView(R.layout.register_fragment, container);

        return contentView;
    }

    @Override
    public void onPause() {
        // These keys must match the ones read in initFragment, or the toggles fall back to false
        // after the fragment resumes.
        arguments.putBoolean("KEY_AGB_CHECKED", agbChecked);
        arguments.putBoolean("KEY_NL_CHECKED", newsletterChecked);

        super.onPause();
    }


    @Override
    public void initFragment() {

        // The title is upper-cased with German locale rules, whatever the device locale is.
        viewController.setTitle(getResources().getString(R.string.register).toUpperCase(Locale.GERMAN));
        viewController.showToolbar();

        // Each key is checked with containsKey, so on a first run with an empty bundle the false
        // defaults and the layout's radio drawables stay as they are.
        if (arguments.containsKey("KEY_AGB_CHECKED")) {
            agbChecked = arguments.getBoolean("KEY_AGB_CHECKED");
            setRadioState(R.id.register_radio_agb, agbChecked);
        }
        if (arguments.containsKey("KEY_NL_CHECKED")) {
            newsletterChecked = arguments.getBoolean("KEY_NL_CHECKED");
            setRadioState(R.id.register_radio_newsletter, newsletterChecked);
        }


        // genderInput must be bound before setupGenderPicker runs, because the wheel listener
        // writes into it, and birthdateInput before setupBirthdateField, whose date listener
        // clears its error state.
        birthdateInput = (CustomFontEditTextView) contentView.findViewById(R.id.register_input_birthdate);

        emailInput = (CustomFontEditTextView) contentView.findViewById(R.id.register_input_email);
        firstNameInput = (CustomFontEditTextView) contentView.findViewById(R.id.register_input_firstname);
        lastNameInput = (CustomFontEditTextView) contentView.findViewById(R.id.register_input_lastname);
        genderInput = (CustomFontEditTextView) contentView.findViewById(R.id.register_input_gender);
        passwordInput = (CustomFontEditTextView) contentView.findViewById(R.id.register_input_password);

        // Each watcher clears its field's error mark as soon as the text changes, so a red state
        // set by validateInput goes away once the user starts editing.
        emailInput.addTextChangedListener(new FormatUtil.SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                emailInput.setErrorState(false);
            }
        });

        firstNameInput.addTextChangedListener(new FormatUtil.SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                firstNameInput.setErrorState(false);
            }
        });

        lastNameInput.addTextChangedListener(new FormatUtil.SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                lastNameInput.setErrorState(false);
            }
        });

        passwordInput.addTextChangedListener(new FormatUtil.SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                passwordInput.setErrorState(false);
            }
        });


        // The back handler is registered after the wheel exists, because the handler calls
        // isExpanded on genderPicker as soon as back is pressed.
        setupGenderPicker();

        registerBackHandler();

        setupBirthdateField();
        setupAgbText();
        contentView.findViewById(R.id.login_button_account_present).setOnClickListener(this);
        contentView.findViewById(R.id.register_button_register).setOnClickListener(this);
    }

    private void setupAgbText() {
        TextView tv = (TextView) contentView.findViewById(R.id.register_text_agb);
        tv.setText(createAgreementText());
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        contentView.findViewById(R.id.register_checkoption_newsletter).setOnClickListener(this);
        contentView.findViewById(R.id.register_checkoption_agb).setOnClickListener(this);
    }

    private void setupBirthdateField() {
        // One Calendar is shared by the date listener and every showDatePicker call, so a reopened
        // dialog starts at the last picked date; with no birthdate it starts at the current
        // moment.
        final Calendar calendar = Calendar.getInstance();

        if (birthdate != null)
            calendar.setTimeInMillis(birthdate.getMillis());

        final CustomFontEditTextView birthdateView = (CustomFontEditTextView) contentView.findViewById(R.id.register_input_birthdate);

        final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only year, month and day are set, so the hour and minute of the moment the
                // Calendar was created carry over into birthdate. The zero-based monthOfYear from
                // the dialog matches Calendar.MONTH and is passed unchanged.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                birthdate = new DateTime(calendar);

                // The text shows a two-digit day and month and a four-digit year, joined by dots;
                // birthdateView and birthdateInput are found by the same id, so the error mark is
                // cleared on the shown field.
                birthdateView.setText((org.joda.time.format.DateTimeFormat.forPattern("dd.MM.yyyy").print(birthdate)));
                birthdateInput.setErrorState(false);

            }
        };

        // Both focus and click open the dialog, so the picker also appears when focus moves into
        // the field from the keyboard.
        birthdateView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showDatePicker(datePickerListener, calendar);
                }
            }
        });

        birthdateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(datePickerListener, calendar);
            }
        });

        // the editor action on the last name field opens the date picker
        final CustomFontEditTextView lastNameEdit = (CustomFontEditTextView) contentView.findViewById(R.id.register_input_lastname);
        lastNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                showDatePicker(datePickerListener, calendar);
                // Returning false leaves the editor action unconsumed, so the system's default
                // handling for that action still runs after the dialog opens.
                return false;
            }
        });
    }


    /**
     * A new dialog is built on each call, preset from the shared calendar; the content description
     * lets UI tests find the picker.
     */
    private void showDatePicker(DatePickerDialog.OnDateSetListener datePickerListener, Calendar calendar) {

        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                datePickerListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        dialog.getDatePicker().getRootView().setContentDescription("ui_test_registration_birthday_date_picker");
        dialog.show();

    }

    private void setupGenderPicker() {

        final GenderWheelView.GenderListener genderListener = new GenderWheelView.GenderListener() {

            @Override
            public void onGenderChanged(TargetGender targetGender) {
                // The chosen value is stored before the text is set; NOTSET and any other value
                // not listed clear the gender text.
                gender = targetGender;
                genderInput.setErrorState(false);

                switch (gender) {
                    case MALE:
                        genderInput.setText(getResources().getString(R.string.gender_male_cap));
                        break;

                    case FEMALE:
                        genderInput.setText(getResources().getString(R.string.gender_female_cap));
                        break;

                    case NOTSET:
                    default:
                        genderInput.setText("");
                        break;
                }

            }
        };

        final ViewGroup container = (ViewGroup) contentView.findViewById(R.id.register__wheelselect_container);

        // The wheel is created with the current gender as its start value and added to the
        // container, with a content description for UI tests.
        genderPicker = new GenderWheelView(genderListener, gender, container);
        genderPicker.getView().setContentDescription("ui_test_registration_gender_selection");
        container.addView(genderPicker.getView());

        final View clickArea = contentView.findViewById(R.id.register__wheelselect_clickarea);

        // The click area covers the screen outside the wheel; a tap there closes the wheel and
        // hides the area itself.
        clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderPicker.hide();
                clickArea.setVisibility(View.GONE);
            }
        });

        clickArea.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(container) {
            @Override
            public void onLayoutReady() {
                ViewGroup.LayoutParams params = clickArea.getLayoutParams();
                // The height is the screen height minus 205 dp converted to pixels; for example,
                // if dpToPixels(205) returns 615 on a 1920 px screen, the area is 1305 px tall.
                params.height = DeviceUtil.getScreenHeightPx() - DeviceUtil.dpToPixels(205);
                clickArea.setLayoutParams(params);
            }
        });

        // Toggles the wheel: an open wheel closes together with the click area, while a closed one
        // first hides the keyboard and then opens with the area shown.
        View.OnClickListener openListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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


        // Taps on the NumberPicker inside the layout and on the gender field both toggle the wheel
        // through the same listener.
        NumberPicker numberPicker = (NumberPicker) contentView.findViewById(R.id.wheelselect_gender_selection__picker);
        numberPicker.setOnClickListener(openListener);
        genderInput.setOnClickListener(openListener);
    }

    private void submitRegistration() {
        // The AGB toggle is checked only after the text fields pass, so invalid fields are
        // reported first; the second log call records the AGB state as the validation result.
        boolean isValid = validateInput();
        if (!isValid) {
            ValidationLogger.logValidation("RegisterWithMail", isValid);
        } else {
            ValidationLogger.logValidation("RegisterWithMail", agbChecked);

            if (!agbChecked) {
                InfoDialog dialog = new InfoDialog(getActivity());
                dialog.showTitle(getResources().getString(R.string.dialog_agb_title));
                dialog.showMessage(getResources().getString(R.string.dialog_agb_description));
                dialog.show();

                DialogEvents.showMissingAgb();
                return;
            }

            // The fields are written onto the user object returned by getCurrentUser, and that
            // same object is later handed to the login screen on success.
            final User newUser = new UserRepository().getCurrentUser();
            newUser.setGenderAsEnum(gender);
            newUser.setFirstname(firstNameInput.getText().toString());
            newUser.setLastname(lastNameInput.getText().toString());

            if (birthdate != null) {
                newUser.setBirthdate(birthdate.getMillis());
            } else {
                newUser.setBirthdate(0L);
            }

            newUser.setMail(emailInput.getText().toString());
            newUser.setIsNewsletterActive(newsletterChecked);

            PiwikTracker.trackEvent("RegisterWithMail", "Registration", "@NewsletterRequested: " + newsletterChecked);

            // The loading dialog is hidden again in onSuccess, onErrorCode and onComplete.
            LoadingDialogManager.showLoading(getActivity());

            // The password goes to register as a separate argument and is never set on the User
            // object.
            new RegistrationService(getActivity()).register(newUser, passwordInput.getText().toString(), new ResponseCallback<User>() {
                @Override
                public void onError(String response) {

                }

                @Override
                public void onSuccess(User response) {
                    // On success, a mail dialog opens whose action logs the click and shows the
                    // login screen prefilled with newUser.
                    LoadingDialogManager.hideLoading();
                    MailDialog dialog = new MailDialog(getActivity());
                    dialog.setMailTitle(getResources().getString(R.string.dialog_email_sent_title).toUpperCase(Locale.getDefault()));
                    dialog.setMailBody(getResources().getString(R.string.dialog_email_sent_description));
                    dialog.showMailAction(new Action() {
                        @Override
                        public void perform() {
                            DialogEvents.clickDialogButton("RegistrationSuccess", "OpenLogin");
                            ((MainActivity) getActivity()).showFragment(LoginFragment.newInstanceWithUser(newUser));
                        }
                    }, getResources().getString(R.string.to_login).toUpperCase(Locale.getDefault()));
                    dialog.show();

                    DialogEvents.showDialogWithReason("RegisterWithMail", "ShowDialog", "RegistrationSuccess");
                }

                @Override
                public void onErrorCode(String response, int errorCode) {
                    LoadingDialogManager.hideLoading();
                    TrackingLogger.logMessage(Log.ERROR, TAG, "Register: " + response + ", code: " + errorCode);

                    // Only the too-young API code gets the age dialog; any other code gets the
                    // generic registration error dialog.
                    if (errorCode == ApiError.USER_REGISTRATION_FAILED_USER_TOO_YOUNG.code) {
                        TrackingLogger.logMessage(Log.INFO, TAG, "RegisterWithEmail: user is too young");
                        showUserTooYoungDialog();

                        DialogEvents.showAgeRestriction();
                    } else {
                        showErrorDialog(R.string.api_error_user_register_dialog_title, R.string.api_error_user_register_dialog_description);
                        DialogEvents.dialogFailure("RegistrationError");
                    }
                }

                @Override
                public void onComplete() {
                    // In this callback the code shows the no-network dialog and logs the
                    // no-connection event after hiding the loading dialog.
                    LoadingDialogManager.hideLoading();
                    new NoNetworkDialog(getActivity()).show();

                    DialogEvents.showNoConnection();
                }
            });

        }
    }


    /**
     * Checks all four text fields without stopping at the first failure, so every bad field is
     * marked at once and its name is collected for logging. Example: an empty first name and a bad
     * e-mail give errors ["firstName", "e-mail"], isValid false and the info message. Gender,
     * birthdate and AGB are not checked here.
     */
    private boolean validateInput() {

        ArrayList<String> errors = new ArrayList<>();

        boolean isValid = true;
        boolean emailValid = true;
        boolean lastNameValid = true;
        boolean firstNameValid = true;
        boolean passwordValid = true;

        // The emptiness test runs on the raw text, so a field holding only spaces counts as
        // filled.
        if (firstNameInput.getText().toString().isEmpty()) {
            firstNameValid = false;
            firstNameInput.setErrorState(true);

            errors.add("firstName");
        } else {
            firstNameInput.setErrorState(false);
        }

        // validate lastname
        if (lastNameInput.getText().toString().isEmpty()) {
            lastNameValid = false;
            lastNameInput.setErrorState(true);

            errors.add("lastName");
        } else {
            lastNameInput.setErrorState(false);
        }

        // validate email
        if (emailInput.getText().toString().isEmpty() ||
                !new RegistrationService(getActivity()).isValidEmail(emailInput.getText().toString())) {
            emailValid = false;
            emailInput.setErrorState(true);

            errors.add("e-mail");
        } else {
            emailInput.setErrorState(false);
        }

        // validate password
        if (passwordInput.getText().toString().isEmpty() || !new RegistrationService(getActivity()).isValidPassword(passwordInput.getText().toString())) {
            passwordValid = false;
            passwordInput.setErrorState(true);

            errors.add("password");
        } else {
            passwordInput.setErrorState(false);
        }


        // The four flags are combined only here; isValid is not touched before this line.
        isValid = firstNameValid && lastNameValid && emailValid && passwordValid;

        if (!isValid) {

            // The collected field names are logged as an array together with the screen name
            // before the general info message appears.
            ValidationLogger.logValidationIssues("RegisterWithMail", errors.toArray(new String[errors.size()]));
            // show regular registration error message
            ((MainActivity) getActivity()).showInfoMessage(R.string.errorinfo_invalid_registration);
        }

        return isValid;
    }

    /**
     * Does nothing when no activity is held. The dialog is built on the holder's activity, not on
     * getActivity().
     */
    private void showErrorDialog(int titleID, int descriptionID) {
        if (AppContextHolder.getActivity() != null) {
            ConfirmDialog dialog = new ConfirmDialog(AppContextHolder.getActivity());
            dialog.showTitle(getResources().getString(titleID));
            dialog.showWithNextButton(getResources().getString(R.string.dialog_button_close));
            dialog.showMessage(getResources().getString(descriptionID));
            dialog.show();
        }
    }


    private void showUserTooYoungDialog() {
        // Uses the same helper as the generic error, so nothing appears when the holder has no
        // activity.
        showErrorDialog(R.string.api_error_dialog_registration_user_too_young_title, R.string.api_error_dialog_registration_user_too_young_description);
    }

    private void registerBackHandler() {
        // While the wheel is open, back closes it and is consumed; otherwise the handler removes
        // itself from the activity and lets back go through.
        backHandler = new MainActivity.BackHandler() {
            @Override
            public boolean isBackBlocked() {

                if (genderPicker.isExpanded()) {
                    genderPicker.hide();
                    return true;
                }

                AppContextHolder.getActivity().setBackHandler((MainActivity.BackHandler) null);
                return false;
            }
        };
        AppContextHolder.getActivity().setBackHandler(backHandler);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the handler so that later back presses do not reach genderPicker after this
        // fragment's views are gone.
        AppContextHolder.getActivity().setBackHandler((MainActivity.BackHandler) null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_button_register:
                ClickEvents.clickButton("RegisterWithMail", "Register");
                submitRegistration();
                break;

            case R.id.login_button_account_present:
                ClickEvents.click("RegisterWithMail", "Login");
                ((MainActivity) getActivity()).showFragment(LoginFragment.newInstance());
                break;

            case R.id.register_checkoption_agb:
                // Each tap flips the flag, logs the new value and redraws the matching radio; the
                // AGB flag is what submitRegistration checks.
                agbChecked = !agbChecked;
                ClickEvents.clickToggle("RegisterWithMail", "AgbAccepted", agbChecked);

                setRadioState(R.id.register_radio_agb, agbChecked);
                break;

            case R.id.register_checkoption_newsletter:
                newsletterChecked = !newsletterChecked;
                ClickEvents.clickToggle("RegisterWithMail", "Newsletter", newsletterChecked);

                setRadioState(R.id.register_radio_newsletter, newsletterChecked);
                break;

        }

    }
}
