package com.belbetix.fusefm.blescanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.belbetix.fusefm.Volley.AppController;
import com.belbetix.fusefm.Volley.BeaconServices;

/**
 * Fired by the alarm that BeaconServices sets: starts BeaconServices again when the stored
 * "beacon_status" is "on" and it is not running. MyJobService and MyWorker do the same.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        startBeaconServices(context);
    }

    public static void startBeaconServices(Context context) {
        // The match ignores case, so "ON" counts; a missing key gives "", which does not. The
        // running check keeps a second copy from starting.
        if (Utils.getStringFromPref(context, "beacon_status", "").equalsIgnoreCase("on")
                && !((AppController) context.getApplicationContext()).isBeaconServiceRunning()) {
            Intent intent = new Intent(context, BeaconServices.class);
            intent.setAction(BeaconServices.ACTION_START_FOREGROUND_SERVICE);
            // A service started this way must call startForeground soon after. On older Android
            // this falls back to startService.
            ContextCompat.startForegroundService(context, intent);
        }
    }
}
