/*
 * Serves as the process-wide Application: onCreate publishes the instance through getInstance,
 * registers a notification channel on Android 8+, reads the saved beacon status and asks a running
 * beacon service to reset scanning. Network calls go through one lazily built Volley queue, tagged
 * so they can be cancelled in bulk. startedProximityService starts proximity background monitoring
 * only when a stored permission flag allows it. The running-service checks scan the
 * ActivityManager's list of running services by class name, and WorkManager takes its default
 * configuration from here.
 */
package com.belbetix.fusefm.Volley;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.Configuration;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.belbetix.fusefm.blescanner.ShareNotificationManager;
import com.belbetix.fusefm.estimote.NotificationsManager;
import com.estimote.proximity_sdk.api.EstimoteCloudCredentials;

import java.net.CookieManager;

public class AppController extends Application implements Configuration.Provider {

    String workFolder = null;
    String vkLogPath = null;

    private NotificationsManager notificationsManager;

    private boolean commandValidationFailedFlag = false;

    public static final String TAG = AppController.class
            .getSimpleName();

    private RequestQueue mRequestQueue;

    /**
     * Set in onCreate and never cleared, so getInstance returns null only before the Application
     * has been created.
     */
    private static AppController mInstance;

    private CookieManager cookieManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // Android 8 and later will not show a notification that names an unregistered channel, so
        // the channel is created before the builder refers to its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel serviceChannel = new NotificationChannel("my_channel_01", "Channel human readable title",NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(serviceChannel);
            Notification notification = new NotificationCompat.Builder(this, "my_channel_01")
                    .setContentTitle("")
                    .setContentText("")
                    .build();

            startForeground(1, notification);

        }

        // Assigned before the preference read below, which goes through mInstance.
        mInstance = this;
        final String LOGIN_PREF_NAME = "Login";
        SharedPreferences loginPref = mInstance.getSharedPreferences(LOGIN_PREF_NAME, Activity.MODE_PRIVATE);
        // A missing key yields the empty string, which fails the case-insensitive "on" test, so
        // the block is skipped.
        String beaconStatus = loginPref.getString("beacon_status", "");

        Log.e(TAG, "beaconStatus : " + beaconStatus);

        if (beaconStatus.equalsIgnoreCase("on")) {

            if(!isBeaconServiceRunning()){

                Intent beaconServices = new Intent(this, BeaconServices.class);
                try {
                    Log.e(TAG, "stopService call ");
                    stopService(beaconServices);


                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

        }
         resetScanning();
    }

    /**
     * Acts only while a BeaconServices instance is running. It then reaches the shared
     * NotificationsManager and asks its scanDevice to reset, logging whichever link in that chain
     * is null.
     */
    private void resetScanning(){
         if(isBeaconServiceRunning()) {
            if (ShareNotificationManager.INSTANCE.getNotificationManager() != null) {
                NotificationsManager manager = ShareNotificationManager.INSTANCE.getNotificationManager();
                if (manager.scanDevice != null)
                    manager.scanDevice.resetScanning();
                else
                    Log.e(TAG, "scanDevice null");
            } else
                Log.e(TAG, "notificationManager null");
            }
            }
    private boolean isServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("com.belbetix.drumcreechurch.Volley.BeaconServices".equalsIgnoreCase(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * Does nothing unless the "beacon" preferences hold BeaconScanPermission as true. Otherwise
     * each call replaces notificationsManager with a new one and starts background monitoring with
     * the given app id and token.
     */
    public void startedProximityService(String appId, String appToken) {
        Log.e(TAG, "startedProximityService");

        final String SHARED_PREF_NAME = "beacon";
        SharedPreferences pref = mInstance.getSharedPreferences(SHARED_PREF_NAME, Activity.MODE_PRIVATE);
        boolean isBleScanOk = pref.getBoolean("BeaconScanPermission",false);

        if (isBleScanOk) {
            EstimoteCloudCredentials estimoteCloudCredentials = new EstimoteCloudCredentials(appId, appToken);

            this.notificationsManager = new NotificationsManager(this);
            this.notificationsManager.startBackgroundMonitoring(estimoteCloudCredentials);

            // Uses ==, so proximityTrigger runs on API 26 only and not on later versions. Its
            // exceptions are printed and swallowed.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                try {
                    this.notificationsManager.proximityTrigger();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public RequestQueue getRequestQueue() {
        // Built once on the application context, so one queue is shared across the process and is
        // not tied to any activity's lifetime.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * TextUtils.isEmpty is true for null as well as "", so both fall back to TAG, the tag the
     * one-argument overload always uses. cancelPendingRequests(TAG) then cancels requests from
     * either path.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * A no-op when no request has ever been queued, because the queue is only created on first
     * use.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Matches by substring, so any service class whose name contains Volley.BeaconServices counts,
     * whatever its package prefix.
     */
    public boolean isBeaconServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().contains("Volley.BeaconServices")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact, case-sensitive match on one service class from the proximity scanning plugin.
     */
    public boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.estimote.scanning_plugin.packet_provider.service.PacketProviderWrapperService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only a holder: null until setCookieManager is called, and nothing here installs it as the
     * default cookie handler.
     */
    public CookieManager getCookieManager() {
        return cookieManager;
    }

    public void setCookieManager(CookieManager cookieManager) {
        this.cookieManager = cookieManager;
    }

    /**
     * WorkManager initialises itself on first use with this configuration.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    // An Application cannot run in the foreground, so this is a no-op
    private void startForeground(int id, Notification notification) {
    }
}
