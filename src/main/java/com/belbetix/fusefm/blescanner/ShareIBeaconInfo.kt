package com.belbetix.fusefm.blescanner

import com.belbetix.fusefm.Volley.BeaconServices

/**
 * The running BeaconServices, shared with MainActivity and BackgroundBTService.
 */
object ShareIBeaconInfo {
    /**
     * This is null while no BeaconServices runs, so readers must check, as BackgroundBTService
     * does.
     */
    var beaconServices: BeaconServices? = null
}
