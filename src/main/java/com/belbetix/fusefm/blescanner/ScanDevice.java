/*
 * Scans for BLE advertisements, picks out iBeacon frames, and reports one specific beacon UUID
 * through local broadcasts. Results arrive through the legacy LeScanCallback below Lollipop or a
 * ScanCallback above it, and both paths go into parseDevices. parseDevices queues unseen devices
 * in mArrayScanModel, and parseBLEDevices drains that queue one entry at a time through
 * decodeIbeacon. A beacon that passes the RSSI threshold and the delivery interval, both read from
 * "Login" shared preferences, triggers ACTION_BEACON_In_Range and is stored in beaconMap. Later
 * weak readings of that beacon can trigger ACTION_BEACON_Out_Range. Below O, Rx timers stop the
 * scan every 10 minutes and restart it 5 seconds later.
 */
package com.belbetix.fusefm.blescanner;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbetix.fusefm.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.schedulers.TimeInterval;

public class ScanDevice {

    /**
     * isScanning turns true only when a result arrives and false in stopScanning. isScanFailed
     * marks the last callback as a failure.
     */
    public boolean isScanning = false, isScanFailed = false;
    /**
     * countFailed counts scan failures since the last result, which sets it back to 0.
     * countForCheckScan is only set to 0 in this class.
     */
    public int   countFailed     =  0, countForCheckScan = 0;

    private BluetoothLeScanner   mLEScanner;
    /**
     * Indexed by a 4-bit value, so each nibble maps to one uppercase hex digit.
     */
    protected static char[] hexArray = "0123456789ABCDEF".toCharArray();
    private ScanCallback        scanCallback;
    private BluetoothAdapter    mBluetoothAdapter;
    /**
     * Filters passed to startScan. The list stays empty outside O, O_MR1 and P and later, and an
     * empty list applies no filtering.
     */
    private List<ScanFilter>    filters               = new ArrayList<>();
    private String TAG                                = getClass().getSimpleName();
    private Context context;
    private ScanSettings                scanSettings;
    /**
     * Devices already queued or handled. Membership decides whether a result is queued for
     * decoding or only updates beaconMap.
     */
    public ArrayList<BluetoothDevice> mDeviceArrayList = null;
    /**
     * FIFO queue of results waiting for decodeIbeacon; parseBLEDevices always works on index 0.
     */
    private      ArrayList<ScanDataModel> mArrayScanModel = null;

    /**
     * True while parseBLEDevices is draining the queue, so that parseDevices does not start a
     * second drain.
     */
    private boolean isDecodeRunning = false;
    LocalBroadcastManager localBroadcastManager;
    /**
     * Beacons that passed the in-range checks, keyed by MAC address in insertion order.
     */
    public LinkedHashMap<String, BeaconModel> beaconMap = new LinkedHashMap<String, BeaconModel>();
    SharedPreferences preferences;

    /**
     * Starting at 0 lets the first power cycle through, because the current time minus 0 is far
     * above 60 000 ms.
     */
    long mLastBluetoothPowerCycleTime = 0;
    Subscription subscription10MinTimer,subscription5SecTimer;


    @SuppressLint("NewApi")
    public ScanDevice(Context mContext) {
        // The adapter may be null on hardware without Bluetooth. scanLEDevice checks for that
        // before using it.
        BluetoothManager bluetoothService = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothService.getAdapter();
        this.context = mContext;
        mDeviceArrayList = new ArrayList<>();
        mArrayScanModel = new ArrayList<>();
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // Assigned before scanLEDevice because result handling reads the threshold and date keys
        // from these preferences.
        preferences =  context.getSharedPreferences("Login", Context.MODE_PRIVATE);
        scanLEDevice();

    }

    @SuppressLint("NewApi")
    public void scanLEDevice() {
        Log.e(TAG, " scanLEDevice ");

        try {
        // isScanning is set only when a result arrives, so calling again before the first result
        // restarts the scan.
        if(!isScanning) {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()
                    && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                // Below O, every start also arms the 10-minute stop timer, which gives the
                // stop/restart cycle. From O up, no timer is set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Log.e(TAG, "foreground service");
                } else {
                    setTenMinTimeUsingRx();
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    mBluetoothAdapter.startLeScan(mLeScanCallback);

                } else {
                    // On O and O_MR1 only, adds a filter for manufacturer ID 76 with an empty data
                    // array.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                        ScanFilter.Builder builder = new ScanFilter.Builder();
                        builder.setManufacturerData(76, new byte[]{});
                        ScanFilter filter = builder.build();
                        filters.add(filter);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // From P up, the list is replaced by one filter with no criteria, which
                        // matches every device.
                        filters = Collections.singletonList(new ScanFilter.Builder().build());
                    }

                    ScanSettings.Builder builder = new ScanSettings.Builder();
                    // Low-latency mode scans continuously at the highest duty cycle.
                    builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                    scanSettings = builder.build();
                    mLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
                    // A new callback object is made on each start, so the earlier scan is stopped
                    // first and stopScan always holds the running one.
                    if (mLEScanner != null && scanCallback != null)
                        mLEScanner.stopScan(scanCallback);
                    registerCallBack();
                    if (mLEScanner != null) {
                        if (mBluetoothAdapter != null) {

                            if(mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON)
                                 mLEScanner.startScan(filters, scanSettings, scanCallback);
                        }
                    }
                }
            }
            else{
                // The adapter is null, disabled or not in STATE_ON, so nothing starts.
                Log.e(TAG, "Bluetooth is not turned off");
            }
        }else {Log.e(TAG," isScanning true "); }
        } catch (Exception ex) {
            Log.e(TAG, "scanLEDevice exe:" + ex.getLocalizedMessage());
        }
    }


    public void stopScanning() {
        // Cleared first so that a later scanLEDevice call can start a new scan even if stopping
        // throws.
        isScanning = false;
        int versionCode = Build.VERSION.SDK_INT;
        try {
                if (versionCode < Build.VERSION_CODES.LOLLIPOP) {
                    if (mBluetoothAdapter != null) {
                        if (mBluetoothAdapter.isEnabled()){
                            if(mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON)
                            mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        }
                    }
                } else {
                    if (mLEScanner != null) {
                        if (mBluetoothAdapter != null) {
                            if (mBluetoothAdapter.isEnabled()) {
                                if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON)
                                    mLEScanner.stopScan(scanCallback);
                            }
                        }
                    }
                }
        } catch (Exception ex) {
        }
        // Cancels both timers as well. When the 10-minute tick calls this, it cancels its own
        // timer before the 5-second timer is armed.
        stopHandlers();

    }
    public void stopHandlers(){

        unsubscribe10MinTimer();
        unsubscribe5SecTimer();
    }

    /**
     * Empties the seen list, the decode queue and beaconMap, so every device is decoded again as
     * new on its next result.
     */
    public void clearHashMapAndList(){
        if (beaconMap != null) {
            beaconMap.clear();
        }

        if (mDeviceArrayList != null) {
            mDeviceArrayList.clear();
        }

        if (mArrayScanModel != null) {
            mArrayScanModel.clear();
        }
    }

    /**
     * Builds a fresh ScanCallback on Lollipop and later; below Lollipop scanCallback stays as it
     * was.
     */
    private void registerCallBack() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            scanCallback = new ScanCallback() {
                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void onScanResult(int callbackType, ScanResult result) {
                    // Any result counts as a working scan, so the failure state is reset.
                    isScanning = true;
                    isScanFailed = false;
                    countFailed = 0;
                    countForCheckScan = 0;
                    // getScanRecord() may be null; decodeIbeacon then finds no iBeacon in it.
                    parseDevices(result.getDevice(),result.getRssi(),result.getScanRecord() == null ? null : result.getScanRecord().getBytes() );
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    Log.e(TAG, "-----onScanFailed----" + errorCode);
                    countFailed++;
                    isScanFailed = true;
                    countForCheckScan = 0;
                    // The scan is stopped and all state cleared before any power cycle, so the
                    // restart begins from empty lists.
                    stopScanning();
                    clearHashMapAndList();
                    // For a failed registration, Bluetooth is power-cycled and the scan restarted.
                    if (errorCode == SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                        powerCycleBluetooth();
                    }
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                }};

    }

    /**
     * Runs at most once per 60 s. For example, a failure at t=0 turns Bluetooth off, turns it back
     * on at 4 s and rescans at 6 s. A second failure at t=30 s does nothing, because 30 000 < 60
     * 000. Each new Handler uses the calling thread's Looper.
     */
    private void powerCycleBluetooth() {
        long time = System.currentTimeMillis() - mLastBluetoothPowerCycleTime;
        if (time >= 60 * 1000) {
            mLastBluetoothPowerCycleTime = System.currentTimeMillis();
            setBluetooth(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setBluetooth(true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Cancels any timers still armed before the restart. scanLEDevice then
                            // arms the 10-minute timer again below O.
                            stopHandlers();
                            scanLEDevice();
                        }
                    }, 2000);
                }
            }, 4000);
        }
    }

    /**
     * Changes the default adapter only when its current state differs from the requested one, so a
     * repeated request does nothing.
     */
    public void setBluetooth(boolean enable) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isEnabled = bluetoothAdapter.isEnabled();
        if (enable && !isEnabled) {
            bluetoothAdapter.enable();
        } else if (!enable && isEnabled) {
            bluetoothAdapter.disable();
        }
    }

    /**
     * Decodes the head of the queue and removes it, then calls itself until the queue is empty.
     * The recursion depth therefore equals the queue length. Devices that are not iBeacons, have
     * another UUID, are too weak or are still inside the interval are also removed from
     * mDeviceArrayList, so their next result queues them again.
     */
    private void parseBLEDevices() {
        if(mArrayScanModel!=null) {
            if (mArrayScanModel.size() > 0) {
                isDecodeRunning = true;
                ScanDataModel model = mArrayScanModel.get(0);
                BeaconModel ibe = decodeIbeacon(model.getScanRecord(), model.getmDevice(), model.getRssi());
                if (ibe == null || model == null) {
                    mArrayScanModel.remove(0);
                    mDeviceArrayList.remove(model.getmDevice());
                    if (mArrayScanModel != null && mArrayScanModel.size() > 0) {
                        parseBLEDevices();
                    } else {
                        isDecodeRunning = false;
                    }
                } else {
                    if (ibe.getBeaconUUID().equalsIgnoreCase("B9407F30-F5F8-466E-AFF9-25556B57FE6D")) {
                        ibe.setDeviceMacaddress(model.getmDevice().getAddress());
                        ibe.setDeviceRssi(model.getRssi());
                        ArrayList<Integer> list = new ArrayList<>();
                        list.add(ibe.getDeviceRssi());
                        ibe.setRssilist(list);
                        ibe.setCount(0);
                        // The threshold is compared with a strict greater-than. With a threshold
                        // of -70, an RSSI of -65 passes, but -70 does not.
                        int rssiThreshold = Integer.parseInt(preferences.getString("beacon_api_key", ""));
                        int rssiRecord = ibe.getRssi();
                        if(rssiRecord > rssiThreshold) {
                            if (localBroadcastManager != null) {
                                String beaconDate = preferences.getString("beacon_date", "");
                                if (!beaconDate.equalsIgnoreCase("")) {
                                    // Minimum minutes between deliveries; the default "0" allows
                                    // every delivery.
                                    int minute = Integer.parseInt(preferences.getString("only_deliver_once_every", "0"));
                                    Date date = new Date();
                                    long currenttime = date.getTime();
                                    int min = getDifferenceInMinutes(currenttime, Long.valueOf(beaconDate));
                                    // For example, beacon_date 20 minutes ago with a 30-minute
                                    // setting gives 20 < 30, so nothing is sent and the device is
                                    // dropped from the seen list.
                                    if (min >= minute) {
                                        Log.e(TAG, "******** IBeacon Found 1********");
                                        ibe.setBeaconDate(new Date());
                                        ibe.setInRange(true);
                                        // Stores the time of this delivery, which gates the next
                                        // one through beacon_date.
                                        setDateinPref(new Date().getTime());
                                        Intent broadcast_actions = new Intent();
                                        broadcast_actions.setAction("ACTION_BEACON_In_Range");
                                        broadcast_actions.putExtra(context.getString(R.string.beaconData), ibe);
                                        localBroadcastManager.sendBroadcast(broadcast_actions);
                                        // The device stays in mDeviceArrayList, so later results
                                        // for it go to the update branch of parseDevices.
                                        beaconMap.put(ibe.getDeviceMacaddress(), ibe);
                                    } else {
                                        mDeviceArrayList.remove(model.getmDevice());
                                    }
                                } else {
                                    // No earlier delivery is recorded, so the beacon is reported
                                    // at once.
                                    Log.e(TAG, "******** IBeacon Found 2********");
                                    ibe.setBeaconDate(new Date());
                                    ibe.setInRange(true);
                                    setDateinPref(new Date().getTime());
                                    Intent broadcast_actions = new Intent();
                                    broadcast_actions.setAction("ACTION_BEACON_In_Range");
                                    broadcast_actions.putExtra(context.getString(R.string.beaconData), ibe);
                                    localBroadcastManager.sendBroadcast(broadcast_actions);
                                    beaconMap.put(ibe.getDeviceMacaddress(), ibe);
                                }
                            }
                        }
                        else{
                            Log.e(TAG, "rssi not match. current rssi is : "+rssiRecord);
                            mDeviceArrayList.remove(model.getmDevice());
                        }
                        mArrayScanModel.remove(0);
                        if (mArrayScanModel != null && mArrayScanModel.size() > 0) {
                            parseBLEDevices();
                        } else {
                            isDecodeRunning = false;
                        }
                    } else {
                        mArrayScanModel.remove(0);
                        mDeviceArrayList.remove(model.getmDevice());
                        if (mArrayScanModel != null && mArrayScanModel.size() > 0) {
                            parseBLEDevices();
                        } else {
                            isDecodeRunning = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Whole minutes elapsed, with the remainder dropped. For example, 119 999 ms gives 1. The
     * result is negative if beacondate is in the future.
     */
    private int getDifferenceInMinutes(long currentDate, long beacondate){
        long diff = currentDate - beacondate;
        int min = (int) (diff / (60 * 1000));
        return min;
    }

    /**
     * Writes the high nibble first. For example, byte 0x1F gives "1F", and byte -1 becomes 255
     * after the mask and gives "FF".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * A device seen before only updates the model held in beaconMap, and can send an out-of-range
     * broadcast. A device not seen yet is queued for decoding.
     */
    private void parseDevices(BluetoothDevice bleDevice, int rssi, byte[] scanRecord){
        // BluetoothDevice equality is by address, so a repeat result from the same device takes
        // this branch.
        if (mDeviceArrayList != null && mDeviceArrayList.contains(bleDevice)) {
            if (beaconMap != null && beaconMap.containsKey(bleDevice.getAddress())) {
                BeaconModel ibe = beaconMap.get(bleDevice.getAddress());
                ibe.setCount(0);
                ibe.setRssi(rssi);
                int rssiThreshold = Integer.parseInt(preferences.getString("beacon_api_key", ""));
                // A beacon flips out of range only once. It returns to in range only after it
                // leaves mDeviceArrayList and is decoded again.
                if (rssi < rssiThreshold) {
                    if (ibe.isInRange()) {
                        ibe.setInRange(false);
                        ibe.setBeaconDate(new Date());
                        setDateinPref(new Date().getTime());
                        Intent broadcast_actions = new Intent();
                        broadcast_actions.setAction("ACTION_BEACON_Out_Range");
                        broadcast_actions.putExtra(context.getString(R.string.beaconData), ibe);
                        localBroadcastManager.sendBroadcast(broadcast_actions);
                    }
                }
            }
        }else{
            mDeviceArrayList.add(bleDevice);
            ScanDataModel scanModel = new ScanDataModel();
            scanModel.setDeviceMacaddress(bleDevice.getAddress());
            scanModel.setDeviceName(bleDevice.getName());
            scanModel.setmDevice(bleDevice);
            scanModel.setRssi(rssi);
            scanModel.setScanRecord(scanRecord);
            mArrayScanModel.add(scanModel);
            // A size of 1 means the queue was empty before this add, so a drain starts. Otherwise
            // a drain starts only if none is running.
            if (mArrayScanModel.size() == 1) {
                parseBLEDevices();
            } else if (!isDecodeRunning) {
                parseBLEDevices();
            }
        }
    }

    private BeaconModel decodeIbeacon(byte[] scanRecord,BluetoothDevice bleDevice, int rssi) {
        boolean breakLoop=false;
        boolean isBeacon=false;
        int p;
        // look for the iBeacon prefix (type 0x02, length 0x15) in the first advertising bytes
        for (p = 2; ((p <= 5) && (!breakLoop)); p++) {
            // The check on length > p+24 makes every index read below, up to p+24, fall inside the
            // array.
            if (((scanRecord != null) && (scanRecord.length > (p + 24)) && ((scanRecord[(p + 2)] & 255) == 2)) && ((scanRecord[(p + 3)] & 255) == 21)) {
                breakLoop = true;
                isBeacon = true;

                // break skips p++, so p keeps the offset where the prefix matched.
                break;
            }
        }

        if(isBeacon) {
            byte[] tmpbuffer = new byte[16];
            // The 16 UUID bytes follow the two prefix bytes and are printed as hex in 8-4-4-4-12
            // groups.
            System.arraycopy(scanRecord, (p + 4), tmpbuffer, 0, 16);
            String beaconUUID = bytesToHex(tmpbuffer);
            beaconUUID = beaconUUID.substring(0, 8) + "-" + beaconUUID.substring(8, 12) + "-" + beaconUUID.substring(12, 16) + "-" + beaconUUID.substring(16, 20) + "-" + beaconUUID.substring(20, 32);

            // Major and minor are big-endian 16-bit values. For example, bytes 0x01 and 0x02 give
            // 1*256+2 = 258.
            int major = (scanRecord[(p + 20)] & 255) * 256 + (scanRecord[(p + 21)] & 255);
            int minor = (scanRecord[(p + 22)] & 255) * 256 + (scanRecord[(p + 23)] & 255);
            byte beacontxpower = scanRecord[(p + 24)];

                BeaconModel ibe = new BeaconModel();
                ibe.setDeviceMacaddress(bleDevice.getAddress());
                ibe.setBeaconUUID(beaconUUID);
                ibe.setRssi(rssi);
                ibe.setBeaconMajor(major);
                ibe.setBeaconMinor(minor);
                ibe.setInRange(true);
                ibe.setCount(0);
                return ibe;
        }
        else{
           return null;
        }
    }


    /**
     * Cancels any previous 10-minute timer, then ticks every 10 minutes, starting 10 minutes from
     * now. Ticks arrive on the main thread. Each tick stops the scan and arms the 5-second
     * restart, so a scan runs about 10 minutes with a 5-second gap between runs.
     */
    public void setTenMinTimeUsingRx() {
        try {
            if (subscription10MinTimer != null) {
                subscription10MinTimer.unsubscribe();
                subscription10MinTimer = null;
                Log.e(TAG, "subscription10MinTimer unsubscribe ");
            }
        } catch (Exception ex) {
            Log.e(TAG, "TenMinTime exe:" + ex.getLocalizedMessage());
        }
        Log.e(TAG, "---10Min timer set---");
        subscription10MinTimer = Observable.interval(10, TimeUnit.MINUTES)
                .timeInterval()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Observable.<TimeInterval<Long>>empty())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "subscription10MinTimer error :" + throwable.getMessage());
                    }
                })
                .doOnNext(new Action1<TimeInterval<Long>>() {
                    @Override
                    public void call(TimeInterval<Long> longTimeInterval) {
                        Log.e(TAG, "===>>subscription10MinTimer====<<<<");
                        stopScanning();
                        setFiveSecondTimeUsingRx();
                    }
                })
                .subscribe();
    }
    /**
     * The first tick cancels this timer, so it acts as a one-shot 5-second delay before
     * scanLEDevice. Below O, that call arms a new 10-minute timer.
     */
    public void setFiveSecondTimeUsingRx() {
        try {
            if (subscription5SecTimer != null) {
                subscription5SecTimer.unsubscribe();
                subscription5SecTimer = null;
                Log.e(TAG, "subscription5FiveSecTimer unsubscribe ");
            }
        } catch (Exception ex) {
            Log.e(TAG, "setFiveSecondTimer exe::" + ex.getLocalizedMessage());
        }
        subscription5SecTimer = Observable.interval(5, TimeUnit.SECONDS)
                .timeInterval()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Observable.<TimeInterval<Long>>empty())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "subscription5SecTimer error :" + throwable.getMessage());
                    }
                })
                .doOnNext(new Action1<TimeInterval<Long>>() {
                    @Override
                    public void call(TimeInterval<Long> longTimeInterval) {
                        Log.e(TAG, "===>>subscription5SecTimer====<<<<");
                        unsubscribe5SecTimer();

                            scanLEDevice();

                    }
                })
                .subscribe();
    }



    /**
     * Sets the field to null after unsubscribing, so calling this again does nothing.
     */
    public void unsubscribe10MinTimer() {
        try {
            if (subscription10MinTimer != null) {
                subscription10MinTimer.unsubscribe();
                subscription10MinTimer = null;
            }
        } catch (Exception ex) {
            Log.e(TAG, "exe:" + ex.getLocalizedMessage());
        }
    }

    public void unsubscribe5SecTimer() {
        try {
            if (subscription5SecTimer != null) {
                subscription5SecTimer.unsubscribe();
                subscription5SecTimer = null;
            }
        } catch (Exception ex) {
            Log.e(TAG, "exe::" + ex.getLocalizedMessage());
        }
    }







    /**
     * Legacy results set isScanning but leave the failure counters unchanged.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onLeScan(final BluetoothDevice bleDevice, final int rssi, byte[] scanRecord) {
            isScanning = true;
            parseDevices(bleDevice,rssi,scanRecord);

        }
    };

    /**
     * commit writes synchronously to the same "Login" file the preferences field reads, so the
     * next beacon_date check sees this value.
     */
    private void setDateinPref(long currentTimeAsLong) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("beacon_date", String.valueOf(currentTimeAsLong));
        editor.commit();
    }

    /**
     * Acts only below N. If a scan is running, it stops it, clears the seen devices (but not
     * beaconMap or the queue) and rescans after 2 s. Otherwise it starts a scan at once.
     */
    public void resetScanning(){

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (isScanning) {
                stopScanning();
                if (mDeviceArrayList != null) {
                    if (mDeviceArrayList.size() > 0) {
                        mDeviceArrayList.clear();
                    }
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scanLEDevice();
                    }
                }, 2000);
            } else {
                scanLEDevice();
            }
        }else{
            Log.e(TAG," < Build.VERSION_CODES.N");
        }
    }

}
