// Stand-in for the Estimote scanning plugin's device types, as the LTE parser uses them.
package com.estimote.internal_plugins_api.scanning

enum class DeviceType {
    LTE_BEACON
}
