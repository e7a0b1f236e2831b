/*
 * Holds a count and an array of word strings. getWords returns the held array itself, and toString
 * renders it with Arrays.toString, which prints null for a null array.
 */
package com.selbetec.android.api_responses.data_models;

import java.util.Arrays;

public class ResumableBitmapModel {

    private int count;
    private String[] words;

    public int getCount() {
        return count;
    }

    public String[] getWords() {
        return words;
    }

    @Override
    public String toString() {
        return "ResumableBitmapModel{" +
                "count=" + count +
                ", words=" + Arrays.toString(words) +
                '}';
    }
}
