/*
 * Forwards an invite click to the adapter's listener as onSelectionChanged, if one is set.
 */
package com.renridex.pop.sessionstate

import android.view.View

internal class InviteClickListener(private val adapter: ContactAdapter) : View.OnClickListener {

    override fun onClick(view: View) {
        adapter.listener?.onSelectionChanged()
    }
}
