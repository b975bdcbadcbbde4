package com.renridex.pop.roomSettings.view.activity

/**
 * Cancel action of the quit room confirmation dialog; does nothing.
 */
internal val NoOpQuitCancelCallback : () -> Unit = {
}
