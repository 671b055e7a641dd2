/*
 * Checks that MainActivity starts beacon scanning when the stored status is on, and tears it down
 * when the status is off. The test first seeds the "Login" preferences, enables the shadow
 * Bluetooth adapter, grants coarse location and routes binds of BackgroundBTService to a real
 * binder, and only then creates the activity. It then finds the started BeaconServices intent,
 * runs that service by hand, and checks its foreground notification and the alarm it scheduled.
 * The second half sets the status to off, reports the service as running and creates a fresh
 * activity. It expects the service to stop itself and the alarm to be gone.
 */
package com.belbetix.fusefm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;

import androidx.work.WorkManager;

import com.belbetix.fusefm.Volley.BeaconServices;
import com.belbetix.fusefm.blescanner.AlarmReceiver;
import com.belbetix.fusefm.blescanner.BackgroundBTService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

public class MainActivityBeaconTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<BeaconServices> service;

    @After
    public void destroyService() {
        if (service != null) {
            // The timer task is stopped before destroy so nothing the service scheduled keeps
            // running into later tests.
            service.get().stopTimerTask();
            service.destroy();
        }
    }

    @Test
    public void startsTheBeaconServiceWhenBeaconIsOnAndStopsItWhenOff() throws Exception {
        app.getSharedPreferences("Login", 0).edit().putString("beacon_status", "on").putString("beacon_api_key", "-70").commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Robolectric does not bind services by itself. Mapping the component to the binder of a
        // set-up BackgroundBTService lets the activity's bind connect, which is what fills
        // activity.backgroundBTService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundBTService.class),
                Robolectric.setupService(BackgroundBTService.class).onBind(null));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(app.getSharedPreferences("beacon", 0).getBoolean("BeaconScanPermission", false));
        assertNotNull(activity.backgroundBTService);
        // The start must enqueue exactly one unique work item under the name "MyWorker".
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("MyWorker").get().size());
        Intent started;
        // Other services may be started before it, so intents are skipped until the BeaconServices
        // one. If the queue runs out first, getNextStartedService returns null and the loop
        // throws.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(BeaconServices.class.getName()));
        // Robolectric only records started services. Building one from the captured intent and
        // calling startCommand (flags 0, start id 1) runs onStartCommand, which posts the
        // notification checked next.
        service = Robolectric.buildService(BeaconServices.class, started).create().startCommand(0, 1);
        assertEquals("Checking For Beacons ...", shadowOf(service.get()).getLastForegroundNotification()
                .extras.getString(Notification.EXTRA_TITLE));
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // The next scheduled alarm's PendingIntent must target AlarmReceiver.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());

        app.getSharedPreferences("Login", 0).edit().putString("beacon_status", "off").commit();
        // ActivityManager is made to list BeaconServices as running before the new activity is
        // created, so the activity has a running service to stop.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, BeaconServices.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
        // Only create is run; that is enough for the stop and the alarm cancel asserted below.
        Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
}
