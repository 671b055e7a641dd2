// Stand-in for the Estimote scanning plugin's parser and recognizer contracts.
package com.estimote.scanning_plugin.packet_provider.use_cases

import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult

interface EstimoteScanResultParser<out T> {
    fun parse(result: EstimoteScanResult): T
}

interface EstimoteScanResultRecognizer {
    fun recognize(result: EstimoteScanResult): Boolean
}
