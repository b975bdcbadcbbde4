/*
 * Acts as a no-argument function; each call flips the switch's checked state, so two calls restore
 * the original value.
 */
package com.renridex.pop.home.view.activity

import androidx.appcompat.widget.SwitchCompat

internal class ClearTabsCancelHandler(private val switchCompat: SwitchCompat) : () -> Unit {
    override fun invoke() {
        this.toggleChecked()
    }

    fun toggleChecked() {
        this.switchCompat.isChecked = !this.switchCompat.isChecked
    }
}
