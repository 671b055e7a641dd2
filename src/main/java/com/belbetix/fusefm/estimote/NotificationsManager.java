package com.belbetix.fusefm.estimote;

import android.content.Context;

import com.belbetix.fusefm.blescanner.ScanDevice;
import com.estimote.proximity_sdk.api.EstimoteCloudCredentials;

// PLACEHOLDER (beacon work replaces it)
public class NotificationsManager {
    public ScanDevice scanDevice;

    public NotificationsManager(Context context) {
    }

    public void startBackgroundMonitoring(EstimoteCloudCredentials credentials) {
    }

    public void proximityTrigger() {
    }

    public void startScanning() {
    }

    public void stopScanning() {
    }

    public void unsubscribe() {
    }
}
