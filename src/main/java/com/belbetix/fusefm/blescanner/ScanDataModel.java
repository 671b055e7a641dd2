/*
 * Carries one raw Bluetooth advertisement (device, address, name, signal strength and record
 * bytes) as fields with accessors and no logic. Unlike BeaconModel it is not Serializable, so it
 * cannot be sent as an Intent extra.
 */
package com.belbetix.fusefm.blescanner;

import android.bluetooth.BluetoothDevice;

/**
 * One advertisement waiting in ScanDevice's queue to be decoded.
 */
public class ScanDataModel {
    private String DeviceMacaddress, DeviceName;
    private BluetoothDevice mDevice;
    private int Rssi;
    /**
     * The record array is stored and returned as given, not copied.
     */
    private byte[] ScanRecord;

    public String getDeviceMacaddress() { return DeviceMacaddress; }
    public void setDeviceMacaddress(String deviceMacaddress) { DeviceMacaddress = deviceMacaddress; }
    public String getDeviceName() { return DeviceName; }
    public void setDeviceName(String deviceName) { DeviceName = deviceName; }
    public BluetoothDevice getmDevice() { return mDevice; }
    public void setmDevice(BluetoothDevice mDevice) { this.mDevice = mDevice; }
    public int getRssi() { return Rssi; }
    public void setRssi(int rssi) { Rssi = rssi; }
    public byte[] getScanRecord() { return ScanRecord; }
    public void setScanRecord(byte[] scanRecord) { ScanRecord = scanRecord; }
}
