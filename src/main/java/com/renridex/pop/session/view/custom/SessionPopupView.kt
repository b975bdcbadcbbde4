package com.renridex.pop.session.view.custom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.renridex.pop.R
import com.renridex.pop.session.listener.PovActionListener
import com.renridex.poplib.manager.POPSessionManager

/**
 * A message's action rows: download, copy, share, report, and, while it has not gone out, cancel;
 * preview and remove. Each row passes the session uid to the listener.
 */
class SessionPopupView(
    context: Context,
    private val sessionUid: String,
    private val listener: Listener?
) : FrameLayout(context) {

    interface Listener : PovActionListener {
        fun onReportSession(sessionUid: String)
        fun onCancelSending(sessionUid: String)
        fun onPreviewSession(sessionUid: String)
        fun onRemoveSessionClick(sessionUid: String)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.popup_session, this, true)
        val session = POPSessionManager.getInstance(context).getSession(sessionUid)
        // Only a message with a page has something to download, preview or share; cancel stays
        // for a message of one's own that is not sent yet.
        val hasPov = session?.hasPov() == true
        findViewById<View>(R.id.sessionPopupDownloadLayout).visibility = if (hasPov) VISIBLE else GONE
        findViewById<View>(R.id.sessionPopupPreviewLayout).visibility = if (hasPov) VISIBLE else GONE
        findViewById<View>(R.id.sessionPopupShareLayout).visibility = if (hasPov) VISIBLE else GONE
        findViewById<View>(R.id.sessionPopupReportLayout).visibility = if (session?.isAuthor == true) GONE else VISIBLE
        findViewById<View>(R.id.sessionPopupCancelLayout).visibility =
            if (session?.isAuthor == true && session.uidServer == null) VISIBLE else GONE

        findViewById<View>(R.id.sessionPopupDownloadLayout).setOnClickListener { listener?.onDownloadSession(sessionUid) }
        findViewById<View>(R.id.sessionPopupCopyLayout).setOnClickListener { listener?.onUrlCopied(sessionUid) }
        findViewById<View>(R.id.sessionPopupShareLayout).setOnClickListener { listener?.onPovSent(sessionUid) }
        findViewById<View>(R.id.sessionPopupReportLayout).setOnClickListener { listener?.onReportSession(sessionUid) }
        findViewById<View>(R.id.sessionPopupCancelLayout).setOnClickListener { listener?.onCancelSending(sessionUid) }
        findViewById<View>(R.id.sessionPopupPreviewLayout).setOnClickListener { listener?.onPreviewSession(sessionUid) }
        findViewById<View>(R.id.sessionPopupRemoveLayout).setOnClickListener { listener?.onRemoveSessionClick(sessionUid) }
    }
}
