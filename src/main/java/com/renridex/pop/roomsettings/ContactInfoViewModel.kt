/*
 * Drives a contact details screen. It resolves a contact and, where one exists, their direct room,
 * then fills one FlexibleAdapter with mute, phone, shared-group, block and report rows and
 * publishes it through LiveData. Taps reach onItemClick, which routes option rows by their id
 * strings to the block, mute or report actions. The block and mute calls go through
 * POPRoomManager, and their callbacks clear the loading flag and redraw the affected rows in
 * place. Name edits are checked by the two validators and written to Realm, then the full-name
 * LiveData is refreshed.
 */
package com.renridex.pop.roomsettings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renridex.pop.R
import com.renridex.pop.roomsettings.items.ContactItem
import com.renridex.pop.roomsettings.items.OptionItem
import com.renridex.pop.roomsettings.items.PhoneNumberItem
import com.renridex.pop.roomsettings.items.RoomSettingsItem
import com.renridex.pop.utils.ResourceProvider
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.POPAuthManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPRoomManager
import com.renridex.poplib.model.realmPersisted.ContactR
import com.renridex.poplib.model.realmPersisted.RoomR
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import eu.davidea.flexibleadapter.FlexibleAdapter

/**
 * Either id may be null, but init throws unless one of them resolves to a contact; roomUid is used
 * when both are given.
 */
class ContactInfoViewModel(
        contactUid: String?,
        roomUid: String?,
        application: Application
) :

        AndroidViewModel(application) {

    private val adapterLiveData = MutableLiveData<FlexibleAdapter<RoomSettingsItem>>()
    private val fullName = MutableLiveData<String>()
    private val loading = MutableLiveData<Boolean>(false)

    /**
     * Each one-off event has a private mutable source and a public view made by toSingleEvent, and
     * the getters hand out only the view.
     */
    private val contactNameData = MutableLiveData<ContactNameDataEvent>()
    private val contactNameLiveData = contactNameData.toSingleEvent()
    private val reportData = MutableLiveData<ReportContactDataEvent>()
    private val reportLiveData = reportData.toSingleEvent()
    private val contactUidData = MutableLiveData<String>()
    private val contactUidLiveData = contactUidData.toSingleEvent()

    /**
     * Built with no initial list; init hands this same instance to adapterLiveData, and every
     * later row change mutates it directly instead of posting a new adapter.
     */
    private val adapter = FlexibleAdapter<RoomSettingsItem>(null)
    private val resources: ResourceProvider = ResourceProvider.getInstance(application)
    private val realm = POPRealmManager.getRealm()

    /**
     * These ids tag the OptionItem rows so updateMuteItem and updateBlockItem can find them again,
     * and handleOption matches clicks against the same strings.
     */
    private val blockOption = "blockRoom"
    private val muteOption = "muteRoom"
    private val reportOption = "reportContact"

    /**
     * Null when only a contactUid was given and getRoom finds no room for it; then the mute and
     * block rows are never built and both toggles return at once.
     */
    private var room: RoomR? = null
    private val contact: ContactR


    val adapterEvent: MutableLiveData<FlexibleAdapter<RoomSettingsItem>>
        get() = adapterLiveData

    data class ContactNameDataEvent(val firstName: String, val lastName: String)
    data class ReportContactDataEvent(val authorUid: String, val authorPhone: String, val contactUid: String)

    fun getFullName(): MutableLiveData<String> {
        return fullName
    }

    fun getReportEvent() : LiveData<ReportContactDataEvent>{
        return reportLiveData
    }

    fun getLoading(): MutableLiveData<Boolean> {
        return loading
    }

    fun getContactNameEvent(): LiveData<ContactNameDataEvent> {
        return contactNameLiveData
    }

    fun getContactUidLiveData() : LiveData<String> {
        return contactUidLiveData
    }


    /**
     * Both callbacks refresh mute before block because a blocked room has no mute row: blocking
     * removes it and unblocking re-inserts it at index 0, and updateBlockItem then searches for
     * its own row afresh, so it finds the shifted position.
     */
    private fun toggleBlock() {
        val room = room ?: return
        val roomUid = room.serverUid ?: return
        loading.value = true
        if(room.isBlockedRoom()){
           POPRoomManager.getInstance(getApplication()).markAsUnblocked(roomUid){

               loading.value = false
               updateMuteItem()
               updateBlockItem()
           }
        } else{
            POPRoomManager.getInstance(getApplication()).markAsBlocked(roomUid){
                loading.value = false
                updateMuteItem()
                updateBlockItem()
            }
        }
    }


    private fun toggleMute() {
        val r = room ?: return
        val roomUid = r.serverUid ?: return
        loading.value = true
        // The room's current isMuted picks which request to send, and the row is then redrawn from
        // the room's state after the call.
        if (!r.isMuted) {
            POPRoomManager.getInstance(getApplication()).markAsMuted(roomUid) { success ->
                updateMuteItem()
                loading.value = false
            }
        } else {
            POPRoomManager.getInstance(getApplication()).markAsUnmuted(roomUid) { success ->
                updateMuteItem()
                loading.value = false
            }
        }
    }


    private fun addRoomItem(r: RoomR, firstRoom: Boolean) {
        // Only the first shared group gets the section header, so the rooms read as one titled
        // block; later rows pass a null title.
        val title: String? = if (firstRoom) {
            resources.getString(R.string.groups_in_common)
        } else null
        adapter.addItem(
                ContactItem(
                        r.uid,
                        r.getRoomName(getApplication()) ?: "",
                        title,
                        r.getContributorsString(getApplication()),
                        r.getRoomImageId(),
                        R.drawable.ic_chat_bubble_24px,
                        null
                )
        )
    }


    private fun addGroupRooms() {
        // A contact without a uid adds no group rows, and an empty list adds nothing, header
        // included.
        val contactUid = contact.uid ?: return
        val rooms = POPRoomManager.getInstance(getApplication()).getAllGroupRoomsInCommon(contactUid)
        for (i in rooms.indices) {
            addRoomItem(rooms[i], i == 0)
        }
    }


    /**
     * updateMuteItem and updateBlockItem run here before their options exist, so they take their
     * insert branch. The mute option is passed with index 0, while the other items go through
     * adapter.addItem in call order.
     */
    private fun loadItems() {
        adapter.clear()
        updateMuteItem()
        addPhoneItem()
        addGroupRooms()
        updateBlockItem()
        addReportItem()
        // One notifyDataSetChanged after all additions redraws the rebuilt list; for an unblocked
        // room with two shared groups it holds six rows: mute, phone, group with header, group,
        // block, report.
        adapter.notifyDataSetChanged()
    }

    private fun updateBlockItem() {
        val room = room ?: return
        val blockIndex = adapter.currentItems.indexOfFirst {
            it is OptionItem && it.id == blockOption
        }
        // If the row is found, it is updated in place and only that position is notified;
        // otherwise it is appended, which during loadItems places it after the group rows.
        if (blockIndex != -1) {
            val blockItem = adapter.currentItems[blockIndex] as? OptionItem ?: return
            // Unblocked shows the block action with the ban icon in red; blocked shows unblock
            // with the unlocked icon in midnight blue.
            blockItem.setName(
                    if (!room.isBlockedRoom()) {
                        resources.getString(R.string.block_room)
                    } else {
                        resources.getString(R.string.unblock_room)
                    }
            )
            blockItem.setIconRes(if (!room.isBlockedRoom()) R.drawable.ic_ban_24px else R.drawable.ic_unlocked_24px)
            blockItem.setTextColor2(
                    resources.getColor(
                            if (!room.isBlockedRoom()) {
                                R.color.red_notification
                            } else {
                                R.color.midnight_blue_50
                            }
                    )
            )
            adapter.notifyItemChanged(blockIndex)
        } else {
            adapter.addItem(
                    OptionItem(
                            id = blockOption,
                            name = if (!room.isBlockedRoom()) {
                                resources.getString(R.string.block_room)
                            } else {
                                resources.getString(R.string.unblock_room)
                            },
                            iconRes = if (!room.isBlockedRoom()) R.drawable.ic_ban_24px else R.drawable.ic_unlocked_24px,
                            textColor = resources.getColor(
                                    if (!room.isBlockedRoom()) {
                                        R.color.red_notification
                                    } else {
                                        R.color.midnight_blue_50
                                    }
                            )
                    )
            )
        }
    }

    private fun addPhoneItem() {
        // A contact with no phone gets no phone row.
        val phone = contact.phone ?: return
        var formatted: String? = null
        try {
            val phoneUtil = PhoneNumberUtil.getInstance()
            // With an empty default region the parser accepts only numbers that carry a leading
            // plus and country code; for example, +33 612345678 gives country code 33 and region
            // FR.
            val number = PhoneNumberUtil.getInstance().parse(phone, "")
            formatted = phoneUtil.getRegionCodeForCountryCode(number.countryCode)
        } catch (e: NumberParseException) {
        }

        // A number that fails to parse still gets a row, showing the raw string with a null
        // country code.
        adapter.addItem(
                PhoneNumberItem(
                        phoneNumber = phone,
                        countryCode = formatted

                )
        )
    }

    private fun addReportItem() {
        // Added for every contact, with or without a room, and it is the last row loadItems adds.
        adapter.addItem(
                OptionItem(
                        id = reportOption,
                        name = resources.getString(R.string.report_contact),
                        iconRes = 2131230971,
                        textColor = resources.getColor(R.color.red_notification)
                )
        )
    }

    private fun updateMuteItem() {
        val room = room ?: return
        val muteIndex = adapter.currentItems.indexOfFirst {
            it is OptionItem && it.id == muteOption
        }
        // A blocked room hides the mute row entirely, removing it if present, so mute cannot be
        // toggled while the room is blocked.
        if (room.isBlockedRoom()) {
            if (muteIndex != -1) {
                adapter.removeItem(muteIndex)
            }
            return
        }

        // Name and icon are updated in place; the purple text colour is set only when the row is
        // created.
        if (muteIndex != -1) {
            val muteItem = adapter.currentItems[muteIndex] as? OptionItem ?: return
            muteItem.setName(
                    if (room.isMuted) {
                        resources.getString(R.string.unmute_notifications)
                    } else {
                        resources.getString(R.string.mute_notifications)
                    }
            )
            muteItem.setIconRes(if (!room.isMuted) R.drawable.ic_volume_24px else R.drawable.ic_volume_off_24px)
            adapter.notifyItemChanged(muteIndex)
        } else {
            // Inserted at the top, so it returns to the front of the list when unblocking adds it
            // back.
            adapter.addItem(0,
                    OptionItem(
                            id = muteOption,
                            name = if (!room.isMuted) {
                                resources.getString(R.string.mute_notifications)
                            } else {
                                resources.getString(R.string.unmute_notifications)
                            },
                            iconRes = if (!room.isMuted) R.drawable.ic_volume_24px else R.drawable.ic_volume_off_24px,
                            textColor = resources.getColor(R.color.main_purple)
                    )
            )
        }
    }

    /**
     * Only OptionItem rows act on a click; phone and group rows do nothing.
     */
    fun onItemClick(position: Int) {
        val item = adapter.getItem(position)
        if (item is OptionItem) {
            handleOption(item.id)
        }
    }


    /**
     * Combines the signed-in user's uid and phone from POPAuthManager with the contact's uid into
     * one report event for getReportEvent observers.
     */
    private fun reportContact() {
        val uid = POPAuthManager.getInstance(getApplication()).uid
        val phone = POPAuthManager.getInstance(getApplication()).getPhoneNumberString()
        val contactUid = contact.uid ?: return

        reportData.value = ReportContactDataEvent(
                authorUid = uid,
                authorPhone = phone,
                contactUid = contactUid
        )
    }

    /**
     * The roomUid path takes the room's other direct contributor as the contact; the contactUid
     * path reads the contact from Realm and looks up its room. An unresolved contact, or both ids
     * null, throws, so contact is set before any row is built.
     */
    init {
        if (roomUid != null) {
            room = POPRoomManager.getInstance(getApplication()).getRoom(roomUid)
            contact = room?.directRoomOtherContributor() ?: throw Exception()
        } else if (contactUid != null) {
            contact = ContactR.findInDb(contactUid, realm) ?: throw Exception()
            room = POPRoomManager.getInstance(getApplication()).getRoom(contact)
        } else {
            throw Exception()
        }

        fullName.value = contact.getFullName()
        contactUidData.value = contact.uid
        // The adapter is published before loadItems, so observers receive the same instance that
        // loadItems then fills.
        adapterLiveData.value = adapter
        loadItems()
    }

    /**
     * Either validator returning a message ends the call with no write and no signal. Both names
     * go into one Realm transaction, so a valid pair is stored together, and fullName is then
     * recomputed.
     */
    fun saveContactName(firstName: String, lastName: String) {
        if (validateFirstName(firstName) != null) return
        if (validateLastName(lastName) != null) return
        POPRealmManager.getRealm().executeTransaction { realm ->
            this.contact.setLocalFirstName(firstName, realm)
            this.contact.setLocalLastName(lastName, realm)
        }
        fullName.value = contact.getFullName()
    }



    /**
     * Ids that match none of the three options are ignored.
     */
    private fun handleOption(option: String) {
        when (option) {
            blockOption -> toggleBlock()
            reportOption -> reportContact()
            muteOption -> toggleMute()
        }

    }

    /**
     * Emits the contact's currently stored first and last names as a one-off event.
     */
    fun postContactName() {
        contactNameData.value =
                ContactNameDataEvent(
                        contact.firstName,
                        contact.getLastName()
                )
    }

    /**
     * Valid lengths are 2 to 50: "A" returns the minimum-length message with 2, a 51-character
     * name returns the maximum-length message with 50, and "Ann" returns null.
     */
    fun validateFirstName(firstName: String): String? {
        if (firstName.isEmpty() || firstName.length < 2) {
            return resources.getFormattedString(R.string.first_name_min_len_error, 2)
        }
        if (firstName.length > 50) {
            return resources.getFormattedString(R.string.first_name_max_len_error, 50)

        }
        return null

    }

    /**
     * There is only an upper bound: an empty last name returns null, and 51 characters returns the
     * max-length message.
     */
    fun validateLastName(lastName: String): String? {
        if (lastName.length > 50) {
            return resources.getFormattedString(R.string.last_name_max_len_error, 50)
        }
        return null
    }

}
