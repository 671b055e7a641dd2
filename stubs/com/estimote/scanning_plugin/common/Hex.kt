// Stand-in for the Estimote scanning plugin's hex helper: two lower-case hex digits a byte.
package com.estimote.scanning_plugin.common

fun ByteArray.toHex(): String = joinToString("") { String.format("%02x", it) }
