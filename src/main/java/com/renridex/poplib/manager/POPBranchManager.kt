package com.renridex.poplib.manager

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Invitation links: the link that invites someone into a room, and the invite the app was opened
 * with, with where it came from.
 */
object POPBranchManager {

    /**
     * Where the links point: the manifest sends links of this host to the app's start
     * (MainActivity), which keeps them here.
     */
    private const val INVITATION_LINK_URL = "https://invite.chat-service.example/invite"

    private var pendingInvite: Uri? = null

    /** How the app was reached: through an invitation link or not. */
    val origin: String get() = if (pendingInvite != null) "Invitation" else "Organic"
    val campaign: String? get() = pendingInvite?.getQueryParameter("campaign")
    val channel: String? get() = pendingInvite?.getQueryParameter("channel")
    val city: String? get() = pendingInvite?.getQueryParameter("city")
    val fromUserUserName: String? get() = pendingInvite?.getQueryParameter("from")
    val roomName: String? get() = pendingInvite?.getQueryParameter("name")

    /**
     * Keeps an invitation link the app was opened with; other links are ignored.
     */
    fun openInvite(link: Uri) {
        if (link.toString().startsWith(INVITATION_LINK_URL) && link.getQueryParameter("dop") != null) {
            pendingInvite = link
        }
    }

    fun hasInvite(context: Context): Boolean = pendingInvite != null

    /**
     * Joins the signed-in user to the room of the invite the app was opened with (its dop), then
     * syncs the account so that the room comes in. Completion runs on the main thread once that is
     * done; without an invite, at once.
     */
    fun useInvite(context: Context, completion: () -> Unit) {
        val dop = pendingInvite?.getQueryParameter("dop") ?: return completion()
        GlobalScope.launch(Dispatchers.Default) {
            POPApiManager.useInvitation(dop) { hasJoined, _, _ ->
                val done = { GlobalScope.launch(Dispatchers.Main) { completion() } }
                if (hasJoined) POPSyncManager.getInstance(context).syncAccount(Int.MAX_VALUE) { done() } else done()
            }
        }
    }

    /**
     * Builds the link that lets someone join the room through its invitation (dop) id.
     */
    fun getMVPInvitationLink(context: Context, dop: String, roomUid: String, roomName: String?, completion: (String) -> Unit) {
        val builder = Uri.parse(INVITATION_LINK_URL).buildUpon()
            .appendQueryParameter("dop", dop)
            .appendQueryParameter("room", roomUid)
        if (roomName != null) builder.appendQueryParameter("name", roomName)
        POPAuthManager.getInstance(context).usernameString.takeIf { it.isNotEmpty() }?.let {
            builder.appendQueryParameter("from", it)
        }
        completion(builder.build().toString())
    }
}
