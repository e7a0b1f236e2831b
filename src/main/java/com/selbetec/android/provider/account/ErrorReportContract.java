/*
 * Holds the content uri of the error_reports table in the account provider; the class carries only
 * that constant.
 */
package com.selbetec.android.provider.account;

import android.net.Uri;

/**
 * Error reports waiting to be sent. Columns of "error_reports": _id, software_token, error_class,
 * error_id, error_title, error_description, error_sent (0 until sent, then 1).
 */
public final class ErrorReportContract {
    /**
     * Uses the same authority as the other account tables, with the path error_reports.
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.selbetec.android.provider.account/error_reports");

    private ErrorReportContract() {}
}
