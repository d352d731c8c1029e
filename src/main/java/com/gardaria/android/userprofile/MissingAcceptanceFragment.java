/*
 * Terms-acceptance step shown after a login whose user has not accepted the terms. The user
 * arrives in the arguments bundle from newInstance; two toggles keep the terms and newsletter
 * choices in fields, and onPause writes those fields plus the user back into the same bundle so
 * initFragment can restore them when the view is rebuilt. Saving without terms shows an info
 * dialog; with terms it records acceptance through UserRepository, sets the newsletter flag on the
 * user and patches the user through SubscriptionUpdater, whose success continues in the inherited
 * updateSubscriptions.
 */
package com.gardaria.android.userprofile;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.analytics.ClickEvents;
import com.gardaria.android.analytics.DialogEvents;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.analytics.ValidationLogger;
import com.gardaria.android.net.http.ResponseCallback;
import com.gardaria.android.dialog.ConfirmDialog;
import com.gardaria.android.dialog.InfoDialog;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.dialog.NoNetworkDialog;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.userprofile.api.SubscriptionUpdater;

import java.util.Locale;

/**
 * Asks the user to accept the terms and privacy policy before the login
 * can be completed.
 */
public class MissingAcceptanceFragment extends AbstractFragment<RelativeLayout> implements View.OnClickListener {
    /**
     * Log tag, used for error messages and passed to updateSubscriptions.
     */
    private static final String TAG = MissingAcceptanceFragment.class.getSimpleName();

    /**
     * These keys and "user" are written in onPause() and read back in initFragment; they must match.
     */
    private static final String KEY_TERMS_AND_PRIVACY_CHECKED = "KEY_TERMS_AND_PRIVACY_CHECKED";
    /**
     * Both keys are read back only by initFragment.
     */
    private static final String KEY_NEWSLETTER_CHECKED = "KEY_NEWSLETTER_CHECKED";

    /**
     * Both toggles start off; initFragment may replace them from the arguments.
     */
    private boolean termsAccepted = false;
    private boolean newsletterChecked = false;
    /**
     * Null until initFragment finds the "user" key; saveAcceptance with accepted terms uses it
     * directly, so the arguments must carry a user.
     */
    private User user;

    private void saveAcceptance() {
        // log validation message
        ValidationLogger.logValidation("ShowMissingAcceptance", termsAccepted);

        // Without acceptance the screen stays open and nothing is sent; only the info dialog and
        // its events follow.
        if (!termsAccepted) {
            ValidationLogger.logValidationIssues("ShowMissingAcceptance", new String[]{"acceptedTerms"});

            // if the user did not accept he is not allowed to enter
            InfoDialog infoDialog = new InfoDialog(getActivity());
            infoDialog.showTitle(getResources().getString(R.string.dialog_agb_title));
            infoDialog.showMessage(getResources().getString(R.string.dialog_agb_description));
            infoDialog.show();

            // log dialog event
            DialogEvents.showMissingAgb();

        } else {
            // Acceptance is recorded through UserRepository before the patch request is sent, and
            // nothing here reverts it if the request fails.
            new UserRepository().acceptAgb(user);

            // The toggle is copied onto the user and also passed as a separate argument to
            // patchUserData.
            user.setIsNewsletterActive(newsletterChecked);

            // call update service
            SubscriptionUpdater subscriptionUpdater = new SubscriptionUpdater(getContext());
            subscriptionUpdater.patchUserData(user, newsletterChecked, new ResponseCallback<User>() {

                @Override
                public void onError(String message) {
                }

                @Override
                public void onSuccess(User input) {
                    // On success the flow continues as in LoginFragment's accepted-terms branch,
                    // handing the returned user to updateSubscriptions.
                    updateSubscriptions(TAG, input);
                }

                @Override
                public void onErrorCode(String message, int statusCode) {
                    // Hides the indicator, logs the message with its status code, shows the
                    // update-failed dialog and records a failure event.
                    LoadingDialogManager.hideLoading();

                    // log error
                    TrackingLogger.logMessage(Log.ERROR, TAG, "SaveUserData " + message + "; "
                            + statusCode);

                    // show error dialog
                    ConfirmDialog dialog = new ConfirmDialog(getActivity());
                    dialog.showTitle(getResources().getString(R.string.api_error_dialog_updateuser_title));
                    dialog.showDefault();
                    dialog.showMessage(getResources().getString(
                            R.string.api_error_dialog_updateuser_description));
                    dialog.show();

                    // log a dialog event
                    DialogEvents.dialogFailure("UpdateProfileError");
                }

                @Override
                public void onComplete() {
                    // Hides the loading indicator, then shows the no-network dialog and logs its
                    // event.
                    LoadingDialogManager.hideLoading();
                    // no connection, so show infodialog
                    NoNetworkDialog infoDialog = new NoNetworkDialog(getActivity());
                    infoDialog.show();

                    // log a dialog event
                    DialogEvents.showNoConnection();
                }
            });
        }
    }

    /**
     * Toggle state is shown by swapping the background drawable of the given radio view; click
     * handling and restore must pass the same radio id for each toggle.
     */
    private void setRadioChecked(int resid, boolean checked) {
        if (checked) {
            contentView.findViewById(resid).setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.radio_button_active));
        } else {
            contentView.findViewById(resid).setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.radio_button_inactive));
        }
    }

    private void setupTermsText() {
        TextView agbText = (TextView) contentView.findViewById(R.id.accept_terms_and_privacy_text);
        agbText.setText(createAgreementText());
        // LinkMovementMethod makes the links in the agreement text clickable.
        agbText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupNewsletterText() {
        TextView nlText = (TextView) contentView.findViewById(R.id.accept_newsletter_text);
        nlText.setText(R.string.newsletter_receive);
        nlText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onPause() {
        // Values go into the fragment's arguments bundle, which initFragment reads back, so the
        // toggles and user survive the view being rebuilt.
        arguments.putBoolean(KEY_TERMS_AND_PRIVACY_CHECKED, termsAccepted);
        arguments.putBoolean(KEY_NEWSLETTER_CHECKED, newsletterChecked);
        arguments.putSerializable("user", user);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accept_checkoption_terms_and_privacy:
                // Each click flips its flag, logs the new state and redraws the matching radio.
                termsAccepted = ! termsAccepted;
                ClickEvents.clickToggle("ShowMissingAcceptance", "Agb", termsAccepted);
                setRadioChecked(R.id.accept_terms_and_privacy_radio, termsAccepted);
                break;
            case R.id.accept_checkoption_newsletter:
                newsletterChecked = ! newsletterChecked;
                ClickEvents.clickToggle("ShowMissingAcceptance", "Newsletter", newsletterChecked);
                setRadioChecked(R.id.accept_newsletter_radio, newsletterChecked);
                break;
            case R.id.accept_missing_acceptance_button:
                ClickEvents.clickButton("ShowMissingAcceptance", "Save");
                saveAcceptance();
                break;
        }
    }

    @Override
    protected void initFragment() {
        viewController.setTitle(getResources().getString(R.string.terms_and_privacy).toUpperCase(Locale.GERMAN));

        viewController.showToolbar();

        // These keys are absent on first display, so the toggles keep their false defaults until
        // onPause has run once.
        if (arguments.containsKey(KEY_TERMS_AND_PRIVACY_CHECKED)) {
            termsAccepted = arguments.getBoolean(KEY_TERMS_AND_PRIVACY_CHECKED);
            setRadioChecked(R.id.accept_terms_and_privacy_radio, termsAccepted);
        }

        if (arguments.containsKey(KEY_NEWSLETTER_CHECKED)) {
            newsletterChecked = arguments.getBoolean(KEY_NEWSLETTER_CHECKED);
            setRadioChecked(R.id.accept_newsletter_radio, newsletterChecked);
        }

        // This runs after the flag restore, so when a user is present its stored newsletter flag
        // replaces any restored toggle; e.g. newsletter toggled on and the screen paused, with the
        // user's flag false, shows off again.
        if (arguments.containsKey("user")) {
            user = (User) arguments.getSerializable("user");

            newsletterChecked = user.isNewsletterActive();
            setRadioChecked(R.id.accept_newsletter_radio, newsletterChecked);
        }
        else {
            // Without a user the screen is still set up, and only an error message is logged.
            TrackingLogger.logMessage(Log.ERROR, TAG, "User is not saved in bundle.");
        }

        setupTermsText();
        setupNewsletterText();

        contentView.findViewById(R.id.accept_checkoption_terms_and_privacy)
            .setOnClickListener(this);
        contentView.findViewById(R.id.accept_checkoption_newsletter)
                .setOnClickListener(this);
        contentView.findViewById(R.id.accept_missing_acceptance_button)
            .setOnClickListener(this);
    }

    @Override
    public void refreshContent() {
        ScreenEvents.logMissingAcceptanceScreen();
    }

    /** Factory method that returns a new instance of this fragment */
    public static MissingAcceptanceFragment newInstance(User user) {
        Bundle args = new Bundle();
        // Stored under the same "user" key that onPause writes and initFragment reads.
        args.putSerializable("user", user);

        MissingAcceptanceFragment f = new MissingAcceptanceFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public RelativeLayout onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The contentView assigned here is the view that every lookup in this fragment searches.
        contentView = inflateView(R.layout.missing_acceptance_fragment, container);
        return contentView;
    }
}
