package com.renridex.pop.popup2

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.renridex.pop.R
import com.renridex.pop.ResourceIds
import com.renridex.pop.session.listener.SessionLifecycleListener

/**
 * Menu popup. When showActions is false, only the refresh and load rows stay visible. A null
 * listener makes every row a no-op.
 */
class MenuPopupLayout(
    context: Context,
    private val showActions: Boolean,
    private val listener: SessionLifecycleListener?
) : FrameLayout(context) {

    /**
     * Inflation must run first: the visibility and click setup below find their rows by id, and
     * the lookups return null before the layout is attached.
     */
    init {
        LayoutInflater.from(context).inflate(
            R.layout.selection_header_popup,
            this,
            true
        )

        updateButtonVisibility()
        setupClickListeners()
    }

    private fun setupClickListeners() {
        findViewById<LinearLayout>(ResourceIds.openLinearLayout).setOnClickListener {
            listener?.onClose()
        }

        findViewById<LinearLayout>(ResourceIds.refreshLinearLayout).setOnClickListener {
            listener?.onRefresh()
        }

        findViewById<LinearLayout>(ResourceIds.loadLinearLayout).setOnClickListener {
            listener?.onLoaded()
        }

        findViewById<LinearLayout>(ResourceIds.saveLinearLayout).setOnClickListener {
            listener?.onStarToggled()
        }
    }

    private fun updateButtonVisibility() {
        if (showActions) {
            findViewById<LinearLayout>(ResourceIds.openLinearLayout).visibility = VISIBLE
            findViewById<LinearLayout>(ResourceIds.saveLinearLayout).visibility = VISIBLE
        } else {
            findViewById<LinearLayout>(ResourceIds.openLinearLayout).visibility = GONE
            findViewById<LinearLayout>(ResourceIds.saveLinearLayout).visibility = GONE
        }
    }

}
