/*
 * Joins the keys of account files or folders into one comma-separated string; both public methods
 * share one private loop over getContentKey.
 */
package com.selbetec.android.utils;

import com.selbetec.android.provider.account.AccountContent;
import com.selbetec.android.provider.account.AccountFile;
import com.selbetec.android.provider.account.AccountFolder;

import java.util.Collection;

public final class CollectionUtil {
    private CollectionUtil() {}

    /**
     * The quick keys joined with commas, as the API takes a list of files.
     */
    public static String commaSeparatedQuickKeys(Collection<AccountFile> files) {
        return commaSeparatedKeys(files);
    }

    /**
     * The folder keys joined with commas.
     */
    public static String commaSeparatedFolderKeys(Collection<AccountFolder> folders) {
        return commaSeparatedKeys(folders);
    }

    private static String commaSeparatedKeys(Collection<? extends AccountContent> contents) {
        StringBuilder builder = new StringBuilder();
        for (AccountContent content : contents) {
            // A comma is added only once something has been written, so keys a, b and c give a,b,c
            // and an empty collection gives an empty string.
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(content.getContentKey());
        }
        return builder.toString();
    }
}
