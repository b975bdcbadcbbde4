/*
 * When run, sets the activity's room name to the session uid, then calls applyFragmentAnimation
 * with false.
 */
package com.renridex.pop.home.view.activity

internal class SessionUidRunnable(private val sessionUid: String, private val activity: HomeActivity) : Runnable {
    override fun run() {
        this.activity.setRoomName(this.sessionUid)
        HomeActivity.applyFragmentAnimation(this.activity, false)
    }
}
