/*
 * Share popup content view that inflates its layout and wires three text rows to an optional
 * listener. Each callback receives the session uid given at construction. Copy, save-image and
 * send taps go to onUrlCopied, onDownloadSession and onPovSent, and a null listener makes the taps
 * do nothing.
 */
package com.renridex.pop.popup2

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.renridex.pop.R
import com.renridex.pop.session.listener.PovActionListener

class PopupFooterView(
    context: Context,
    private val sessionUid: String,
    private val listener: PovActionListener?
) : FrameLayout(context) {

    init {
        LayoutInflater.from(context).inflate(
            R.layout.share_popup,
            this,
            true
        )

        setupClickListeners()
    }

    private fun setupClickListeners() {
        findViewById<TextView>(R.id.copyUrlTextView).setOnClickListener {
            listener?.onUrlCopied(sessionUid)
        }

        findViewById<TextView>(R.id.saveImageTextView).setOnClickListener {
            listener?.onDownloadSession(sessionUid)
        }

        findViewById<TextView>(R.id.sendPovTextView).setOnClickListener {
            listener?.onPovSent(sessionUid)
        }
    }

}
