/*
 * Three parallel id arrays describe the four permission rows, and the index into them is the
 * permission type. onResume checks each permission and writes the row's state text, and onClick
 * scans the arrays to find which row or rule link was tapped, sending the index to
 * PermissionInfoActivity or opening the app's details page in the system settings.
 */
package com.eldenor.semiknow.core.mine.setting.permission;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.view.TopBar;

import app.ui.ClickEventTracker;

/**
 * System permissions: location, camera, microphone and album, each with its state. A row opens the
 * app's page of the system settings, where permissions are switched; its rule link opens
 * PermissionInfoActivity with the same type (0 location, 1 camera, 2 microphone, 3 album).
 */
public class PermissionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The three arrays must keep the same order, matching the permissions list in onResume; index
     * i names one permission in every array.
     */
    public final int[] itemIds = {R.id.locationItem_permission, R.id.cameraItem_permission, R.id.audioItem_permission, R.id.photoItem_permission};
    public final int[] stateIds = {R.id.locationState_permission, R.id.cameraState_permission, R.id.audioState_permission, R.id.photoState_permission};
    public final int[] ruleIds = {R.id.locationRule_permission, R.id.cameraRule_permission, R.id.audioRule_permission, R.id.photoRule_permission};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        edgeToEdge();
        for (int i = 0; i < itemIds.length; i++) {
            findViewById(itemIds[i]).setOnClickListener(new ClickEventTracker(this));
            findViewById(ruleIds[i]).setOnClickListener(new ClickEventTracker(this));
        }
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_permission);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_permission, topBar, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every return, since the user may have changed them in the system settings.
        String photo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, photo};
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = ContextCompat.checkSelfPermission(this, permissions[i]) == PackageManager.PERMISSION_GRANTED;
            AppCompatTextView state = findViewById(stateIds[i]);
            state.setText(granted ? "已开启" : "去设置");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        for (int i = 0; i < itemIds.length; i++) {
            // For the camera rule link i is 1, so PermissionInfoActivity gets type 1; a view
            // matching no row or rule leaves the loop and nothing happens.
            if (id == ruleIds[i]) {
                Intent intent = new Intent(this, PermissionInfoActivity.class);
                intent.putExtra("type", i);
                startActivity(intent);
                return;
            } else if (id == itemIds[i]) {
                // Every row opens the same app details page, since permissions are switched there;
                // the catch only logs when no activity handles the intent.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    LogUtils.e("CXC_Permission", "Exception: " + e.getMessage());
                }
                return;
            }
        }
    }
}
