/*
 * Wraps the runtime-permission flow for activities. It checks whether a permission is held,
 * requests it if not, and reads the result of that request. When the system will no longer ask, it
 * points the user to the app's settings page instead. The usual order is handlePermissionNeeded,
 * then checkPermission inside onRequestPermissionsResult, then showSettingsDialogIfShould after a
 * denial.
 */
package com.selbetec.android.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public final class PermissionsUtil {
    private PermissionsUtil() {}

    /**
     * Covers only read access to external storage; other permissions go through
     * handlePermissionNeeded.
     */
    public static boolean hasReadPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests the permission when it is not held yet.
     *
     * @return true when it was requested, so the caller waits for onRequestPermissionsResult
     */
    public static boolean handlePermissionNeeded(Activity activity, String permission, int requestCode) {
        // If the permission is already granted, nothing is requested, and false tells the caller
        // to go ahead at once.
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // The request is asynchronous: the answer arrives in the activity's
        // onRequestPermissionsResult with this requestCode.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return true;
    }

    /**
     * @return true when the result lists the permission as granted
     */
    public static boolean checkPermission(String permission, String[] permissions, int[] grantResults) {
        // The loop is bounded by both arrays; an interrupted request can deliver empty arrays,
        // which give false.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (permission.equals(permissions[i])) {
                // The first entry naming the permission decides the result.
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    /**
     * After a denial the system no longer asks once the user chose "don't ask again"; then a
     * dialog offers the app's settings page instead.
     *
     * @return true when that dialog is shown
     */
    public static boolean showSettingsDialogIfShould(final Activity activity, String permission,
                                                     @StringRes int messageRes, final int requestCode) {
        // This also returns false before the permission was ever requested, so call the method
        // only after a denial. True means the system can still ask, so no dialog is shown.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page in system settings; the return arrives in
                        // onActivityResult with requestCode, where the permission can be checked
                        // again.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }
}
