package com.selbetec.android.utils;

public class FormattingUtil {
    /**
     * Get human readable file size.
     *
     * @param numberOfBytes number of bytes in file
     * @return human readable file size in KB, MB, GB, etc...
     */
    public static String getFileSizeReadable(long numberOfBytes) {
        int unit = 1024;
        if (numberOfBytes < unit) {
            /* Bytes is under 1024 bytes so no conversion needed. */
            return numberOfBytes + " B";
        }

        /* log to base 1024 of file size indicates the exponent to raise 1024 back
         * to the size of file. */
        int exp = (int) (Math.log(numberOfBytes) / Math.log(unit));
        // exp is at least 1 because sizes under 1024 returned above, so charAt(exp - 1) starts at
        // "k"; for example, 1536 gives exp 1 and "1.5 kB".
        String pre = ("kMGTPE").charAt(exp -1) + "";

        // String.format uses the default locale, so the decimal separator can differ by device.
        return String.format("%.1f %sB", numberOfBytes / Math.pow(unit, exp), pre);
    }
}
