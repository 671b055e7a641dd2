// Stand-in for the Estimote scanning plugin's scan result: one advertisement as Android reports it.
package com.estimote.scanning_plugin.packet_provider.scanner

import android.bluetooth.BluetoothDevice

data class EstimoteScanResult(
        val scanRecord: EstimoteScanRecord,
        val device: BluetoothDevice,
        val rssi: Int,
        val timestampNanosSinceBoot: Long
)
