/*
 * Shows a screen where the user must accept the terms and privacy text before setup can finish.
 * The inflated layout gets an upper-case toolbar title and tappable rich text. Three click targets
 * all route to onClick. Tapping the option row flips the accepted flag and swaps the radio
 * background. The save button either shows an info dialog when nothing is accepted, or sends a
 * settings upload, marks setup done and opens the main menu. The flag survives recreation by being
 * written into arguments on save and read back in setupViews.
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
import com.gardaria.android.util.AppState;
import com.gardaria.android.util.ErrorFeedback;
import com.gardaria.android.analytics.ClickEvents;
import com.gardaria.android.util.FormTracker;
import com.gardaria.android.dialog.InfoDialog;
import com.gardaria.android.core.model.sync.SettingsUpload;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.MainActivity;

import java.util.Locale;

public class MissingTermsAndPrivacyFragment extends AbstractFragment implements View.OnClickListener {
    private static final String TAG = "MissingTermsAndPrivacyFragment";
    /**
     * Starts false, so save only proceeds after the option row has been tapped an odd number of
     * times.
     */
    private boolean accepted = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        return createView(inflater, container, savedInstanceState);
    }

    public RelativeLayout createView(final LayoutInflater inflater, final ViewGroup container,
                                     final Bundle savedInstanceState) {
        // The superclass view is discarded; the result is the inflated layout cast to
        // RelativeLayout, so that layout's root must be a RelativeLayout.
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflate(R.layout.general_missing_terms_and_privacy_fragment, container);

        return (RelativeLayout) rootView;
    }

    @Override
    protected void setupViews() {
        // Upper-cases with German locale rules whatever the device locale is.
        toolbar.setTitle(getContext().getString(R.string.terms_and_privacy).toUpperCase(Locale.GERMAN));
        toolbar.show();

        // The key is absent on a fresh screen; then the flag stays false and the radio keeps the
        // layout's own background.
        if (arguments.containsKey("KEY_TERMS_AND_PRIVACE_CHECKED")) {
            accepted = arguments.getBoolean("KEY_TERMS_AND_PRIVACE_CHECKED");
            setRadioChecked(R.id.accept_terms_and_privacy_radio, accepted);
        }

        setupTermsText();

        ((RelativeLayout) rootView).findViewById(R.id.accept_terms_and_privacy_checkoption)
                .setOnClickListener(this);
        ((RelativeLayout) rootView).findViewById(R.id.accept_terms_and_privacy_button)
                .setOnClickListener(this);
        ((RelativeLayout) rootView).findViewById(R.id.login_button_account_present)
                .setOnClickListener(this);
    }

    /**
     * The checked state is shown only by swapping the background drawable; no widget checked state
     * is set.
     */
    private void setRadioChecked(int radioId, boolean checked) {

        if (checked) {
            ((RelativeLayout) rootView).findViewById(radioId)
                    .setBackgroundDrawable(getContext().getDrawable(R.drawable.radio_button_active));
        } else {
            ((RelativeLayout) rootView).findViewById(radioId)
                    .setBackgroundDrawable(getContext().getDrawable(R.drawable.radio_button_inactive));
        }
    }

    private void setupTermsText() {

        TextView termsAndPrivacyText = (TextView) ((RelativeLayout) rootView)
                .findViewById(R.id.accept_terms_and_privacy_text);
        termsAndPrivacyText.setText(
                getTermsAndPrivacyText());
        // Without LinkMovementMethod, links inside the text would not react to taps.
        termsAndPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void proceedIfAccepted() {
        // Tracked before the check, so failed and successful attempts are both recorded along with
        // the flag.
        FormTracker.trackSubmit("ShowMissingAcceptance", accepted);
        if (!accepted) {
            FormTracker.trackMissingFields("ShowMissingAcceptance", new String[]{"acceptedTerms"});
            InfoDialog alertDialog =
                    new InfoDialog(getActivity());
            alertDialog.setTitleText(
                    getContext().getString(
                            R.string.dialog_agb_title));
            alertDialog.setMessageText(
                    getContext().getString(
                            R.string.dialog_agb_description));
            alertDialog.show();
            ErrorFeedback.signal();
            // Stops here, so nothing is uploaded and setup is not marked done.
            return;
        }

        SettingsUpload settings =
                new SettingsUpload();
        settings.send();

        MainActivity mainActivity = ((MainActivity) getActivity());
        // If the fragment is detached, the upload has still been sent but navigation is skipped.
        if (mainActivity != null) {
            mainActivity.markSetupDone();
            mainActivity.openMainMenu();
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.accept_terms_and_privacy_button:
                ClickEvents.clickButton("ShowMissingAcceptance", "Save");
                proceedIfAccepted();
                break;
            case R.id.accept_terms_and_privacy_checkoption:
                // Each tap toggles the flag, so for example two taps bring it back to false.
                accepted = !accepted;
                ClickEvents.clickToggle("ShowMissingAcceptance", "Agb", accepted);
                setRadioChecked(R.id.accept_terms_and_privacy_radio, accepted);
                break;
            case R.id.login_button_account_present:
                // Opens the login screen whether or not the terms were accepted.
                ClickEvents.clickButton("RegisterWithMail", "Login");
                ((MainActivity)getActivity()).openFragment(
                        LoginFragment.newInstance());
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState() {
        // Written before the base call, so whatever the base does with arguments already holds the
        // current flag.
        arguments.putBoolean("KEY_TERMS_AND_PRIVACE_CHECKED", accepted);
        super.onSaveInstanceState();
    }

    @Override
    public void onDestroyView() {
        // Clears the current-screen record before the base teardown runs.
        AppState.clearCurrentScreen();
        super.onDestroyView();
    }
}
