/*
 * Callbacks keyed by list position for clicks, removal and selection, plus typed text and
 * cancellation.
 */
package com.renridex.pop.forward

import android.view.View

interface ForwardListener {
    fun onItemViewClicked(position: Int, view: View)
    fun onItemRemoved(position: Int)
    fun onItemSelected(position: Int)
    fun onPositionClicked(position: Int)
    fun onTextChanged(text: String)
    fun onCancel()
}
