/*
 * Keeps a beacon-scanning service alive after its status notification is swiped away. Dismissing
 * the notification that generateForegroundNotification builds fires a "notification_clear"
 * broadcast back to this receiver, but only when Build.MANUFACTURER matches one specific
 * manufacturer string. onReceive then asks isServiceRunning whether BeaconServices appears among
 * running services. If it does not, onReceive schedules the MyJobService job and starts the
 * service. If it does, onReceive posts the ongoing notification again.
 */
package com.belbetix.fusefm.blescanner;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.belbetix.fusefm.MainActivity;
import com.belbetix.fusefm.R;
import com.belbetix.fusefm.Volley.BeaconServices;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotificationClearReceiver extends BroadcastReceiver {

    String TAG = NotificationClearReceiver.this.getClass().getSimpleName();
    /**
     * The ID stays the same on every call, so a new schedule replaces the job already pending
     * under 1011 instead of adding a second one.
     */
    private int                   JOB_ID                = 1011;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the action that the delete intent sets further down starts any work here; the match
        // ignores case.
        if (intent.getAction().equalsIgnoreCase("notification_clear")){
            if (!isServiceRunning(context)) {
                try {
                    // The job is scheduled before the service is started, so if starting the
                    // service throws, the job is still pending and the failure is only logged.
                    scheduleJob(context);
                    startForegroundService(context);
                } catch (Exception ex) {
                    Log.e(TAG, " ex : " + ex.toString());
                }
            }
            else {
                Log.e(TAG, "isServiceRuning");
                // The service is still running, so only the dismissed notification needs to come
                // back.
                generateForegroundNotification(context);
            }
        }
    }

    /**
     * Uses plain startService and tells BeaconServices which path to take through the action
     * string on the intent.
     */
    public  void startForegroundService(Context mContext)
    {
        Intent intent = new Intent(mContext, BeaconServices.class);
        intent.setAction("ACTION_START_FOREGROUND_SERVICE");
        mContext.startService(intent);
    }

    @TargetApi(21)
    private void scheduleJob(Context mContext)
    {
        ComponentName serviceName = new ComponentName(mContext, MyJobService.class);
        JobInfo.Builder builder = null;

        // From N up, the job is one-shot with at least 10 s of delay. Below N, it is periodic with
        // a 10 s interval.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder = new JobInfo.Builder(JOB_ID, serviceName).setMinimumLatency(10000);
        } else {
            builder = new JobInfo.Builder(JOB_ID, serviceName).setPeriodic(10000);
        }
        JobScheduler scheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(builder.build());
    }


    /**
     * Matches BeaconServices by class name against every running service, ignoring case. Any
     * exception leaves the result false, and onReceive then treats the service as stopped.
     */
    private boolean isServiceRunning(Context mContext) {
        boolean serviceRunning = false;
        try {
            ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
                if (BeaconServices.class.getName().equalsIgnoreCase(runningServiceInfo.service.getClassName())) {
                    serviceRunning = true;
                }
            }
        } catch (Exception ex) {

        }
        return serviceRunning;
    }

    public void generateForegroundNotification(Context context){
        Notification.Builder builder;
        Notification notification;
        String channelName = context.getString(R.string.channel_name);
        // A fixed ID makes each call replace the same notification rather than stack a new one.
        final int NOTIFICATION_ID = 567934;
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setChannelId("ForegroundChannel");
        } else {
            builder = new Notification.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setContentTitle(context.getString(R.string.app_name));
        }
        builder.setWhen(System.currentTimeMillis());
        // Overrides the round icon chosen in either branch above.
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setContentIntent(intent);
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null) {
            if (manufacturer.equalsIgnoreCase("xiaomi")) {
                Intent clearEvent = new Intent(context, NotificationClearReceiver.class);
                clearEvent.setAction("notification_clear");
                PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0, clearEvent, 0);
                // Dismissing the notification now broadcasts "notification_clear" back to this
                // receiver, which closes the loop with onReceive.
                builder.setDeleteIntent(deleteIntent);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("ForegroundChannel");
        }
        // The channel must exist before notify on O and later. Creating it again under the same ID
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "ForegroundChannel";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notification = builder.build();
        // This assignment replaces every flag the builder set, including the ongoing flag, with
        // FLAG_NO_CLEAR alone.
        notification.flags = Notification.FLAG_NO_CLEAR;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Formats the current time in the default time zone, for example "05-03-2024 14:07:09".
     */
    public String getDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        return sdf.format(new Date());
    }
}
