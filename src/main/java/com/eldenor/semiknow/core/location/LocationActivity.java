/*
 * Shows the device's location on screen once permission is settled. onCreate sets the layout,
 * wires the top bar and its insets, and finds the text view before calling requestLocation.
 * requestLocation asks for permission group 7 through PermissionX and, unless location permission
 * is still missing, creates a LocationHelper. That helper's callback formats coordinates,
 * accuracy, address and nearby WiFi into locationText. onDestroy stops the helper if one was
 * created.
 */
package com.eldenor.semiknow.core.location;

import android.os.Bundle;

import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.LocationHelper;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.PermissionUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.TopBar;

import app.dialog.PermissionDialog;

import com.permissionx.guolindev.PermissionX;

import java.util.Collections;

public class LocationActivity extends BaseActivity {
    public AppCompatTextView locationText;
    public LocationHelper locationHelper;

    /**
     * Makes this activity the listener for the top bar's left arrow, then applies window insets to
     * the edgeToEdge_location root with the top bar as the inset target.
     */
    public void edgeToEdge() {
        final TopBar topBar = findViewById(R.id.topBar_location);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_location, topBar, false);
    }

    private void initTextView() {
        locationText = findViewById(R.id.text_location);
    }

    public final void requestLocation() {
        // The reason callback runs before the system prompt: the custom PermissionDialog appears
        // only while location permission is missing.
        PermissionX.init(this).permissions(PermissionUtils.getPermissionsGroup(7))
                .explainReasonBeforeRequest().onExplainRequestReason((emitter, permissions, beforeRequest) -> {
                    if (!PermissionUtils.hasLocationPermission(this)) {
                        PermissionDialog permissionDialog = new PermissionDialog(this,
                                permissions, 7);
                        emitter.showRequestReasonDialog(permissionDialog);
                    } else {
                        // An empty dialog list ends this step, so the request result still arrives.
                        emitter.showRequestReasonDialog(Collections.emptyList(), "", "");
                    }
                }).request((allHadPermission, permissions, deniedPermissions) -> {
                    LogUtils.d("CXC_Location", "onNext: " + allHadPermission);
                    // A partial grant still goes ahead. The request is dropped with a toast only
                    // when not every permission was granted and location permission itself is
                    // absent.
                    if (!allHadPermission) {
                        if (!PermissionUtils.hasLocationPermission(this)) {
                            ToastUtils.shortMessage(this, "权限已禁止，可在设置中开启位置权限", false);
                            return;
                        }
                    }
                    //获取显示在 UI 上的 snapshot
                    locationHelper = new LocationHelper(this, (lat, lon, acc, address, wifiInfo) -> {
                        final String data = "📍 纬度: " + lat + ", 经度:" + lon +
                                "\n\n🎯 精度: " + acc + " 米" +
                                "\n\n🏠 地址: " + address +
                                "\n\n📡 附近 WiFi: " + wifiInfo;

                        // The text is set through runOnUiThread so the view is touched on the main
                        // thread, whatever thread delivers the callback.
                        runOnUiThread(() -> locationText.setText(data));
                    });
                    locationHelper.startLocation();
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        edgeToEdge();
        initTextView();
        requestLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // locationHelper stays null when permission was refused or the request has not completed,
        // hence the check.
        if (locationHelper != null) {
            locationHelper.stopLocation();
        }
    }

}
