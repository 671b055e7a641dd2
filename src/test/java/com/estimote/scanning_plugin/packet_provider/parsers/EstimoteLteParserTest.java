/*
 * Checks that EstimoteLteParser turns an advert into the expected EstimoteLteBeaconPacket, taking
 * the shake and near flags from an optional manufacturer-data record that follows the service
 * data. The public result helper is also imported by the recognizer test.
 */
package com.estimote.scanning_plugin.packet_provider.parsers;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;

import com.belbetix.fusefm.AppTestBase;
import com.estimote.internal_plugins_api.scanning.DeviceType;
import com.estimote.scanning_plugin.packet_provider.EstimoteLteBeaconPacket;
import com.estimote.scanning_plugin.packet_provider.EstimoteMacAddress;
import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanRecord;
import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult;

import org.junit.Test;

import java.util.HexFormat;

public class EstimoteLteParserTest extends AppTestBase {
    private static final String ID = "0102030405060708090a0b0c0d0e0f10";

    /** An advert from its bytes in hex: 17 16 9AFE is service data of 0000fe9a, 05 FF 5D01 manufacturer data of 0x015d. */
    public static EstimoteScanResult result(String hex) {
        // The fixed address, RSSI -55 and timestamp 123 are the same values that packet puts into
        // every expected packet.
        return new EstimoteScanResult(new EstimoteScanRecord(ScanRecord.parseFromBytes(HexFormat.of().parseHex(hex))),
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF"), -55, 123L);
    }

    private static EstimoteLteBeaconPacket packet(boolean shake, boolean near) {
        return new EstimoteLteBeaconPacket(ID, DeviceType.LTE_BEACON, "2.1.4", "10.5.3", shake, near,
                new EstimoteMacAddress("AA:BB:CC:DD:EE:FF"), -55, 123L);
    }

    @Test
    public void parsesAnLteFrameWithAndWithoutManufacturerData() {
        // The length byte 0x17 is 23: one type byte, the two 9AFE bytes, one 00 byte, the 16-byte
        // ID and three trailing bytes.
        String serviceData = "17169AFE00" + ID + "534A21";
        // The manufacturer record's length 05 covers FF, 5D01 and two more bytes; an ending of
        // 0002 must give near only, 0001 shake only, and no record neither flag.
        assertEquals(packet(false, true), new EstimoteLteParser().parse(result(serviceData + "05FF5D010002")));
        assertEquals(packet(true, false), new EstimoteLteParser().parse(result(serviceData + "05FF5D010001")));
        assertEquals(packet(false, false), new EstimoteLteParser().parse(result(serviceData)));
    }
}
