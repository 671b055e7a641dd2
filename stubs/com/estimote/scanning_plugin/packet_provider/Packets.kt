// Stand-in for the Estimote scanning plugin's packet types, with the fields the LTE parser fills.
package com.estimote.scanning_plugin.packet_provider

import com.estimote.internal_plugins_api.scanning.DeviceType

data class EstimoteMacAddress(val address: String)

data class EstimoteLteBeaconPacket(
        val deviceId: String,
        val deviceType: DeviceType,
        val bootloaderVersion: String,
        val applicationVersion: String,
        val shakeToConnect: Boolean,
        val nearToConnect: Boolean,
        val macAddress: EstimoteMacAddress,
        val rssi: Int,
        val timestampNanosSinceBoot: Long
)
