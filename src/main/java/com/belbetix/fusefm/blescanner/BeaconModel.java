/*
 * Holds one decoded iBeacon's identity, signal and tracking state as plain fields with getters and
 * setters and no logic. Rssilist is an ArrayList and BeaconDate is a Date, both of them
 * Serializable, so default serialization covers every field.
 */
package com.belbetix.fusefm.blescanner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * A decoded iBeacon as ScanDevice tracks it; sent as an Intent extra, so Serializable.
 */
public class BeaconModel implements Serializable {
    /**
     * Both strings stay null until they are set.
     */
    private String DeviceMacaddress, BeaconUUID;
    /**
     * The ints read 0 until they are set.
     */
    private int Rssi, BeaconMajor, BeaconMinor, Count, DeviceRssi;
    private boolean InRange;
    /**
     * The getter returns the stored list itself, so a caller that changes it changes this model.
     */
    private ArrayList<Integer> Rssilist;
    /**
     * The Date is stored and returned as given, and it can be changed through either reference.
     */
    private Date BeaconDate;

    public String getDeviceMacaddress() { return DeviceMacaddress; }
    public void setDeviceMacaddress(String deviceMacaddress) { DeviceMacaddress = deviceMacaddress; }
    public String getBeaconUUID() { return BeaconUUID; }
    public void setBeaconUUID(String beaconUUID) { BeaconUUID = beaconUUID; }
    public int getRssi() { return Rssi; }
    public void setRssi(int rssi) { Rssi = rssi; }
    public int getBeaconMajor() { return BeaconMajor; }
    public void setBeaconMajor(int beaconMajor) { BeaconMajor = beaconMajor; }
    public int getBeaconMinor() { return BeaconMinor; }
    public void setBeaconMinor(int beaconMinor) { BeaconMinor = beaconMinor; }
    public boolean isInRange() { return InRange; }
    public void setInRange(boolean inRange) { InRange = inRange; }
    public int getCount() { return Count; }
    public void setCount(int count) { Count = count; }
    public int getDeviceRssi() { return DeviceRssi; }
    public void setDeviceRssi(int deviceRssi) { DeviceRssi = deviceRssi; }
    public ArrayList<Integer> getRssilist() { return Rssilist; }
    public void setRssilist(ArrayList<Integer> rssilist) { Rssilist = rssilist; }
    public Date getBeaconDate() { return BeaconDate; }
    public void setBeaconDate(Date beaconDate) { BeaconDate = beaconDate; }
}
