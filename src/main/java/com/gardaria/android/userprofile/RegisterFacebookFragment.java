/*
 * Registration consent screen with a terms toggle, a newsletter toggle, a register button and a
 * link to the login screen. The toggles live in two fields, are saved to the arguments bundle in
 * onPause and restored in initFragment, and their radios are redrawn by swapping backgrounds.
 * Register logs a validation result and shows an info dialog while terms are unchecked; otherwise
 * it passes the newsletter choice to registerAccount.
 */
package com.gardaria.android.userprofile;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.analytics.ClickEvents;
import com.gardaria.android.analytics.DialogEvents;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.analytics.ValidationLogger;
import com.gardaria.android.dialog.InfoDialog;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.MainActivity;

import java.util.Locale;

/**
 * Registration screen where the user accepts the terms and may subscribe to
 * the newsletter.
 */
@Deprecated
public class RegisterFacebookFragment extends AbstractFragment<RelativeLayout> implements View.OnClickListener {

    /**
     * Both toggles start off; initFragment may restore them from the arguments.
     */
    private boolean newsletterChecked = false;
    private boolean agbChecked = false;

    private void registerAccount(boolean newsletter) {

    }

    /**
     * Marks the given radio view active or inactive by swapping its background; each toggle uses
     * one fixed radio id in both onClick and initFragment.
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

    private void setupAgbText() {
        TextView agbText = (TextView) contentView.findViewById(R.id.register_facebook_text_agb);
        // Uses the inherited createAgreementText, and LinkMovementMethod makes its links
        // clickable.
        agbText.setText(createAgreementText());
        agbText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void attemptRegister() {

        // log validation message
        ValidationLogger.logValidation("RegisterWithFacebook", agbChecked);

        // Unchecked terms block registration; only the info dialog and its events follow.
        if (!agbChecked) {
            ValidationLogger.logValidationIssues("RegisterWithFacebook", new String[]{"acceptedTerms"});

            // if the user did not accept he is not allowed to enter
            InfoDialog infoDialog = new InfoDialog(getActivity());
            infoDialog.showTitle(getResources().getString(R.string.dialog_agb_title));
            infoDialog.showMessage(getResources().getString(R.string.dialog_agb_description));
            infoDialog.show();

            // log dialog event
            DialogEvents.showMissingAgb();
        } else {
            // Only the newsletter choice is passed on; the terms flag is known to be true at this
            // point.
            registerAccount(newsletterChecked);
        }
    }

    @Override
    public void onPause() {
        // The keys are literal strings repeated in initFragment, so both places have to change
        // together.
        arguments.putBoolean("KEY_AGB_CHECKED", agbChecked);
        arguments.putBoolean("KEY_NL_CHECKED", newsletterChecked);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Moves to the login screen; the cast relies on the host being a MainActivity.
            case R.id.login_button_account_present:
                ClickEvents.clickButton("RegisterWithMail", "Login");
                ((MainActivity) getActivity()).showFragment(LoginFragment.newInstance());
                break;
            case R.id.register_facebook_checkoption_agb:
                // Each toggle click flips its flag, logs the new state and redraws the matching
                // radio.
                agbChecked = !agbChecked;
                ClickEvents.clickToggle("RegisterWithFacebook", "Agb", agbChecked);
                setRadioChecked(R.id.register_facebook_radio_agb, agbChecked);
                break;
            case R.id.register_facebook_checkoption_newsletter:
                newsletterChecked = !newsletterChecked;
                ClickEvents.clickToggle("RegisterWithFacebook", "Newsletter", newsletterChecked);
                setRadioChecked(R.id.register_facebook_radio_newsletter, newsletterChecked);
                break;
            case R.id.register_facebook_button_register:
                ClickEvents.clickButton("RegisterWithFacebook", "Register");
                attemptRegister();
                break;
        }
    }

    @Override
    protected void initFragment() {
        viewController.setTitle(getResources().getString(R.string.register).toUpperCase(Locale.GERMAN));

        viewController.showToolbar();

        // These keys are absent on first display, so the toggles keep their false defaults until
        // onPause has run once.
        if (arguments.containsKey("KEY_AGB_CHECKED")) {
            agbChecked = arguments.getBoolean("KEY_AGB_CHECKED");
            setRadioChecked(R.id.register_facebook_radio_agb, agbChecked);
        }

        if (arguments.containsKey("KEY_NL_CHECKED")) {
            newsletterChecked = arguments.getBoolean("KEY_NL_CHECKED");
            setRadioChecked(R.id.register_facebook_radio_newsletter, newsletterChecked);
        }

        setupAgbText();

        // Registers all four clickable views; onClick tells them apart by view id.
        contentView.findViewById(R.id.register_facebook_checkoption_newsletter).setOnClickListener(this);
        contentView.findViewById(R.id.register_facebook_checkoption_agb).setOnClickListener(this);
        contentView.findViewById(R.id.register_facebook_button_register).setOnClickListener(this);
        contentView.findViewById(R.id.login_button_account_present).setOnClickListener(this);
    }

    @Override
    public void refreshContent() {
        // Logs the screen event each time the content is refreshed.
        ScreenEvents.logFacebookRegistrationAgreeTermsPrivacyScreen();
    }

    @Override
    public RelativeLayout onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The contentView assigned here is the view that every lookup in this fragment searches.
        contentView = inflateView(R.layout.register_facebook_fragment, container);
        return contentView;
    }
}
