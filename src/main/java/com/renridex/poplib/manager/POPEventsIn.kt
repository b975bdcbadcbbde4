package com.renridex.poplib.manager

import org.greenrobot.eventbus.EventBus

/**
 * Events the library sends into the app.
 */
internal object POPEventsIn {

    /**
     * Asks the screens to log out (BaseActivity.onLogoutEvent).
     */
    fun postForceLogOutRequested() {
        EventBus.getDefault().post(POPNotificationManager.LogoutEvent())
    }
}
