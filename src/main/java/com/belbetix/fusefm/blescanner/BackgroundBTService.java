/*
 * Watches the system's Bluetooth on/off broadcasts while the service exists and passes them on to
 * the beacon scan. The receiver is registered in onCreate and unregistered in onDestroy, so it
 * lives exactly as long as the service. Binding returns a LocalBinder whose getService hands the
 * caller this instance. Both shared singletons are read again at each broadcast, so changes made
 * elsewhere are seen.
 */
package com.belbetix.fusefm.blescanner;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.belbetix.fusefm.Volley.BeaconServices;

/**
 * Bound by MainActivity. While it runs it follows Bluetooth being switched on and off, and starts
 * or stops the scan of the running BeaconServices.
 */
public class BackgroundBTService extends Service {
    /**
     * Gives the bound client direct access to the service object, which works only within the same
     * process.
     */
    public class LocalBinder extends Binder {
        public BackgroundBTService getService() {
            return BackgroundBTService.this;
        }
    }

    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ERROR is the default when the extra is absent. It matches neither branch, and
            // neither do the turning-on and turning-off states, so nothing happens for them.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            BeaconServices beaconServices = ShareIBeaconInfo.INSTANCE.getBeaconServices();
            // Without a running BeaconServices there is no start and no stop, even when Bluetooth
            // turns off.
            if (beaconServices != null) {
                if (state == BluetoothAdapter.STATE_ON) {
                    beaconServices.startScanning();
                } else if (state == BluetoothAdapter.STATE_OFF && ShareNotificationManager.INSTANCE.getNotificationManager() != null) {
                    // The scan that BeaconServices.startScanning drives is the shared manager's.
                    ShareNotificationManager.INSTANCE.getNotificationManager().stopScanning();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(bluetoothReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, and every binder returns the same service.
        return new LocalBinder();
    }
}
