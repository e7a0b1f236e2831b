/*
 * Splits a list of strings into consecutive batches of a fixed maximum size.
 */
package com.selbetec.android.utils;

import java.util.ArrayList;
import java.util.List;

public final class ArrayUtil {
    private ArrayUtil() {}

    /**
     * Splits the list into consecutive chunks of at most chunkSize, in order. 250 items in chunks
     * of 100 give 100, 100 and 50; an empty list gives no chunks.
     */
    public static List<List<String>> chopStringList(List<String> list, int chunkSize) {
        List<List<String>> chunks = new ArrayList<>();
        // chunkSize must be positive: at 0 start never moves and the loop never ends.
        for (int start = 0; start < list.size(); start += chunkSize) {
            int end = Math.min(list.size(), start + chunkSize);
            // Each chunk is copied out of the subList view, so the chunks stay valid if the source
            // list changes later.
            chunks.add(new ArrayList<>(list.subList(start, end)));
        }
        return chunks;
    }
}
