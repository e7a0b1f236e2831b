/*
 * Pins the text getFileSizeReadable gives: whole bytes below 1024, then one decimal in the unit of
 * the size's power of 1024.
 */
package com.selbetec.android.utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class FormattingUtilTest {
    private Locale defaultLocale;

    @Before
    public void setUp() {
        // The decimal separator follows the default locale.
        defaultLocale = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        // Restored even when an assertion fails, so later tests keep their own default locale.
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void sizesUnder1024AreWholeBytes() {
        assertEquals("0 B", FormattingUtil.getFileSizeReadable(0));
        assertEquals("1023 B", FormattingUtil.getFileSizeReadable(1023));
    }

    @Test
    public void largerSizesTakeTheUnitOfTheirPowerOf1024() {
        assertEquals("1.0 kB", FormattingUtil.getFileSizeReadable(1024));
        assertEquals("1.5 kB", FormattingUtil.getFileSizeReadable(1536));
        // 1048575 bytes is 1023.999 kB, which rounds to 1024.0 kB rather than 1.0 MB; the unit is
        // chosen before rounding.
        assertEquals("1024.0 kB", FormattingUtil.getFileSizeReadable(1024L * 1024 - 1));
        assertEquals("5.0 GB", FormattingUtil.getFileSizeReadable(5L * 1024 * 1024 * 1024));
        // Long.MAX_VALUE is just under 2^63 bytes, so it rounds to 8.0 EB.
        assertEquals("8.0 EB", FormattingUtil.getFileSizeReadable(Long.MAX_VALUE));
    }
}
