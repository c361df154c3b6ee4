/*
 * startLocation registers one listener with every enabled provider, delivering on the main looper,
 * and sends the most accurate last-known fix through report. Each fix then goes to a new worker
 * thread that looks up the geocoder address and the WiFi scan list, and the result is posted back
 * to the main thread. The stopped flag, set by stopLocation, suppresses results that were still in
 * flight. The listener receives "未知" or "无" in place of a missing address or WiFi list.
 */
package com.eldenor.semiknow.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Locale;

/**
 * Reports the device position with its accuracy, the address the geocoder gives for it and the
 * nearby WiFi networks. Updates come from every enabled provider (GPS, network, passive) until
 * stopLocation; the last known fix, if any, is reported on start as well.
 */
public class LocationHelper {

    public interface OnLocationListener {
        void onLocation(double latitude, double longitude, float accuracy, String address, String wifiInfo);
    }

    private static final String TAG = "CXC_LocationHelper";

    /**
     * The application context keeps the helper from holding an activity.
     */
    private final Context context;
    private final OnLocationListener listener;
    private final LocationManager locationManager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean stopped;
    /**
     * One listener instance for all providers, so a single removeUpdates call cancels every
     * registration.
     */
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {
        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
        }
    };

    public LocationHelper(Context context, OnLocationListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The caller asks for the location permission first; without it nothing is reported.
     */
    @SuppressLint("MissingPermission")
    public void startLocation() {
        // Without a location service, nothing is registered or reported.
        if (locationManager == null) return;
        // Cleared so that a helper started again after stopLocation reports once more.
        stopped = false;
        try {
            Location best = null;
            // Only enabled providers are listed. For each one, the last fix is compared and
            // updates are requested.
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                // Accuracy is a radius in meters, so smaller is better: a 15 m fix replaces a 300
                // m one.
                if (last != null && (best == null || last.getAccuracy() < best.getAccuracy())) best = last;
                // Updates are requested at most every 2000 ms and after at least 1 m of movement,
                // on the main looper.
                locationManager.requestLocationUpdates(provider, 2000L, 1f, updates, Looper.getMainLooper());
            }
            // The start-up fix is reported only after all providers have been registered.
            if (best != null) report(best);
        } catch (SecurityException e) {
            LogUtils.e(TAG, "SecurityException: " + e.getMessage());
        }
    }

    public void stopLocation() {
        stopped = true;
        if (locationManager != null) locationManager.removeUpdates(updates);
    }

    /**
     * The geocoder asks the network and blocks, so the address and WiFi lookup runs on a worker;
     * the listener is called on the main thread, and not once stopLocation has run.
     */
    private void report(Location location) {
        if (listener == null) return;
        // Each fix starts its own thread, so several lookups can run at the same time.
        new Thread(() -> {
            String address = addressOf(location);
            String wifiInfo = nearbyWifi();
            main.post(() -> {
                // stopped is checked at delivery rather than when the thread starts, so a lookup
                // begun before stopLocation is dropped.
                if (!stopped) listener.onLocation(location.getLatitude(), location.getLongitude(),
                        location.getAccuracy(), address, wifiInfo);
            });
        }).start();
    }

    private String addressOf(Location location) {
        try {
            // isPresent is false when the device has no geocoding backend.
            if (!Geocoder.isPresent()) return "未知";
            List<Address> list = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list != null && !list.isEmpty()) {
                Address address = list.get(0);
                StringBuilder builder = new StringBuilder();
                // getMaxAddressLineIndex is -1 for an address without lines. The loop then does
                // not run and the method falls through to "未知".
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    // Address lines are joined without a separator.
                    builder.append(address.getAddressLine(i));
                }
                if (builder.length() > 0) return builder.toString();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Geocoder: " + e.getMessage());
        }
        return "未知";
    }

    @SuppressLint("MissingPermission")
    private String nearbyWifi() {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) return "无";
            // getScanResults returns the latest scan the system already holds; it does not start a
            // new scan.
            List<ScanResult> results = wifiManager.getScanResults();
            if (results == null || results.isEmpty()) return "无";
            StringBuilder builder = new StringBuilder();
            for (ScanResult result : results) {
                // Networks with an empty SSID, such as hidden ones, are skipped.
                if (TextUtils.isEmpty(result.SSID)) continue;
                if (builder.length() > 0) builder.append("、");
                // Builds entries like "NetA(-52dBm)、NetB(-70dBm)".
                builder.append(result.SSID).append('(').append(result.level).append("dBm)");
            }
            return builder.length() > 0 ? builder.toString() : "无";
        } catch (SecurityException e) {
            LogUtils.e(TAG, "SecurityException: " + e.getMessage());
            return "无";
        }
    }
}
