/*
 * Gatekeeper screen that asks for write access to external storage before the main screen opens.
 * onCreate checks the permission at once; if it is already granted, MainActivity starts right
 * away, otherwise the system dialog is shown and onRequestPermissionsResult decides. A grant opens
 * MainActivity, while a denial or an empty result just closes this screen without reaching
 * MainActivity. Every path ends with this activity calling finish, so it does not stay in the back
 * stack.
 */
package com.mivonia.music.player.ui.activity.transparent;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.mivonia.music.player.ui.activity.visible.MainActivity;

public class ActivityPermission extends FragmentActivity {

    /**
     * Tag checked in onRequestPermissionsResult; because it is final with a constant initializer,
     * it is a compile-time constant and can be used as a case label.
     */
    private final int permissionRequestCode = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestStoragePermission();
    }

    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            }
        } else {
            openMainActivity();
        }
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing here removes this screen, so Back from MainActivity does not return to it.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openMainActivity();
                } else {
                    finish();
                }
            }
        }
    }
}
