/*
 * Shows the file transfers screen. It hosts the fragment that lists transfers and reports a screen
 * view each time it is created. The fragment calls back through Listener when a failed upload is
 * tapped. Each of the three upload kinds opens the same failed-upload dialog through the
 * activity's support fragment manager.
 */
package com.selbetec.android.ui.upload_visualization;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.provider.account.AutoUpload;
import com.selbetec.android.provider.account.FileUpload;
import com.selbetec.android.provider.account.WebUpload;

/**
 * Hosts the transfers list. A failed upload tapped there offers retry or remove.
 */
public class FileTransfersActivity extends AppCompatActivity implements FileTransferFragment.Listener {

    public static void startUploadVisualizationActivity(Context context) {
        context.startActivity(new Intent(context, FileTransfersActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_transfers);
        // Sent on every onCreate, so a rotation or other recreation reports the screen again.
        MediaFireApp.getAnalyticsSender().sendScreen("File Transfers");
        // The fragment is retained, so it is only added the first time.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.file_transfers_container, FileTransferFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow just finishes, which returns to whichever screen started this
        // one; every other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The three callbacks differ only in the upload type they pass on to
     * FailedUploadDialog.showDialog.
     */
    @Override
    public void onFailedFileUploadClicked(FileUpload fileUpload) {
        FailedUploadDialog.showDialog(getSupportFragmentManager(), fileUpload);
    }

    @Override
    public void onFailedWebUploadClicked(WebUpload webUpload) {
        FailedUploadDialog.showDialog(getSupportFragmentManager(), webUpload);
    }

    @Override
    public void onFailedAutoUploadClicked(AutoUpload autoUpload) {
        FailedUploadDialog.showDialog(getSupportFragmentManager(), autoUpload);
    }
}
