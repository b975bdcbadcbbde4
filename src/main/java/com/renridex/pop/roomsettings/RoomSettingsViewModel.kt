/*
 * Backs a room settings screen: it loads one room when constructed, fills a FlexibleAdapter with a
 * participant count row, an add-friends row, one row per contact and option rows, and exposes that
 * adapter along with the room name and creation time through LiveData. Clicks arrive through
 * onItemClick and either emit an event for the screen or call the room manager to mute, leave,
 * rename, delete or upload a photo. Manager callbacks clear the loading flag, re-read the cached
 * room and edit the list in place with notify calls. The room must exist for roomUid, or
 * construction throws.
 */
package com.renridex.pop.roomsettings

import android.app.Application
import android.content.ContentResolver
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.renridex.pop.R
import com.renridex.pop.invite.InviteDataEvent
import com.renridex.pop.roomsettings.items.AddFriendsItem
import com.renridex.pop.roomsettings.items.ContactItem
import com.renridex.pop.roomsettings.items.OptionItem
import com.renridex.pop.roomsettings.items.ParticipantNumberItem
import com.renridex.pop.roomsettings.items.RoomSettingsItem
import com.renridex.pop.utils.ResourceProvider
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPBranchManager
import com.renridex.poplib.manager.POPRoomManager
import com.renridex.poplib.manager.PopContactManager
import com.renridex.poplib.model.realmPersisted.ContactR
import com.renridex.poplib.model.realmPersisted.RoomR


import io.realm.Realm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import eu.davidea.flexibleadapter.FlexibleAdapter

/**
 * roomUid is the local key used to find the room and to query contacts for invitations, while the
 * room's serverUid is what every server call receives.
 */
class RoomSettingsViewModel(private val roomUid: String, application: Application) : AndroidViewModel(application) {

    /**
     * Holds the same adapter instance for the view model's whole life, so list changes are made by
     * mutating the adapter, not by posting a new value.
     */
    val itemsLive = MutableLiveData<FlexibleAdapter<RoomSettingsItem>>()
    val roomNameLive = MutableLiveData<String>()
    val creationTimeLive = MutableLiveData<String>()
    /**
     * Set to true while a mute, rename, delete or leave call is pending, and back to false in that
     * call's callback.
     */
    val loadingLive = MutableLiveData<Boolean>(false)

    private val nameInput = MutableLiveData<String>()
    /**
     * Each private source is written here, and the screen observes only the wrapper that
     * toSingleEvent returns.
     */
    val nameInputLiveData: LiveData<String> = nameInput.toSingleEvent()

    private val quitSource = MutableLiveData<String>()
    val quitLiveData: LiveData<String> = quitSource.toSingleEvent()

    private val inviteSource = MutableLiveData<InviteDataEvent>()
    val inviteLiveData: LiveData<InviteDataEvent> = inviteSource.toSingleEvent()

    private val deleteSource = MutableLiveData<String>()
    val deleteLiveData: LiveData<String> = deleteSource.toSingleEvent()

    private val renameSource = MutableLiveData<String>()
    val renameLiveData: LiveData<String> = renameSource.toSingleEvent()

    private val serverUidSource = MutableLiveData<String>()
    /**
     * Set once in init and again after each finished photo upload, so observers get the server uid
     * again after an upload.
     */
    val serverUidLiveData: LiveData<String> = serverUidSource.toSingleEvent()

    private val inviteRequestSource = MutableLiveData<String>()
    val inviteRequestLiveData: LiveData<String> = inviteRequestSource.toSingleEvent()

    private val leaveSource = MutableLiveData<Unit>()
    val leaveLiveData: LiveData<Unit> = leaveSource.toSingleEvent()

    /**
     * Starts with a null list; populateItems fills it from init.
     */
    private val adapter = FlexibleAdapter<RoomSettingsItem>(null)

    private var room: RoomR
    // Option ids of the option items in the settings list
    private val exitAction = "exitRoom"
    private val muteAction = "muteRoom"
    private val deleteAction = "deleteRoom"

    private var resources : ResourceProvider

    init {
        // If no room exists for roomUid, a plain Exception is thrown, so the view model can't be
        // built for an unknown room.
        val room = POPRoomManager.getInstance(getApplication<Application>()).getRoom(roomUid) ?: throw Exception()
            this.room = room

            resources = ResourceProvider.getInstance(getApplication<Application>())

            roomNameLive.value = room.getRoomName(getApplication<Application>())
            // When ctime is null, creationTimeLive keeps no value.
            room.ctime?.let { creationTimeLive.setValue(formatCreationTime(it)) }
            serverUidSource.value = room.serverUid
            itemsLive.value = adapter
            populateItems()

    }

    private fun shareInvitation() {
        POPAnalyticsManager.getInstance(getApplication<Application>()).sendCreateInvitation()
        // The analytics event is still sent when the room has no server uid, but nothing else
        // happens.
        val serverId = room.serverUid ?: return
        val roomName = room.getRoomName(getApplication<Application>())

        // The invitation id arrives off the main thread, so the link is posted.
        POPRoomManager.getInstance(getApplication<Application>()).getRoomInvitationDop(serverId) {
            // If the invitation id comes back null, no invite event is emitted.
            it?.let { inviteDop ->
                POPBranchManager.getMVPInvitationLink(getApplication<Application>(), inviteDop, serverId, roomName) { invLink ->
                    inviteSource.postValue(InviteDataEvent(invLink, roomName, false))
                }
            }
        }
    }

    private fun validateRoomName(name: String): String?
    {
        return when {
            name.isEmpty() -> resources.getString(R.string.room_name_required_error)
            // The limit is 17 characters: a 17-character name passes and an 18-character name
            // returns the max-length message. A null result means the name is valid.
            name.length > 17 -> resources.getString(R.string.room_name_max_len_error)
            else -> null
        }
    }

    fun restorePhotoPath(outState: Bundle?) {
        // A null bundle resets photoPath to null.
        photoPath = outState?.getString(photoPathKey)
    }

    fun savePhotoPath(outState: Bundle) {
        photoPath?.let {
            outState.putString(photoPathKey, it)
        }
    }

    /**
     * Public entry for the screen to show an error before calling renameRoom, which drops invalid
     * names without any message.
     */
    fun validateName(firstName: String): String? {
        return validateRoomName(firstName)
    }

    private fun populateItems() {

        // Clearing first keeps repeated calls from duplicating rows.
        adapter.clear()

        // The order is count, add-friends (only while the room hasn't been left), contacts, then
        // mute and exit, or delete for a left room. leaveRoom later turns the first layout into
        // the second.
        adapter.addItem(ParticipantNumberItem(room.contacts.size))
        if (!room.hasLeft()) {
            adapter.addItem(AddFriendsItem())
        }
        room.contacts.forEach { addContactItem(it) }
        if (!room.hasLeft()) {
            addMuteItem()
            addExitItem()
        } else {
            addDeleteItem()
        }
        adapter.notifyDataSetChanged()
    }

    private fun formatCreationTime(date: Date): String {
        // On API 26 and up this uses the US short date and time formats, lowercased, so "PM"
        // becomes "pm". Older versions use a fixed pattern that gives, for example, "Mar 5, 03:07
        // PM".
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val locale = Locale.US
            val month = DateFormat.getDateInstance(DateFormat.SHORT, locale)
                .format(date).lowercase()
            val time = DateFormat.getTimeInstance(DateFormat.SHORT, locale)
                .format(date).lowercase()

            "$month $time"

        } else {
            val dateFormat = SimpleDateFormat("MMM d, hh:mm a", Locale.US)
            dateFormat.format(date)
        }
    }

    fun syncContactNames() {
        // Contacts are matched to rows by uid, and only the names change. Contacts with no
        // matching row are skipped, and one full refresh follows the loop.
        room.contacts.forEach { contact ->
            val item = adapter.currentItems.firstOrNull {
                it is ContactItem && it.contactId == contact.uid
            }
            item?.let { (it as ContactItem).setName(contact.getFullName()) }
        }
        adapter.notifyDataSetChanged()
    }

    fun onItemClick(position: Int) {
        // Other row types, such as the participant count, do nothing when clicked.
        when (val item = adapter.getItem(position)) {
            is AddFriendsItem -> inviteContacts()
            is ContactItem -> item.contactId?.let {
                // A contact row whose id is null emits nothing.
                nameInput.value = it
            }
            is OptionItem -> handleOption(item.id)
        }
    }

    private fun handleOption(option: String) {
        // An unknown option id is ignored.
        when (option) {
            exitAction -> postQuit()
            deleteAction -> postDelete()
            muteAction -> toggleMute()
        }
    }

    private fun toggleMute() {
        val serverUid = room.serverUid ?: return
        val onDone = {
            updateMuteItem()
            loadingLive.value = false
        }
        loadingLive.value = true
        // The direction comes from room.isMuted before the call. onDone then relabels the row from
        // room.isMuted again, so the label only flips if the room shows the new state by then.
        if (!room.isMuted)
            POPRoomManager.getInstance(getApplication<Application>()).markAsMuted(serverUid) { onDone() }
        else
            POPRoomManager.getInstance(getApplication<Application>()).markAsUnmuted(serverUid) { onDone() }
    }

    private fun updateMuteItem() {

        // The mute row is found by its id, because its position depends on how many contacts are
        // listed.
        val index = adapter.currentItems.indexOfFirst {
            it is OptionItem && it.id == muteAction
        }
        if (index == -1) return
        val item = adapter.currentItems[index] as? OptionItem ?: return
        val nameRes = if (room.isMuted) R.string.unmute_notifications else R.string.mute_notifications
        item.setName(resources.getString(nameRes))

        val iconRes = if (room.isMuted) R.drawable.ic_notifications_mute_24dp else R.drawable.ic_notifications_24
        item.setIconRes(iconRes)
        adapter.notifyItemChanged(index)
    }

    private fun postDelete() {
        deleteSource.value = room.getRoomName(getApplication<Application>())
    }

    fun uploadPhoto(uri: Uri, contentResolver: ContentResolver) {
        val id = room.serverUid ?: return
        POPRoomManager.getInstance(getApplication<Application>()).savePhotoAndUpload(uri, contentResolver, id) {
            serverUidSource.value = id
        }
    }

    fun renameRoom(name: String) {
        val serverUid = room.serverUid ?: return
        // An invalid name returns at once, with no server call and no loading change.
        validateRoomName(name)?.let { return }
        loadingLive.value = true
        POPRoomManager.getInstance(getApplication<Application>()).updateRoom(serverUid, name) { success ->
            roomNameLive.value = room.name
            loadingLive.value = false
        }
    }

    fun postRename() {
        renameSource.value = room.getRoomName(getApplication<Application>())
    }

    private fun postQuit() {
        quitSource.value = room.getRoomName(getApplication<Application>())
    }

    fun deleteRoom() {
        val serverUid = room.serverUid ?: return
        loadingLive.value = true
        // The screen is told through leaveLiveData once the call reports back.
        POPRoomManager.getInstance(getApplication<Application>()).markAsDeleted(serverUid, true) {
            loadingLive.value = false
            leaveSource.value = Unit
        }
    }

    fun leaveRoom() {
        room.serverUid?.let {
            loadingLive.value = true
            // The result arrives off the main thread; the list and loading change on the main one.
            POPRoomManager.getInstance(getApplication<Application>()).leave(it) { isSuccess -> GlobalScope.launch(Dispatchers.Main) {
                loadingLive.value = false
                if (isSuccess) {
                    // Each index is looked up again after a removal because removing a row shifts
                    // the positions of the rows after it. Removing add-friends, exit and mute and
                    // then appending delete gives the same layout populateItems builds for a left
                    // room.
                    var index = adapter.currentItems.indexOfFirst {
                        it is AddFriendsItem
                    }
                    if (index != -1) {
                        adapter.removeItem(index)
                    }

                    index = adapter.currentItems.indexOfFirst {
                        it is OptionItem && it.id == exitAction
                    }
                    if (index != -1)
                        adapter.removeItem(index)

                    index = adapter.currentItems.indexOfFirst {
                        it is OptionItem && it.id == muteAction
                    }
                    if (index != -1)
                        adapter.removeItem(index)

                    addDeleteItem()
                }
            } }
        }
    }

    private fun addContactItem(contact: ContactR) {
        // The default Realm instance is opened only to read the contact's local color, and use
        // closes it again right after.
        adapter.addItem(
            ContactItem(
                contact.uid,
                contact.getFullName(),
                null,
                null,
                imageKey = contact.uid,
                placeholderRes = R.drawable.profile_friend,
                color = Realm.getDefaultInstance().use { contact.getLocalColor(it) }
            )
        )
    }

    private fun addDeleteItem() {

        adapter.addItem(
            OptionItem(
                deleteAction, resources.getString(R.string.delete_chat),
                R.drawable.ic_delete_red_24dp,
                resources.getColor(R.color.main_purple)
            )
        )
    }

    private fun addExitItem() {
        adapter.addItem(
            OptionItem(
                exitAction, resources.getString(R.string.exit_group),
                R.drawable.exit_icon,
                resources.getColor(R.color.main_purple)
            )
        )
    }

    private fun addMuteItem() {
        // The label and icon follow the same rule as updateMuteItem, so a row built fresh matches
        // one that was toggled.
        val title = if (room.isMuted) R.string.unmute_notifications else R.string.mute_notifications
        val iconRes = if (room.isMuted) R.drawable.ic_notifications_mute_24dp else R.drawable.ic_notifications_24
        val colorRes = resources.getColor(R.color.main_purple)
        adapter.addItem(
            OptionItem(
                muteAction, resources.getString(title),
                iconRes,
                colorRes
            )
        )
    }

    private fun inviteContacts() {
        val contacts = PopContactManager.getInstance(getApplication<Application>()).getAllContactsNotInRoom(roomUid)
        // If any contact isn't in the room yet, the screen is asked to let the user pick from
        // them. Otherwise a shareable invitation link is requested instead.
        if (contacts.size > 0) {
            inviteRequestSource.value = roomUid
            return
        }
        shareInvitation()
    }

    /**
     * Kept across state saves through savePhotoPath and restorePhotoPath, under photoPathKey in
     * the Bundle.
     */
    private var photoPath: String? = null
    private val photoPathKey = "restoreCameraPhotoPathKey"

}
