/*
 * Sends validation results to PiwikTracker as events. Each event carries the caller's action, a
 * fixed event type, and a label that holds either the boolean outcome or the invalid field names.
 */
package com.gardaria.android.analytics;

public class ValidationLogger {

    public static void logValidation(String action, boolean validInput) {
        PiwikTracker.trackEvent(action, "Validation", "@ValidInput: " + validInput);
    }

    public static void logValidationIssues(String action, String... invalidFields) {
        PiwikTracker.trackEvent(action, "ValidationIssues", "@Reason: " + joinReasons(invalidFields));
    }

    /**
     * Puts ", " between items only, with nothing after the last one. For example, ("name",
     * "email") gives "name, email", and no arguments give "".
     */
    private static String joinReasons(String... reasons) {
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < reasons.length; i++) {
            if (i == 0) {
                output.append(reasons[i]);
            } else {
                output.append(", ");
                output.append(reasons[i]);
            }
        }
        return output.toString();
    }
}
