package com.selbetec.android.logging;

/**
 * The app's logger type; AppLogger implements it.
 */
public interface ILog {
}
