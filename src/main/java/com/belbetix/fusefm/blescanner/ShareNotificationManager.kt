package com.belbetix.fusefm.blescanner

import com.belbetix.fusefm.estimote.NotificationsManager

/**
 * The NotificationsManager that is scanning, shared with BeaconServices and AppController.
 */
object ShareNotificationManager {
    /**
     * This is null until a NotificationsManager is built, and again after its unsubscribe. Check
     * before use.
     */
    var notificationManager: NotificationsManager? = null
}
