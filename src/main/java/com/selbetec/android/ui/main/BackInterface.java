package com.selbetec.android.ui.main;

/**
 * Implemented by fragments that want the first chance at the back button. The hosting activity
 * calls onBackPressed and only does its own back handling when this returns false.
 */
public interface BackInterface {
    /**
     * @return true if the press was consumed
     */
    boolean onBackPressed();
}
