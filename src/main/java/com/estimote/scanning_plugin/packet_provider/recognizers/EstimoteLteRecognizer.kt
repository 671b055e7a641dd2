/*
 * Decides whether a scan result is an LTE beacon connectivity frame. Service data under the UUID
 * must exist, hold at least 20 bytes, carry frame type 0 in the low nibble of byte 0, and decode
 * both firmware versions as 15.15.15. The checks short-circuit in order, so the version readers
 * run only after the length check has made offsets 17 to 19 readable.
 */
package com.estimote.scanning_plugin.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid
import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultRecognizer
import java.nio.ByteBuffer
import java.util.UUID
import kotlin.experimental.and

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteLteRecognizer() : EstimoteScanResultRecognizer {

    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))
    private var ESTIMOTE_CONNECTIVITY_FRAME_TYPE = 0

    override fun recognize(result: EstimoteScanResult): Boolean {
        // Each check fetches the service data again and wraps a fresh buffer, so one reader's
        // position change never affects another. Both versions read 15.15.15 only when bytes 17,
        // 18 and 19 are all 0xFF.
        return result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID) != null
                &&
                result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).size >= 20
                &&
                (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)[0].toInt() and 0b00001111) == ESTIMOTE_CONNECTIVITY_FRAME_TYPE
                &&
                getApplicationVersion(ByteBuffer.wrap(result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID))) == "15.15.15"
                &&
                getBootloaderVersion(ByteBuffer.wrap(result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID))) == "15.15.15"
    }

    // Version parts are packed as 4-bit nibbles
    private fun getBootloaderVersion(rawData: ByteBuffer): String {
        val bytesArray = ByteArray(2)
        rawData.position(18)
        rawData.get(bytesArray, 0, 2)

        return toVersionOctet(bytesArray[1].toInt() shr 4) + "." + toVersionOctet(bytesArray[1]) + "." + toVersionOctet(bytesArray[0].toInt() shr 4)
    }

    private fun getApplicationVersion(rawData: ByteBuffer): String {
        val bytesArray = ByteArray(2)
        rawData.position(17)
        rawData.get(bytesArray, 0, 2)

        return toVersionOctet(bytesArray[1]) + "." + toVersionOctet(bytesArray[0].toInt() shr 4) + "." + toVersionOctet(bytesArray[0])
    }

    private fun toVersionOctet(byte: Byte):String{
        return (byte and 0b00001111).toString()
    }

    private fun toVersionOctet(byte: Int):String{
        // Masks to one nibble, so each version part is between 0 and 15.
        return (byte and 0b00001111).toString()
    }
}
