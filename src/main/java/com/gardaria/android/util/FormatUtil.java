/*
 * Static string helpers for values shown in the UI: zero padding, number formatting with a dot as
 * decimal separator, umlaut transliteration, capitalizing, signed numbers, and decoding of base64
 * text XORed with a repeating key. The helpers are independent of one another, except that
 * formatWeight delegates to formatThreeDecimals and decodeXor runs base64Decode and then xorBytes.
 */
package com.gardaria.android.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;

import com.gardaria.android.analytics.TrackingLogger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FormatUtil {

    /**
     * Only 0 to 9 get a leading zero; negative values and values of 10 or more are returned as
     * they are. For example, 7 gives "07" and -3 gives "-3".
     */
    public static String padTwoDigits(int value) {
        String result;
        if (value < 10 && value >= 0) {
            result = "0" + value;
        } else {
            result = "" + value;
        }
        return result;
    }

    /**
     * Input longer than six characters is cut to its last six. Shorter input is left-padded with
     * zeros to exactly six. For example, "1234567" gives "234567" and "42" gives "000042".
     */
    public static String padToSixDigits(String value) {
        if (value.length() > 6) {
            value = value.substring(value.length() - 6, value.length());
        }
        switch (value.length()) {
            case 5:
                value = "0" + value;
                break;
            case 4:
                value = "00" + value;
                break;
            case 3:
                value = "000" + value;
                break;
            case 2:
                value = "0000" + value;
                break;
            case 1:
                value = "00000" + value;
                break;
            case 0:
                value = "000000" + value;
                break;
        }
        return value;
    }

    public static String formatOneDecimal(float value) {
        String v = "0";
        // Values below 100, including all negatives, get one decimal place. Values of 100 or more
        // are rounded to a whole number instead.
        if (value < 100) {
            // German symbols are used with the decimal separator forced to a dot. The pattern has
            // no grouping, so a result looks like "12.5".
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.GERMAN);
            symbols.setDecimalSeparator('.');
            DecimalFormat decimalFormat = new DecimalFormat("0.0", symbols);
            v = decimalFormat.format(value);
            v = v.replaceAll("\\.*$", "");
        } else {
            v = Integer.valueOf(Math.round(value)).toString();
        }

        return v;
    }

    /**
     * Replaces lowercase umlauts, then uppercase umlauts, then sharp s, each with its two-letter
     * form. For example, "Ä" becomes "AE", so "Äpfel" becomes "AEpfel".
     */
    public static String replaceUmlauts(String input) {
        //replace all lower Umlauts
        return input.replaceAll("\u00e4", "ae")
                .replaceAll("\u00f6", "oe")
                .replaceAll("\u00fc", "ue")
                //then replace all capital Umlauts in the same order
                .replaceAll("\u00c4", "AE")
                .replaceAll("\u00d6", "OE")
                .replaceAll("\u00dc", "UE")
                //now replace "ß"
                .replaceAll("\u00df", "ss");
    }

    /**
     * A TextWatcher whose callbacks all do nothing, so subclasses override only the ones they
     * need.
     */
    public static class SimpleTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
        }

    }

    /**
     * Lowercases the whole string, then uppercases only the first character. For example, "hELLO"
     * gives "Hello".
     */
    public static String capitalize(String string){
        StringBuilder sb = new StringBuilder(string.toLowerCase());
        sb.setCharAt(0,  Character.toUpperCase(sb.charAt(0)));
        return sb.toString();
    }

    public static String formatWeight(float value) {
        // Any value above 99999 is shown as a fixed cap string instead of a number.
        if (value > 99999) {
            return "> 99999";
        } else {
            return formatThreeDecimals(value);
        }
    }

    /**
     * Values below 1000 are formatted with three decimals and a dot. The regex then removes an
     * all-zero fraction together with the dot, so 3.0 gives "3.000" and then "3". Otherwise one
     * trailing zero is dropped, so 1.25 goes from "1.250" to "1.25".
     */
    public static String formatThreeDecimals(float value) {
        String v = "0";
        if (value < 1000) {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.GERMAN);
            symbols.setDecimalSeparator('.');
            DecimalFormat decimalFormat = new DecimalFormat("0.000", symbols);
            v = decimalFormat.format(value);
            v = v.replaceAll("\\.0*$", "");
            if (v.contains(".")) {
                if (v.charAt(v.length() - 1) == '0') {
                    v = v.substring(0, v.length() - 1);
                }
            }
        } else {
            // Values of 1000 or more are rounded to a whole-number string.
            v = Integer.valueOf(Math.round(value)).toString();
        }

        return v;
    }

    /**
     * Base64-decodes the text, XORs it with the key's bytes, and builds the string with the
     * platform default charset. Any exception is reported and gives an empty string.
     */
    public static String decodeXor(String encodedText, String key) {
        try {
            byte[] text = base64Decode(encodedText);
            byte[] xorKey = key.getBytes();

            byte[] xorText = xorBytes(text, xorKey);
            return new String(xorText);
        } catch (Exception e) {
            TrackingLogger.reportException(e);
            return "";
        }
    }

    private static byte[] xorBytes(byte[] text, byte[] xorKey) {
        byte[] xor = new byte[text.length];
        // The key repeats through i % key length; with a 3-byte key, index 4 uses key index 1. An
        // empty key makes the modulo throw, which decodeXor catches and turns into an empty
        // result.
        for (int i = 0; i < text.length; i++) {
            xor[i] = (byte) (text[i] ^ xorKey[i % xorKey.length]);
        }

        return xor;
    }

    private static byte[] base64Decode(String encodedText) {
        return Base64.decode(encodedText, Base64.DEFAULT);
    }

    /**
     * Strips leading zeros from the part before the first comma, keeping a single zero if nothing
     * else is left. For example, "007,5" gives "7,5", "000" gives "0", and "0,5" stays "0,5".
     */
    public static String stripLeadingZeros(String input) {
        String[] weightInputs = input.split(",");
        String result = "";
        if (weightInputs.length > 1) {
            result = weightInputs[0].replaceFirst("^0+(?!$)", "") + ",";
            result += weightInputs[1];
        } else {
            result = input.replaceFirst("^0+(?!$)", "");
        }
        return result;
    }

    /**
     * Positive values get an explicit plus sign; zero and negative values use String.valueOf. For
     * example, 5 gives "+5", -2 gives "-2" and 0 gives "0".
     */
    public static String formatSigned(int i) {
        String result = "0";
        if (i > 0) {
            result = "+" + String.valueOf(i);
        } else if (i < 0) {
            result = String.valueOf(i);
        } else {
            result = String.valueOf(i);
        }
        return result;
    }
}
