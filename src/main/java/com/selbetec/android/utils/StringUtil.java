package com.selbetec.android.utils;

public final class StringUtil {
    /**
     * This class is not meant to be instantiated, there is no public constructor.
     */
    private StringUtil() {}

    /**
     * Converts an integer value to a comma separated questions marks string for query selections.
     *
     * @param num integer value desired
     * @return comma separated questions marks as a string for query selections
     */
    public static String getCommaSeparatedQuestionMarks(int num) {
        String commaSeparatedQuestionMarks = "";

        // A count of zero or less yields an empty string with no placeholders.
        if (num <= 0) {
            return commaSeparatedQuestionMarks;
        }

        for (int i = 0; i < num; i++) {
            commaSeparatedQuestionMarks += "?, ";
        }

        // Drops the trailing ", ", so 3 gives "?, ?, ?".
        return commaSeparatedQuestionMarks.substring(0, commaSeparatedQuestionMarks.length() - 2);
    }
}
