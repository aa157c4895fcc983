package com.ei.utils;

import java.util.Locale;
import java.util.regex.Matcher;

public class StringUtils {

    /**
     * Fill the string with the given data, replacing each group of
     * toReplace markers in turn
     *
     * @param toComplete
     *            the string to complete
     * @param toReplace
     *            the marker to replace
     * @param data
     *            the data to use to complete the string
     * @return the completed string
     */
    public static String fillCustomString(String toComplete, String toReplace,
                                          String... data) {
        // Consecutive markers count as one slot, so "%@%@" takes a single value. toReplace is a
        // regex, so any metacharacters in it are not literal. Extra data is ignored and unfilled
        // slots stay.
        String regularExpression = "(?:" + toReplace + ")+";

        for (String string : data) {
            // quoteReplacement keeps '$' and '\' in the data literal.
            toComplete = toComplete.replaceFirst(regularExpression, Matcher.quoteReplacement(string));
        }

        return toComplete;
    }

    /**
     * Fill the %@ string with the given data
     *
     * @param toComplete
     *            the string to complete
     * @param data
     *            the data to use to complete the string
     * @return the completed %@ string
     */
    public static String fillString(String toComplete, String... data) {
        return fillCustomString(toComplete, "%@", data);
    }

    /**
     * Capitalize the first letter of the given string
     *
     * @param input
     *            the string to capitalize first letter
     * @return the new string
     */
    public static String capitalizeFirstLetter(String input) {
        // Null and empty input come back unchanged. Uppercasing uses the default locale, so the
        // result can vary by device language.
        if (input == null || input.length() == 0) {
            return input;
        } else if (input.length() == 1) {
            return input.toUpperCase(Locale.getDefault());
        }

        return input.substring(0, 1).toUpperCase(Locale.getDefault())
                + input.substring(1);
    }

    /**
     * Remove spaces in the given string
     *
     * @param input
     *            the string to remove spaces
     * @return the new string
     */
    public static String removeSpaces(String input) {
        // Only U+0020 spaces are removed; tabs and non-breaking spaces remain.
        return input != null ? input.replace(" ", "") : null;
    }
}
