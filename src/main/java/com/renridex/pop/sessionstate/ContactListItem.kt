/*
 * Builds one row of a sectioned, filterable contact list and fills its views from a PopContactR.
 * The init block fixes the item flags, making rows in the OTHER_CONTACT section unselectable, and
 * precomputes the lowercase string that filter matches against. bindViewHolder reads the
 * ContactAdapter's selection state: while any item is selected, non-pop contacts that are not
 * selected get a grey icon, an idle text color and a disabled invite button. The view holder
 * forwards invite-button taps to the adapter's listener, and equality and hashing use only the
 * contact uid.
 */
package com.renridex.pop.sessionstate

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.renridex.pop.R
import com.renridex.pop.contactlist.ContactListViewModel
import com.renridex.poplib.helpers.ImageLoader
import com.renridex.poplib.model.PopContactR
import com.renridex.poplib.model.realmPersisted.SessionR
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractSectionableItem
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * Contact list item
 *
 * - [section]: Contact list header section
 * - [popContact]: [PopContactR] instance which has all required properties
 * - [context]: Context useful to get resources
 */

class ContactListItem(section: ContactSection?,
                      val popContact: PopContactR,
                      private val showHeader: Boolean,
                      private val context: Context
) : AbstractSectionableItem<ContactListItem.ContactViewHolder, ContactSection>(section), IFilterable<String> {

    /**
     * Set once in init and only read by filter, so later changes to the contact's names do not
     * change matching.
     */
    private var searchText = ""

    init {
        // The section must be a non-null ContactSection; this unchecked cast throws otherwise.
        val const = this.header as ContactSection

        val isOtherContact = const.eContactSection == ContactListViewModel.ContactType.OTHER_CONTACT

        this.setDraggable(false)
        this.setEnabled(true)
        // Only rows outside the OTHER_CONTACT section can enter the adapter's selection.
        this.setSelectable(!isOtherContact)
        this.setHidden(false)
        this.setSwipeable(false)

        // Names are joined with no separator, e.g. name "Ana" and lname "Ruiz" give "anaruiz", so
        // "ana", "ruiz" and "aru" all match; a null part counts as empty.
        val searchTextString = (popContact.name ?: "") + (popContact.lname ?: "")
        searchText = searchTextString.lowercase()
    }

    // Acceso a las vistas
    inner class ContactViewHolder(view: View, e: ContactAdapter) : FlexibleViewHolder(view, e) {

        /**
         * Views are looked up once per holder and reused on every bind of a recycled row.
         */
        val headerLayout: RelativeLayout = view.findViewById(R.id.headerRelativeLayout)
        val headerTitle: TextView = view.findViewById(R.id.headerTitleTextView)
        val contactText: TextView = view.findViewById(R.id.contactTextView)
        val profileImage: ImageView = view.findViewById(R.id.imgProfile)
        val waImage: ImageView = view.findViewById(R.id.imgProfileWAIcon)
        val blockedImage: ImageView = view.findViewById(R.id.imgBlocked)
        val selectedImage: ImageView = view.findViewById(R.id.imgSelected)
        val invitedText: TextView = view.findViewById(R.id.invitedTextView)
        val sendWaButton: Button = view.findViewById(R.id.btnSendWA)
        val muteImage: ImageView = view.findViewById(R.id.roomSelectorMuteStatus)
        val lastMessageDate: TextView = view.findViewById(R.id.roomSelectorLastMessageDate)
        val readStatusImage: ImageView = view.findViewById(R.id.roomSelectorReadStatus)
        val unreadCountText: TextView = view.findViewById(R.id.roomUnreadCount)
        val groupText: TextView = view.findViewById(R.id.txtGroup)
        val nameText: TextView = view.findViewById(R.id.txtName)
        /**
         * Holds the layout listener added by the last bind so the next bind can remove it first.
         */
        var nameLayoutListener: View.OnLayoutChangeListener? = null

        init {
            sendWaButton.setOnClickListener {
                // The position is read at tap time, not bind time, and the listener is fetched
                // from the adapter on each tap, so one set after the holder exists still receives
                // the call.
                e.listener?.onSendInvite(this.flexibleAdapterPosition)
            }
        }
    }

    @SuppressLint("DefaultLocale")
    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ContactViewHolder, position: Int, payloads: List<Any>) {
        // True while at least one item is selected; ContactAdapter rebinds every row when this
        // flips, so all rows switch look together.
        val activeMode = (adapter as ContactAdapter).isNonEmptyAdapter()

        val popContact = popContact
        val nickContact = popContact.localContact
        // A contact without a localContact counts as a pop user: clickable, with the pop
        // background, no invite button and the black_80 name color.
        val isPopUser = nickContact == null

        if (isPopUser) {
            holder.itemView.setBackgroundResource(R.drawable.contact_list_pop_item_selector)
            holder.itemView.isClickable = true
        }
        else {
            holder.itemView.setBackgroundResource(R.drawable.contact_list_other_item_selector)
            holder.itemView.isClickable = false
        }

        if (showHeader) {
            holder.headerLayout.visibility = View.VISIBLE
        }
        else {
            holder.headerLayout.visibility = View.GONE
        }

        val currentRoomSection = this.header as? ContactSection
        // The title comes from the section's labelRes; the !! throws if the header is not a
        // ContactSection.
        holder.headerTitle.setText(currentRoomSection!!.eContactSection.labelRes)

        var profileImageResId: Int
        var imageHasColor = false

        // Determine Icon
        if (!(activeMode && !isPopUser && !adapter.isSelected(position))) {
            if (popContact.roomServerUid == "popshots") {
                profileImageResId = R.drawable.popshots
            }
            else if (!popContact.isGroup) {
                // 1 to 1 Room
                imageHasColor = popContact.color != null
                profileImageResId = 2131233271
            }
            else {
                // Group Room
                profileImageResId = R.drawable.group
            }
        }
        else {
            profileImageResId = R.drawable.popshots_desenfocado_gris
        }

        // Determine Profile Image or Letter
        val contact = popContact.contact
        // Hidden first because holders are recycled; only the invited branch below shows it again.
        holder.invitedText.visibility = View.GONE

        var definedWithImage = false
        if (contact != null) {
            val contactPupd = contact.pupd
            // A pupd of exactly 0 skips the image lookup; null or any other value goes on to check
            // the image cache.
            if (contactPupd != null && contactPupd == 0) {
                // No tiene imagen. No hacer nada
            }
            else {
                // Puede tener imagen, pero puede que aún no se haya cargado
                val roomUid = contact.uid
                // The image is loaded only when ImageLoader reports the key as available, with the
                // fallback icon as the error image.
                if (roomUid != null && ImageLoader.isImageForKeyAvailable(roomUid)) {
                    holder.contactText.visibility = View.GONE
                    holder.profileImage.visibility = View.VISIBLE

                    ImageLoader.load(roomUid).apply {
                        error(profileImageResId)
                        into(holder.profileImage)
                    }

                    definedWithImage = true
                }
            }
        }

        // Fallback order: invited contacts get the pending icon and label; rows with no contact
        // record can use an image keyed by roomServerUid; otherwise the fallback icon, unless it
        // is a colored one-to-one room, which shows a letter in its color.
        if (!definedWithImage) {
            val contact = popContact.contact

            if (contact != null && contact.isInvited) {
                holder.contactText.visibility = View.GONE

                // Está invitado pero todavía no ha aceptado. Mostrar icono de pendiente de aceptar
                holder.profileImage.setImageResource(R.drawable.pending_accept)

                holder.invitedText.visibility = View.VISIBLE
            }
            else {
                val roomUid = popContact.roomServerUid

                if (popContact.contact == null && roomUid != null && ImageLoader.isImageForKeyAvailable(roomUid)) {
                    // No tenemos el sesion local y hay imagen. Podemos usarla
                    holder.contactText.visibility = View.GONE

                    ImageLoader.load(roomUid).into(holder.profileImage)
                }
                else if (!imageHasColor) {
                    holder.profileImage.setImageResource(profileImageResId)
                    holder.contactText.visibility = View.GONE
                }
                else {
                    // No hay imagen, peff usar letra+color

                    holder.profileImage.setImageBitmap(null)

                    popContact.color?.let {
                        holder.contactText.visibility = View.VISIBLE
                        holder.contactText.setTextColor(
                            ContextCompat.getColor(
                                context,
                                it.color
                            )
                        )
                        // Shows the first letter of the capitalized name, e.g. "maria" gives "M";
                        // a null or empty name gives empty text.
                        holder.contactText.text = popContact.name?.capitalize()?.firstOrNull()?.toString() ?: ""
                    }
                }
            }
        }

        // Status
        holder.waImage.visibility = if (popContact.isWhatsAppNumber) View.VISIBLE else View.GONE
        // INVISIBLE keeps the icon's space in the layout, so the other views do not shift between
        // blocked and unblocked rows.
        if (popContact.isBlocked) {
            holder.blockedImage.visibility = View.VISIBLE
        }
        else {
            holder.blockedImage.visibility = View.INVISIBLE
        }
        if (adapter.isSelected(position)) {
            holder.selectedImage.visibility = View.VISIBLE
        }
        else {
            holder.selectedImage.visibility = View.INVISIBLE
        }

        // Button Send Invitation to WhatsApp
        holder.sendWaButton.isEnabled = (!(activeMode && !isPopUser))
        // The invite button appears only for non-pop contacts, and is disabled while any row is
        // selected.
        holder.sendWaButton.visibility = if (isPopUser) View.GONE else View.VISIBLE

        // Last message date
        val lastMsgDate = popContact.lastMessageDate
        if (lastMsgDate != null) {
            holder.lastMessageDate.visibility = View.VISIBLE
            holder.lastMessageDate.text = lastMsgDate
        }
        else {
            holder.lastMessageDate.visibility = View.INVISIBLE
        }

        // A count of zero or less hides the badge.
        if (popContact.unreadSessions > 0) {
            holder.unreadCountText.visibility = View.VISIBLE
            holder.unreadCountText.text = popContact.unreadSessions.toString()
        }
        else {
            holder.unreadCountText.visibility = View.GONE
        }

        // Mute status
        if (popContact.isMuted) {
            holder.muteImage.visibility = View.VISIBLE
        }
        else {
            holder.muteImage.visibility = View.INVISIBLE
        }

        // Indicador de estado de sesion
        val sessionState = popContact.sendingStatus
        if (sessionState != null) {
            // Statuses not named here leave the image as the previous bind left it.
            when (sessionState) {
                SessionR.eSessionSendingStatus.SENT -> {
                    holder.readStatusImage.visibility = View.VISIBLE
                    holder.readStatusImage.setImageResource(R.drawable.session_sent_status)
                }
                SessionR.eSessionSendingStatus.RECEIVED -> {
                    holder.readStatusImage.visibility = View.VISIBLE
                    holder.readStatusImage.setImageResource(R.drawable.session_received_status)
                }
                SessionR.eSessionSendingStatus.READ -> {
                    holder.readStatusImage.visibility = View.VISIBLE
                    holder.readStatusImage.setImageResource(R.drawable.ic_check)
                }
                SessionR.eSessionSendingStatus.PENDING -> {
                    holder.readStatusImage.visibility = View.VISIBLE
                    holder.readStatusImage.setImageResource(R.drawable.status_pending_ic)
                }
                SessionR.eSessionSendingStatus.ERROR -> {
                    holder.readStatusImage.visibility = View.VISIBLE
                    holder.readStatusImage.setImageResource(R.drawable.status_error_ic)
                }
                else -> {}
            }
        }
        else {
            holder.readStatusImage.visibility = View.GONE
        }

        // Name
        if (popContact.isGroup && popContact.group.size > 1) {
            holder.groupText.visibility = View.VISIBLE

            holder.groupText.text = popContact.name

            var groupNames = ""
            popContact.group.forEach { member ->
                groupNames = groupNames + member.name + ", "
            }

            if (groupNames.length > 0) {
                // Drops the trailing ", " left by the loop, e.g. members "Ana" and "Luis" build
                // "Ana, Luis, " and end as "Ana, Luis".
                groupNames = groupNames.removeRange(groupNames.length - 2, groupNames.length)
            }

            holder.nameText.text = groupNames
        }
        else {
            holder.groupText.visibility = View.GONE

            if (popContact.name != null) {
                holder.nameText.text = popContact.name
            }
            else {
                holder.nameText.text = popContact.lname
            }
        }

        // Replacing the old listener keeps a recycled holder from also reacting with a position
        // from an earlier bind.
        val nameLayoutListener = ContactItemLayoutListener(holder, adapter, position)
        holder.nameLayoutListener?.let { holder.nameText.removeOnLayoutChangeListener(it) }
        holder.nameLayoutListener = nameLayoutListener
        holder.nameText.addOnLayoutChangeListener(nameLayoutListener)

        // Define colors
        val color = when {
            // Branch order sets precedence: a blocked row keeps the low_white color even when
            // selected or dimmed; next comes the idle color for unselected non-pop rows in active
            // mode.
            popContact.isBlocked -> {
                ContextCompat.getColor(context, R.color.low_white_over_purple)
            }
            activeMode && !isPopUser && !adapter.isSelected(position) -> {
                ContextCompat.getColor(context, R.color.idle_light)
            }
            isPopUser -> {
                ContextCompat.getColor(context, R.color.black_80)
            }
            else -> {
                ContextCompat.getColor(context, R.color.main_purple)
            }
        }

        holder.groupText.setTextColor(color)
        holder.nameText.setTextColor(color)
    }

    /**
     * Re-applies the name view's selected state from the adapter's selection at the position
     * captured when bound, on every layout change of the name view.
     */
    private class ContactItemLayoutListener(val holder: ContactViewHolder,
                                            val adapter: FlexibleAdapter<IFlexible<*>>,
                                            val position: Int
    ) : View.OnLayoutChangeListener {

        override fun onLayoutChange(v: View?, p1: Int, p2: Int, p3: Int, p4: Int, p5: Int, p6: Int, p7: Int, p8: Int) {
            holder.nameText.isSelected = adapter.isSelected(position)
        }
    }

    /**
     * Layout inflated by FlexibleAdapter for each holder of this item type.
     */
    override fun getLayoutRes(): Int {
        return R.layout.item_contact
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ContactViewHolder {
        // The adapter must be a ContactAdapter, since the holder reads its listener for invite
        // taps.
        return ContactViewHolder(view, adapter as ContactAdapter)
    }

    /**
     * Two items are equal when their contacts share a uid, whatever their section or header flag.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is ContactListItem) {
            popContact.uid == other.popContact.uid
        }
        else {
            false
        }
    }

    override fun hashCode(): Int {
        // Hashes only the uid, consistent with equals.
        return popContact.uid.hashCode()
    }

    override fun filter(constraint: String): Boolean {
        // Splits on runs of commas and spaces, and the item matches if any token is a substring of
        // the search text, e.g. "xyz, ana" matches "anaruiz". An empty token, from an empty
        // constraint or a leading separator, is contained in every string, so such a constraint
        // matches every item.
        val tokens = constraint.split(Regex("([, ]+)"))
        tokens.forEach {
            val t = it.lowercase()
            if (searchText.contains(t)) {
                return true
            }
        }

        return false
    }
}
