/*
 * Base activity that makes work wait on the storage read and write permissions and reports the
 * result to subclasses through onPermissionGranted and onPermissionDenied. A caller passes a
 * request code to checkPermissionsFor. On Android M up to but not including Q, the permissions are
 * requested at runtime and the code is kept in pendingRequestCode until the system's answer
 * arrives. On other versions the check passes at once. A denial shows a dialog that either asks
 * again or opens the app's settings page, and when the user comes back from settings the check
 * runs again with the same saved code.
 */
package com.evmelio.face.mixo;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public abstract class PermissionActivity extends AppCompatActivity {
    static final String TAG = "a";

    /**
     * These request codes tell the settings-screen result apart from the permission-prompt result
     * in the callbacks below.
     */
    static final int REQUEST_SETTINGS = 108;
    static final int REQUEST_PERMISSIONS = 109;
    protected boolean resumed = false;


    /**
     * Holds the caller's code while a prompt is outstanding and is handed back to the subclass
     * callbacks; -1 means there is no particular caller or nothing is pending.
     */
    private int pendingRequestCode = -1;

    @TargetApi(Build.VERSION_CODES.M)
    private boolean requestStoragePermissions(int requestcode) {
        // Only when both permissions are already granted does the method succeed without a prompt.
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            this.pendingRequestCode = -1;
            return true;
        } else {
            // Both rationale branches are empty, so the request below is sent whether or not a
            // rationale applies.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // a rationale could be shown here before requesting again
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // a rationale could be shown here before requesting again
            }

            //request multiple permissions at one request
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);

            // Saved after the request is sent because the system answers later in
            // onRequestPermissionsResult, which reads it; returning false tells the caller to wait
            // for that callback.
            pendingRequestCode = requestcode;
            return false;
        }
    }

    protected boolean checkPermissions() {
        // -1 marks a check that has no specific caller code.
        return checkPermissionsFor(-1);
    }

    protected boolean checkPermissionsFor(int requestcode) {
        int apiVersion = Build.VERSION.SDK_INT;
        // Runtime storage prompts apply from API 23 up to API 28. For example, API 28 prompts,
        // while API 22 and API 30 return true at once.
        if (apiVersion >= Build.VERSION_CODES.M && apiVersion < Build.VERSION_CODES.Q)
        {
            return requestStoragePermissions(requestcode);
        }
        else
        {
            // Clears any stale code, since no request will be outstanding on these versions.
            pendingRequestCode = -1;
            return true;
        }
    }

    protected void showPermissionDialog(boolean showSettings) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setMessage(R.string.need_permission);

        // True means the user can no longer be prompted, so the only way forward is the settings
        // page; false offers another prompt.
        if (showSettings) {
            builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        // Opens this app's own details page. If no activity handles that, the
                        // catch block falls back to the general list of apps.
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.parse("package:" + getPackageName()));
                        // The REQUEST_SETTINGS result brings control back to onActivityResult,
                        // which checks again.
                        startActivityForResult(intent, REQUEST_SETTINGS);
                    } catch (ActivityNotFoundException exception) {
                        exception.printStackTrace();

                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                        startActivityForResult(intent, REQUEST_SETTINGS);
                    }
                }
            });
        } else {
            builder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Uses the same REQUEST_PERMISSIONS code, so the answer comes back to
                    // onRequestPermissionsResult with pendingRequestCode unchanged.
                    ActivityCompat.requestPermissions(PermissionActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
                }
            });
        }

        builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        // Cannot be dismissed, so the user must pick retry or settings, or exit, which finishes
        // the activity.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Requests a window feature, such as Window.FEATURE_NO_TITLE; call it before setContentView.
     */
    protected void applyWindowFeature(int featureId) {
        supportRequestWindowFeature(featureId);
    }

    /**
     * Subclass callbacks; requestcode is the value given to checkPermissionsFor, or -1.
     */
    abstract void onPermissionGranted(int requestcode);

    abstract void onPermissionDenied(int requestcode);


    /**
     * Back from the settings screen, the permission is checked again and a grant is passed on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Copied first because a successful checkPermissionsFor resets pendingRequestCode to -1,
        // which would otherwise lose the code.
        int waiting = pendingRequestCode;
        // If a permission is still missing, checkPermissionsFor sends a new prompt, and the flow
        // continues in onRequestPermissionsResult.
        if (requestCode == REQUEST_SETTINGS && checkPermissionsFor(waiting)) {
            onPermissionGranted(waiting);
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                // Only the first entry decides a grant. Given the order of the requested array,
                // that entry is READ_EXTERNAL_STORAGE.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    onPermissionGranted(pendingRequestCode);
                } else {
                    // After a denial, no rationale for either permission means the user chose not
                    // to be asked again, so the settings route is offered.
                    boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);

                    if (rationale == false) {

                        //never ask again clicked
                        //need to go to the settings
                        showPermissionDialog(true);

                    } else {

                        //denied permission
                        //try again?
                        showPermissionDialog(false);
                    }

                    // The subclass hears of the denial as soon as the dialog is shown, without
                    // waiting for the user's choice in it.
                    onPermissionDenied(pendingRequestCode);
                }
                // Returning skips the super call for this code; other codes fall through to it.
                return;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // Set before super.onResume runs and cleared in onPause, so the flag is true only while
        // the activity is in the foreground.
        resumed = true;
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
