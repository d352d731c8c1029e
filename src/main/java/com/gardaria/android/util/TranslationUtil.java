/*
 * Looks up string resources through the application context, and can fill in arguments or
 * uppercase the result with the default locale. Failures are logged and reported rather than
 * thrown. The result is then whatever was obtained before the failing step: empty when the lookup
 * itself fails, or the unformatted resource text when only the substitution fails.
 */
package com.gardaria.android.util;

import android.util.Log;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.analytics.TrackingLogger;

import java.util.Locale;

public class TranslationUtil {

    /**
     * Any exception during the lookup, including unboxing a null id, gives an empty string after
     * logging.
     */
    public static String getString(Integer resourceId) {
        String result = "";
        try {
            result = LooxApplication.getContext().getResources().getString(resourceId);

        } catch (Exception e) {
            TrackingLogger.logMessage(Log.ERROR, "TranslationUtil", "Error while get the resource string for the id " + resourceId + ".");
            TrackingLogger.reportException(e);

        }
        return result;
    }

    /**
     * Same as getStringMaybeUpper.
     */
    public static String getString(Integer resourceId, Boolean maybeUpper) {
        return getStringMaybeUpper(resourceId, maybeUpper);
    }

    /**
     * Same as getStringWithArg.
     */
    public static String getString(Integer resourceId, String variable) {
        return getStringWithArg(resourceId, variable);
    }

    public static String getExpertNameForGender(String gender) {
        // Gender "f" selects the female resource; any other non-null value selects the male one.
        return TranslationUtil.getString((gender.equals("f") ? R.string.expert_for_female_loox : R.string.expert_for_male_loox));

    }

    public static String getStringMaybeUpper(Integer resourceId, Boolean maybeUpper) {
        String result = getString(resourceId);
        if (maybeUpper) {
            // Uppercasing uses the device's default locale, so the result can vary with language,
            // as with the Turkish dotted I.
            result = result.toUpperCase(Locale.getDefault());
        }
        return result;
    }







    public static String getStringWithArg(Integer resourceId, String variable) {
        String result = "";
        try {
            result = LooxApplication.getContext().getResources().getString(resourceId);
            // Replaces every literal "%1$s" by plain text substitution rather than String.format,
            // so other specifiers and "%%" stay as written. If this throws, result still holds the
            // raw resource text.
            result = result.replace("%1$s", variable);
        } catch (Exception e) {
            TrackingLogger.logMessage(Log.ERROR, "TranslationUtil", "Error while get the resource string for the id " + resourceId + "and the variable " + variable + ".");
            TrackingLogger.reportException(e);

        }
        return result;
    }

    public static String getFormattedString(Integer resourceId, Object[] variables) {
        String result = "";
        try {
            result = LooxApplication.getContext().getResources().getString(resourceId);
            // If formatting throws, for example when there are too few arguments for the
            // specifiers, result still holds the unformatted text.
            result = String.format(result, variables);
        } catch (Exception e) {
            // The log lists each argument as index = value, separated by commas and ending with a
            // period; for example, arguments 5 and "kg" give "0 = 5,1 = kg.".
            StringBuilder variablesString = new StringBuilder("Error while get the resource string for the id ");
            variablesString.append(resourceId);
            variablesString.append(" and the variables: ");
            for (int i = 0; i < variables.length; i++) {
                variablesString.append(i);
                variablesString.append(" = ");
                variablesString.append(variables[i]);
                if (i != variables.length -1) {
                    variablesString.append(",");
                } else {
                    variablesString.append(".");
                }
            }
            TrackingLogger.logMessage(Log.ERROR, "TranslationUtil", variablesString.toString());
            TrackingLogger.reportException(e);

        }

        return result;
    }

    public static String getFormattedStringMaybeUpper(Integer resourceId, Boolean maybeUpper, Object[] variables) {
        String result = getFormattedString(resourceId, variables);
        // Uppercasing happens after formatting, so the inserted arguments are uppercased too.
        if (maybeUpper) {
            result = result.toUpperCase(Locale.getDefault());
        }
        return result;
    }

    public static String getExpertName(String gender) {
        // Uses the same gender rule as getExpertNameForGender, but with a different pair of
        // resources.
        return TranslationUtil.getString((gender.equals("f") ? R.string.expert_for_female : R.string.expert_for_male));

    }

}
