/*
 * Sends dialog events to PiwikTracker.trackEvent. Most methods append "Dialog" to the given screen
 * name to form the category, use the action "ShowDialog" and send an "@Reason: " label. The fixed
 * show helpers, dialogSuccess and dialogFailure therefore all produce events of that shape.
 * showDialogWithReason lets the caller set the category and action directly.
 */
package com.gardaria.android.analytics;

public class DialogEvents {

    public static void showDialogWithReason(String screen, String event, String reason) {
        PiwikTracker.trackEvent(screen, event, "@Reason: " + reason);
    }

	public static void showDialog(String screenName, String reason) {

        // For example, showDialog("Logout", "Logout") sends category "LogoutDialog" with the label
        // "@Reason: Logout".
        PiwikTracker.trackEvent(screenName + "Dialog", "ShowDialog", "@Reason: " + reason);

	}

    //Missing agb
	public static void showMissingAgb() {
		showDialog("MissingAgb", "MissingAgb");
	}

    //no connection
	public static void showNoConnection() {
		showDialog("NoConnection", "NoConnection");
	}

    //showlogin required
	public static void showLoginRequired() {
		// The category becomes "RequireLoginDialog", while the reason reads "LoginRequired".
		showDialog("RequireLogin", "LoginRequired");
	}

    //showLogout
    public static void showLogout() {
        showDialog("Logout", "Logout");
    }

    //ageRestriction
    public static void showAgeRestriction() {
        showDialog("AgeRestriction", "TooYoung");
    }

	public static void clickDialogButton(String dialogName, String button) {
        String screenName = "Dialog";

        // Button clicks share the "<name>Dialog" category with the show events but use the action
        // "ClickDialogButton" and an "@Button: " label.
        PiwikTracker.trackEvent(dialogName+screenName, "ClickDialogButton",  "@Button: " + button);
	}

	public static void dialogSuccess(String screenName) {
        String suffix = "Dialog";
        String reason = "Success";
        PiwikTracker.trackEvent(screenName+suffix, "ShowDialog", "@Reason: " + reason);
	}

	public static void dialogFailure(String screenName) {
        String suffix = "Dialog";
        String reason = "Failure";
        PiwikTracker.trackEvent(screenName + suffix, "ShowDialog",  "@Reason: " + reason);
	}
}
