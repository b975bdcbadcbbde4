package com.renridex.pop.roomSettings.view.activity

/**
 * Cancel action of the delete confirmation dialog; does nothing.
 */
internal val NoOpCancelCallback : () -> Unit = {
}
