/*
 * Sits between UserAuthenticationTask and the activity's listener. Each task callback first sets
 * which of the progress bar and the error layout is visible, then passes the call on unchanged.
 * The Retry and Exit buttons found in the given view report to a separate ViewListener.
 */
package com.selbetec.android.ui.authentication;

import android.view.View;

import com.selbetec.android.R;
import com.selbetec.android.api_responses.user.UserGetSessionTokenResponse;
import com.selbetec.android.ui.UserAuthenticationTask;
import com.selbetec.sdk.MediaFireException;

/**
 * Drives the startup screen for an authentication task: a progress bar while it runs and, when it
 * fails or throws, an error with Retry and Exit buttons. Every callback goes on to the activity.
 */
class AuthenticationViewHelper implements UserAuthenticationTask.Listener, View.OnClickListener {

    interface ViewListener {
        void onRetryClicked();

        void onExitClicked();
    }

    private final UserAuthenticationTask.Listener listener;
    private final ViewListener viewListener;
    private final View progress;
    private final View error;

    AuthenticationViewHelper(View view, UserAuthenticationTask.Listener listener, ViewListener viewListener) {
        this.listener = listener;
        this.viewListener = viewListener;
        progress = view.findViewById(R.id.progress_bar_startup);
        error = view.findViewById(R.id.layout_startup_error);
        // Both buttons share this helper as their click listener, and onClick tells them apart by
        // id.
        view.findViewById(R.id.button_retry).setOnClickListener(this);
        view.findViewById(R.id.button_exit).setOnClickListener(this);
    }

    /**
     * Exactly one of the two views is visible after a call, and GONE keeps the hidden one from
     * taking layout space.
     */
    private void show(boolean showError) {
        progress.setVisibility(showError ? View.GONE : View.VISIBLE);
        error.setVisibility(showError ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onUserAuthenticationStarted() {
        // A new start, for example after Retry, hides the error layout again.
        show(false);
        listener.onUserAuthenticationStarted();
    }

    @Override
    public void onUserAuthenticationFailure() {
        show(true);
        listener.onUserAuthenticationFailure();
    }

    @Override
    public void onUserAuthenticationException(MediaFireException e) {
        show(true);
        listener.onUserAuthenticationException(e);
    }

    @Override
    public void onUserAuthenticationApiError(String message, int code) {
        // API errors and success leave the views as they are; what the screen shows next is up to
        // the listener.
        listener.onUserAuthenticationApiError(message, code);
    }

    @Override
    public void onUserAuthenticationSuccessful(UserGetSessionTokenResponse response) {
        listener.onUserAuthenticationSuccessful(response);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored.
        if (v.getId() == R.id.button_retry) {
            viewListener.onRetryClicked();
        } else if (v.getId() == R.id.button_exit) {
            viewListener.onExitClicked();
        }
    }
}
