package com.renridex.poplib.manager

internal object POPConstants {
    /**
     * The UI action sent through POPNotificationManager.notifyUI once the account is logged out.
     */
    const val ACTION_LOGGED_OUT = "com.renridex.poplib.ACTION_LOGGED_OUT"
}
