/*
 * Checks that getCommaSeparatedQuestionMarks gives one ? per count, joined by a comma and a space,
 * and an empty string for zero or negative counts.
 */
package com.selbetec.android.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StringUtilTest {

    @Test
    public void noPlaceholdersForZeroOrLess() {
        assertEquals("", StringUtil.getCommaSeparatedQuestionMarks(0));
        assertEquals("", StringUtil.getCommaSeparatedQuestionMarks(-3));
    }

    @Test
    public void onePlaceholderPerCountWithoutTrailingSeparator() {
        assertEquals("?", StringUtil.getCommaSeparatedQuestionMarks(1));
        assertEquals("?, ?, ?", StringUtil.getCommaSeparatedQuestionMarks(3));
    }
}
