/*
 * Popup content view that inflates a header menu layout and sends taps on its four rows to
 * callbacks on an optional session lifecycle listener. Both constructor inputs are fixed for the
 * view's lifetime: showActions decides once whether the open and save rows appear. A null listener
 * leaves every row clickable but doing nothing.
 */
package com.renridex.pop.popup2

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.renridex.pop.R
import com.renridex.pop.session.listener.SessionLifecycleListener

class MenuPopupLayout(
    context: Context,
    private val showActions: Boolean,
    private val listener: SessionLifecycleListener?
) : FrameLayout(context) {

    init {
        LayoutInflater.from(context).inflate(
            R.layout.selection_header_popup,
            this,
            true
        )

        // Both helpers must run after the inflate call, because they find rows by id inside the
        // layout just attached to this view.
        updateButtonVisibility()
        setupClickListeners()
    }

    private fun setupClickListeners() {
        findViewById<LinearLayout>(R.id.openLinearLayout).setOnClickListener {
            listener?.onClose()
        }

        findViewById<LinearLayout>(R.id.refreshLinearLayout).setOnClickListener {
            listener?.onRefresh()
        }

        findViewById<LinearLayout>(R.id.loadLinearLayout).setOnClickListener {
            listener?.onLoaded()
        }

        findViewById<LinearLayout>(R.id.saveLinearLayout).setOnClickListener {
            listener?.onStarToggled()
        }
    }

    private fun updateButtonVisibility() {
        if (showActions) {
            findViewById<LinearLayout>(R.id.openLinearLayout).visibility = VISIBLE
            findViewById<LinearLayout>(R.id.saveLinearLayout).visibility = VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.openLinearLayout).visibility = GONE
            findViewById<LinearLayout>(R.id.saveLinearLayout).visibility = GONE
        }
    }

}
