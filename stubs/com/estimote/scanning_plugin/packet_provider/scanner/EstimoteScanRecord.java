// Stand-in for the Estimote scanning plugin's scan record: the advertisement's service and
// manufacturer data, read from Android's ScanRecord.
package com.estimote.scanning_plugin.packet_provider.scanner;

import android.bluetooth.le.ScanRecord;
import android.os.ParcelUuid;

public class EstimoteScanRecord {
    private final ScanRecord scanRecord;

    public EstimoteScanRecord(ScanRecord scanRecord) {
        this.scanRecord = scanRecord;
    }

    public byte[] getServiceData(ParcelUuid serviceUuid) {
        return scanRecord.getServiceData(serviceUuid);
    }

    public byte[] getManufacturerSpecificData(int manufacturerId) {
        return scanRecord.getManufacturerSpecificData(manufacturerId);
    }
}
