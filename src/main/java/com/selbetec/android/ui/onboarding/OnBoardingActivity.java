/*
 * Welcome activity started in a fresh task after login. It sends one analytics screen view and
 * hides the action bar. Its single button opens the root folder view and finishes this activity.
 */
package com.selbetec.android.ui.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.ui.main.FolderViewActivity;

/**
 * Welcome screen shown once after a login; its button goes on to the root folder.
 */
public class OnBoardingActivity extends AppCompatActivity implements View.OnClickListener {

    public static void startOnboardingActivity(Context context) {
        Intent intent = new Intent(context, OnBoardingActivity.class);
        // the login screens are left behind: back from here leaves the app
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        MediaFireApp.getAnalyticsSender().sendScreen("Onboarding");
        // getSupportActionBar returns null when the theme has no action bar, so the check avoids a
        // crash.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        findViewById(R.id.button_onboarding_continue).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        FolderViewActivity.startActivityFromRootFolder(this);
        // Finishing keeps the welcome screen out of the back stack, so back from the folder view
        // does not return to it.
        finish();
    }
}
