/*
 * Exercises the beacon service, and the paths that restart it, under Robolectric. Before each
 * test, shared preferences switch beacon handling on and set the arrive and leave texts.
 * startService builds BeaconServices and takes the scan callback it registered with the shadow
 * scanner. advertise then feeds that callback hand-made scan results, so notified can read back
 * the posted texts. The remaining tests call the notification-clear receiver, alarm receiver, job
 * service and worker directly, with setRunning faking whether the service runs, and read started
 * intents and scheduled jobs from the shadows.
 */
package com.belbetix.fusefm.blescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.belbetix.fusefm.AppTestBase;
import com.belbetix.fusefm.Volley.BeaconServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BeaconTest extends AppTestBase {
    /**
     * These 32 hex digits are spliced into the advert as its 16-byte UUID; adverts carrying them
     * post the arrive text, while the other UUID used below posts nothing.
     */
    private static final String SHOP = "B9407F30F5F8466EAFF925556B57FE6D";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by tests that build the service, so destroyService skips the others.
     */
    private ServiceController<BeaconServices> service;

    @Before
    public void beaconOn() {
        // The tests rely on the -70 stored here: adverts at -60 arrive, one at -75 is ignored, and
        // -80 after an arrival posts the leave text. commit() writes synchronously, so the service
        // sees these values as soon as it is created.
        app.getSharedPreferences("Login", 0).edit().putString("beacon_status", "on").putString("beacon_api_key", "-70")
                .putString("only_deliver_once_every", "5").putString("arrive_msg_body", "Welcome")
                .putString("leave_msg_body", "Bye").commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void destroyService() {
        if (service != null) {
            service.get().stopTimerTask();
            service.destroy();
        }
    }

    private ScanCallback startService() {
        // create() runs the service's onCreate, which must have registered a scan callback by now;
        // next() throws NoSuchElementException if none was registered, failing the test at this
        // point.
        service = Robolectric.buildService(BeaconServices.class).create();
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        return shadowOf(manager.getAdapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next();
    }

    /** An iBeacon advert (flags, then Apple's 0x02 0x15 frame) or, with a null uuid, a short other record. */
    private static void advertise(ScanCallback callback, String mac, String uuid, int rssi) {
        // Both strings are whole advertising records; in the beacon one the fixed bytes around the
        // UUID complete the frame, so callers vary only the UUID inside it.
        String hex = uuid == null ? "0201060509FF4C00" : "0201061AFF4C000215" + uuid + "00010002C5";
        callback.onScanResult(1, new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac),
                ScanRecord.parseFromBytes(HexFormat.of().parseHex(hex)), rssi, 0));
        idle();
    }

    private List<String> notified() {
        List<String> texts = new ArrayList<>();
        // Reads what is posted at the time of the call, so a cancelAll in a test empties the list
        // for later checks; notifications without EXTRA_TEXT are left out.
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (text != null) texts.add(text.toString());
        }
        return texts;
    }

    @Test
    public void postsArriveThenLeaveFromScanResults() {
        ScanCallback callback = startService();
        advertise(callback, "AA:BB:CC:DD:EE:01", SHOP, -60);
        assertEquals(Collections.singletonList("Welcome"), notified());
        advertise(callback, "AA:BB:CC:DD:EE:01", SHOP, -80);
        assertEquals(List.of("Welcome", "Bye"), notified());
    }

    @Test
    public void ignoresWeakForeignAndOtherRecordsAndHoldsBackASecondArrival() {
        ScanCallback callback = startService();
        advertise(callback, "AA:BB:CC:DD:EE:01", SHOP, -75);
        advertise(callback, "AA:BB:CC:DD:EE:02", "00112233445566778899AABBCCDDEEFF", -60);
        advertise(callback, "AA:BB:CC:DD:EE:03", null, -60);
        // Built by hand because advertise always parses a record: this result has no scan record
        // at all and must post nothing.
        callback.onScanResult(1, new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:07"), null, -60, 0));
        idle();
        assertEquals(List.of(), notified());
        advertise(callback, "AA:BB:CC:DD:EE:04", SHOP, -60);
        assertEquals(List.of("Welcome"), notified());
        app.getSystemService(NotificationManager.class).cancelAll();
        // A new address inside the 5-minute window posts nothing, so the hold-back is not tied to
        // the device seen earlier.
        advertise(callback, "AA:BB:CC:DD:EE:05", SHOP, -60);
        assertEquals(List.of(), notified());
        // Once "only_deliver_once_every" minutes have passed, the next beacon arrives.
        app.getSharedPreferences("Login", 0).edit()
                .putString("beacon_date", String.valueOf(System.currentTimeMillis() - 5 * 60000)).commit();
        advertise(callback, "AA:BB:CC:DD:EE:06", SHOP, -60);
        assertEquals(List.of("Welcome"), notified());
    }

    @Test
    public void aSecondScanStartReplacesTheFirstAndStopEndsIt() {
        ScanCallback first = startService();
        ShareNotificationManager.INSTANCE.getNotificationManager().startScanning();
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothLeScanner scanner = manager.getAdapter().getBluetoothLeScanner();
        Set<ScanCallback> running = shadowOf(scanner).getScanCallbacks();
        assertEquals(1, running.size());
        // The single running callback is a new one, so starting again stopped the first scan
        // rather than adding a second.
        assertFalse(running.contains(first));
        ShareNotificationManager.INSTANCE.getNotificationManager().stopScanning();
        assertEquals(0, shadowOf(scanner).getScanCallbacks().size());
    }

    @Test
    public void serviceStartsAndTicksOnADeviceWithoutBluetooth() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        service = Robolectric.buildService(BeaconServices.class).create();
        assertEquals("Checking For Beacons ...", shadowOf(service.get()).getLastForegroundNotification()
                .extras.getString(Notification.EXTRA_TITLE));
        // No assertion follows: the test passes as long as this call does not throw while
        // Bluetooth is unsupported.
        service.get().startBeaconProcess();
    }

    private void setRunning(boolean running) {
        // Fakes the list that ActivityManager reports as running, either holding BeaconServices or
        // empty; the tests below expect the service to be started only when that list is empty.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, BeaconServices.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(
                running ? Collections.singletonList(info) : Collections.<ActivityManager.RunningServiceInfo>emptyList());
    }

    private String nextStartedService() {
        // getNextStartedService removes the intent it returns, so each call sees only the starts
        // made since the last call, and null means there were none.
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void clearedNotificationIsPostedAgainWhileRunningElseJobAndServiceStart() {
        setRunning(true);
        // While the service is reported running, the cleared notification is posted again and no
        // service start is queued.
        new NotificationClearReceiver().onReceive(app, new Intent("notification_clear"));
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(567934));
        assertNull(nextStartedService());
        setRunning(false);
        new NotificationClearReceiver().onReceive(app, new Intent("notification_clear"));
        assertEquals(MyJobService.class.getName(),
                app.getSystemService(JobScheduler.class).getPendingJob(1011).getService().getClassName());
        assertEquals(BeaconServices.class.getName(), nextStartedService());
    }

    @Test
    public void alarmJobAndWorkerStartTheServiceOnlyWhenBeaconIsOnAndItIsNotRunning() {
        // setRunning has not been called yet, so the shadow reports no running services, and
        // beacon_status is still on from beaconOn; each of the three entry points must therefore
        // start the service.
        new AlarmReceiver().onReceive(app, new Intent());
        assertEquals(BeaconServices.class.getName(), nextStartedService());
        Robolectric.setupService(MyJobService.class).onStartJob(null);
        assertEquals(BeaconServices.class.getName(), nextStartedService());
        new MyWorker(app, new WorkerParameters(UUID.randomUUID(), Data.EMPTY, List.of(), null, 0, null, null, null, null, null)).doWork();
        assertEquals(BeaconServices.class.getName(), nextStartedService());
        setRunning(true);
        new AlarmReceiver().onReceive(app, new Intent());
        assertNull(nextStartedService());
        setRunning(false);
        app.getSharedPreferences("Login", 0).edit().putString("beacon_status", "off").commit();
        new AlarmReceiver().onReceive(app, new Intent());
        assertNull(nextStartedService());
    }
}
