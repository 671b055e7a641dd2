/*
 * Turns beacon range changes into user notifications. The constructor makes the ScanDevice,
 * registers a local receiver for the in-range and out-of-range broadcasts, and publishes itself as
 * the shared manager. startScanning and stopScanning only pass the call on to the ScanDevice. Each
 * broadcast reads its message from the "Login" preferences and posts it on a high-importance
 * channel that opens MainActivity when tapped. unsubscribe undoes the registration and the
 * sharing.
 */
package com.belbetix.fusefm.estimote;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbetix.fusefm.MainActivity;
import com.belbetix.fusefm.R;
import com.belbetix.fusefm.blescanner.AlarmReceiver;
import com.belbetix.fusefm.blescanner.ScanDevice;
import com.belbetix.fusefm.blescanner.ShareNotificationManager;
import com.estimote.proximity_sdk.api.EstimoteCloudCredentials;

import java.util.Collections;

/**
 * Scans for the shop's iBeacons with a ScanDevice and posts the stored arrive message
 * ("arrive_msg_body") when one comes in range and the leave message ("leave_msg_body") when it
 * goes out. It is the manager shared through ShareNotificationManager.
 */
public class NotificationsManager {

    private static final String CHANNEL_ID = "beacon_channel";
    /**
     * Each kind has one fixed id, so a new arrival replaces the last arrival notice and a new
     * departure replaces the last departure notice, while one of each can show at once.
     */
    private static final int ARRIVE_NOTIFICATION_ID = 1, LEAVE_NOTIFICATION_ID = 2;

    public ScanDevice scanDevice;
    private Context context;
    private EstimoteCloudCredentials cloudCredentials;

    private BroadcastReceiver beaconReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action counts as leaving. The filter admits only two actions, so that case
            // is out of range.
            if ("ACTION_BEACON_In_Range".equals(intent.getAction())) {
                showNotification(ARRIVE_NOTIFICATION_ID, "arrive_msg_body");
            } else {
                showNotification(LEAVE_NOTIFICATION_ID, "leave_msg_body");
            }
        }
    };

    public NotificationsManager(Context context) {
        this.context = context;
        // The ScanDevice starts scanning at once when Bluetooth is on.
        scanDevice = new ScanDevice(context);
        // Both action strings must match the ones the sender broadcasts. Local broadcasts stay
        // inside the app's process.
        IntentFilter filter = new IntentFilter("ACTION_BEACON_In_Range");
        filter.addAction("ACTION_BEACON_Out_Range");
        LocalBroadcastManager.getInstance(context).registerReceiver(beaconReceiver, filter);
        // The newest manager built replaces any earlier one in the shared slot.
        ShareNotificationManager.INSTANCE.setNotificationManager(this);
    }

    public void startBackgroundMonitoring(EstimoteCloudCredentials credentials) {
        // The credentials are only stored, and scanning itself goes through the ScanDevice.
        cloudCredentials = credentials;
        startScanning();
    }

    /**
     * Asks the system to wake the app through AlarmReceiver when an iBeacon (Apple, id 76) advert
     * is seen, even after the app's process has gone.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void proximityTrigger() {
        // Request code 1 with FLAG_UPDATE_CURRENT gives back the same PendingIntent on repeated
        // calls, updating its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // With manufacturer id 76 and an empty data array, the filter matches any advert carrying
        // that id, whatever its payload.
        ScanFilter filter = new ScanFilter.Builder().setManufacturerData(76, new byte[]{}).build();
        BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()
                .startScan(Collections.singletonList(filter), new ScanSettings.Builder().build(), pendingIntent);
    }

    public void startScanning() {
        scanDevice.scanLEDevice();
    }

    public void stopScanning() {
        scanDevice.stopScanning();
    }

    /**
     * Stops the notifications; a later BeaconServices then makes a new manager.
     */
    public void unsubscribe() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(beaconReceiver);
        // The shared slot is cleared only while it still points here, so unsubscribing an older
        // manager does not drop a newer one.
        if (ShareNotificationManager.INSTANCE.getNotificationManager() == this)
            ShareNotificationManager.INSTANCE.setNotificationManager(null);
    }

    private void showNotification(int id, String messageKey) {
        // A missing key gives an empty body, and the notification then shows only the app name as
        // its title.
        String message = context.getSharedPreferences("Login", Context.MODE_PRIVATE).getString(messageKey, "");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not replace the user's settings for it,
            // so this runs on every notification.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.channel_name), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets a non-activity context start the screen. CLEAR_TOP brings an existing
        // MainActivity forward instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Both notification kinds share one PendingIntent, since both use request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);
        // Reusing the id replaces the earlier notification of the same kind.
        notificationManager.notify(id, builder.build());
    }
}
