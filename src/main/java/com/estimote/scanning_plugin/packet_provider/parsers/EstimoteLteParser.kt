/*
 * Builds an LTE beacon packet from one scan result, reading the device id and two firmware
 * versions at fixed offsets of the service data, and two connect flags from bit positions of the
 * manufacturer data. Both buffers travel as one Pair through private getters. Each getter sets the
 * service-data position before reading, so their call order does not matter. Service data needs at
 * least 20 bytes, as offset 19 is the highest one read.
 */
package com.estimote.scanning_plugin.packet_provider.parsers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid
import com.estimote.internal_plugins_api.scanning.DeviceType
import com.estimote.scanning_plugin.common.toHex
import com.estimote.scanning_plugin.packet_provider.EstimoteLteBeaconPacket
import com.estimote.scanning_plugin.packet_provider.EstimoteMacAddress
import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultParser
import java.nio.ByteBuffer
import java.util.UUID
import kotlin.experimental.and

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteLteParser() : EstimoteScanResultParser<EstimoteLteBeaconPacket> {

    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))
    private val ESTIMOTE_MANUFACTURER_ID = 0x015d
    /**
     * Used when manufacturer data is absent, so both connect flags come out false.
     */
    private val emptyManufacturerDataBytes = byteArrayOf(0,0,0,0,0,0)

    override fun parse(result: EstimoteScanResult): EstimoteLteBeaconPacket {
        val scanRecord = ByteBuffer.wrap(result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID))
        val manufacturerData = ByteBuffer.wrap(result.scanRecord.getManufacturerSpecificData(ESTIMOTE_MANUFACTURER_ID)
                ?: emptyManufacturerDataBytes)

        with(Pair(scanRecord, manufacturerData)) {
            return EstimoteLteBeaconPacket(
                    getDeviceId(this),
                    getDeviceType(this),
                    getBootloaderVersion(this),
                    getApplicationVersion(this),
                    getShakeToConnect(this),
                    getNearToConnect(this),
                    EstimoteMacAddress(result.device.address),
                    result.rssi,
                    result.timestampNanosSinceBoot
            )
        }
    }

    private fun getDeviceId(rawData: Pair<ByteBuffer, ByteBuffer>): String {
        // Skips byte 0 and takes bytes 1 to 16.
        val bytesArray = ByteArray(16)
        rawData.first.position(1)
        rawData.first.get(bytesArray, 0, 16)

        return bytesArray.toHex()
    }

    private fun getDeviceType(rawData: Pair<ByteBuffer, ByteBuffer>): DeviceType {
        return DeviceType.LTE_BEACON
    }

    // Version parts are packed as 4-bit nibbles
    private fun getBootloaderVersion(rawData: Pair<ByteBuffer, ByteBuffer>): String {
        // Major is the high nibble of byte 19, minor its low nibble, patch the high nibble of byte
        // 18: bytes 18 and 19 of 0x54, 0x76 give 7.6.5.
        val bytesArray = ByteArray(2)
        rawData.first.position(18)
        rawData.first.get(bytesArray, 0, 2)

        return toVersionOctet(bytesArray[1].toInt() shr 4) + "." + toVersionOctet(bytesArray[1]) + "." + toVersionOctet(bytesArray[0].toInt() shr 4)
    }

    private fun getApplicationVersion(rawData: Pair<ByteBuffer, ByteBuffer>): String {
        val bytesArray = ByteArray(2)
        rawData.first.position(17)
        rawData.first.get(bytesArray, 0, 2)

        // Major is the low nibble of byte 18, minor and patch the high and low nibbles of byte 17:
        // bytes 17 and 18 of 0x32, 0x54 give 4.3.2.
        return toVersionOctet(bytesArray[1]) + "." + toVersionOctet(bytesArray[0].toInt() shr 4) + "." + toVersionOctet(bytesArray[0])
    }

    private fun getShakeToConnect(rawData: Pair<ByteBuffer, ByteBuffer>): Boolean{
        // Bit 0 of manufacturer byte 1; the limit check yields false for data shorter than two
        // bytes.
        return rawData.second.limit() > 1 && (rawData.second.get(1).toInt() and 1) > 0
    }

    private fun getNearToConnect(rawData: Pair<ByteBuffer, ByteBuffer>): Boolean{
        // Bit 1 of the same byte.
        return rawData.second.limit() > 1 && (rawData.second.get(1).toInt() and 0b10) > 0
    }

    private fun toVersionOctet(byte: Byte): String {
        return (byte and 0b00001111).toString()
    }

    /**
     * Masking after the shift drops sign-extension bits: byte 0xF1 shifted right by 4 is -1, and
     * masked it is 15.
     */
    private fun toVersionOctet(byte: Int): String {
        return (byte and 0b00001111).toString()
    }
}
