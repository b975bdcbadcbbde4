/*
 * Backs a screen for adding contacts to an existing room. It queries the contacts not yet in the
 * room and fills a shared ContactAdapter with one row per contact. It tracks which rows the user
 * picks and finally sends their uids to the room manager. initialize must run first: it loads the
 * room and contacts, attaches a Realm change listener that rebuilds the list, and publishes the
 * adapter. toggleContactSelection keeps selectedContacts in step with the adapter's selection,
 * rejecting picks that overfill the room or hit a blocked contact and reporting each case through
 * its own event LiveData.
 */
package com.renridex.pop.addcontact.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.renridex.pop.invite.InviteDataEvent
import com.renridex.pop.sessionstate.ContactAdapter
import com.renridex.pop.sessionstate.ContactListItem
import com.renridex.pop.sessionstate.ContactSection
import com.renridex.pop.contactlist.ContactListViewModel.ContactType
import com.renridex.pop.utils.KeyboardUtils
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPRoomManager
import com.renridex.poplib.manager.PopContactManager
import com.renridex.poplib.model.PopContactR
import com.renridex.poplib.model.realmPersisted.ContactR
import com.renridex.poplib.model.realmPersisted.RoomR
import io.realm.RealmResults
import androidx.lifecycle.MutableLiveData

class AddContactViewModel(
    private val roomUid: String,
    application: Application
) : AndroidViewModel(application) {

    /**
     * One adapter instance lives for the whole ViewModel; populateAdapter clears and refills it
     * rather than creating a new one, so the LiveData published in initialize stays valid.
     */
    private val adapter = ContactAdapter(null)

    private val adapterLiveData = MutableLiveData<ContactAdapter>()
    private val blockedContactEvent = MutableLiveData<RoomContactPair>()
    private val blockedContactEvents = blockedContactEvent.toSingleEvent()

    private val roomFullEvent = MutableLiveData<Unit>()
    private val roomFullEvents = roomFullEvent.toSingleEvent()

    private val dialogEvent = MutableLiveData<InviteDataEvent>()
    private val dialogEvents = dialogEvent.toSingleEvent()

    private val messageEvent = MutableLiveData<String>()
    private val messageEvents = messageEvent.toSingleEvent()

    private val completedEvent = MutableLiveData<Unit>()
    private val completedEvents = completedEvent.toSingleEvent()

    /**
     * Mirrors the adapter's selected rows as contact models; populateAdapter empties it, so any
     * Realm-driven rebuild also drops the current selection.
     */
    private val selectedContacts = arrayListOf<PopContactR>()

    private var room: RoomR? = null
    /**
     * Live Realm query whose change listener triggers rebuilds; it is replaced in loadContacts and
     * its listeners are removed in closeContacts.
     */
    private var contactsNotInRoom: RealmResults<ContactR>? = null

    private fun observeContactChanges() {
        // Relies on loadContacts having set contactsNotInRoom; if it is still null, no listener is
        // attached.
        contactsNotInRoom?.addChangeListener { _, changeSet ->

            val deletions = changeSet.deletions
            val insertions = changeSet.insertions

            // Changes that only modify existing rows skip the rebuild, so editing a contact keeps
            // the user's selection intact.
            if (deletions.isEmpty() && insertions.isEmpty()) {
                return@addChangeListener
            }

            populateAdapter()
        }
    }

    private fun loadContacts() {

        // Detaches listeners from the previous results before replacing them, so calling
        // initialize again does not leave an old query triggering rebuilds.
        contactsNotInRoom?.removeAllChangeListeners()
        contactsNotInRoom = PopContactManager.getInstance(getApplication()).getAllContactsNotInRoom(roomUid)
        room = POPRoomManager.getInstance(getApplication()).getRoom(roomUid)

        POPAnalyticsManager.getInstance(getApplication()).sendOpenAddContactToWebchatEvent()

        populateAdapter()
    }

    private fun populateAdapter() {
        adapter.setMode(2)
        adapter.clear()
        selectedContacts.clear()

        // With no query or no matching contacts the adapter stays cleared and shows nothing.
        if (contactsNotInRoom == null || contactsNotInRoom?.isEmpty()!!) {
            return
        }

        val contactSeparator = ContactSection(ContactType.CONTACT)

        // Rows are inserted at increasing positions, so the adapter keeps the Realm query's order.
        var index = 0

        contactsNotInRoom?.forEach {
            val popContact = PopContactR.fromContacts(it, 4, POPRealmManager.getRealm())
            val contact = ContactListItem(contactSeparator, popContact, false, getApplication())
            adapter.addItem(index, contact)
            index++
        }
    }

    private fun notifyRoomFull() {
        roomFullEvent.value = Unit
    }

    private fun notifyBlockedContact(contact: PopContactR) {
        // Falls back to lname when name is null.
        val name = if (contact.name != null) contact.name!! else contact.lname
        val contactRoomUid = contact.roomServerUid

        // No event is sent for a contact without a server uid, since unblockContact later finds
        // the row by that uid.
        contactRoomUid?.let {
            blockedContactEvent.value = RoomContactPair(it, name)
        }
    }

    fun unblockContact(roomServerUid: String) {
        val item = adapter.currentItems.find {
            val listItem = it as ContactListItem
            listItem.popContact.roomServerUid == roomServerUid
        }

        item?.let {

            // Recomputes the position of the same row, because notifyItemChanged and the click
            // listener need an index rather than the item.
            val index = adapter.currentItems.indexOfFirst {
                val listItem = it as ContactListItem
                listItem.popContact.roomServerUid == roomServerUid
            }

            if (index == -1) {
                return
            }

            // Clears the flag on the in-memory model at once and persists the unblock through the
            // room manager with an empty callback.
            it.popContact.isBlocked = false

            it.popContact.roomServerUid?.let {roomServerUid ->
                POPRoomManager.getInstance(getApplication()).markAsUnblocked(roomServerUid) { }
            }

            adapter.notifyItemChanged(index)
            // Invokes the adapter's click listener for that row as if it were tapped, so the
            // selection is attempted again now that the contact is unblocked.
            adapter.mItemClickListener.onItemClick(null, index)
        }
    }

    fun onForceShare(forceShare: Boolean) {}

    fun closeContacts() {
        contactsNotInRoom?.removeAllChangeListeners()
    }

    override fun onCleared() {
        closeContacts()
        super.onCleared()
    }

    fun toggleContactSelection(position: Int): Boolean {
        // Rows that are not ContactListItem return false and leave the selection unchanged.
        val contact = adapter.getItem(position) as? ContactListItem ?: return false

        // Toggles first and validates afterwards, because the count below reads the adapter's
        // selection after the toggle; each rejection toggles back.
        adapter.toggleSelection(position)
        adapter.notifyItemChanged(position)

        val selectedNewContacts = adapter.selectedItemCount
        val currentAddedContacts = room?.contacts?.size ?: 0
        // The extra 1 is counted on top of existing and newly picked contacts, for example 3
        // picked plus 17 in the room plus 1 gives 21, which is allowed, while a fourth pick gives
        // 22 and is rejected.
        val totalContacts = selectedNewContacts + currentAddedContacts + 1

        if (totalContacts > 21) {
            adapter.toggleSelection(position)
            adapter.notifyItemChanged(position)
            notifyRoomFull()
            return false
        }

        // Checked after the size limit, so a full room is reported ahead of a blocked contact.
        if (contact.popContact.isBlocked) {
            adapter.toggleSelection(position)
            adapter.notifyItemChanged(position)
            notifyBlockedContact(contact.popContact)
            return false
        }

        // After a deselect, the contact is removed from the list if present and the call still
        // reports success.
        if (!adapter.isSelected(position)) {

            val contactToRemove = selectedContacts.firstOrNull { c ->
                c == contact.popContact
            }

            contactToRemove?.let {
                selectedContacts.remove(contact.popContact)
            }

            return true
        }

        // Guards against duplicates when the same row is selected again.
        if (!selectedContacts.contains(contact.popContact)) {
            selectedContacts.add(contact.popContact)
        }

        return true
    }

    fun initialize() {
        // The order matters: contacts must be loaded before observeContactChanges can attach to
        // them, and the adapter is published last with its rows already filled.
        KeyboardUtils.hideKeyboard(getApplication<Application>())
        loadContacts()
        observeContactChanges()
        adapterLiveData.value = adapter
    }

    fun addSelectedContacts() {
        // Contacts whose contact or uid is null are skipped silently, so the server may receive
        // fewer uids than were selected.
        val addableContacts = arrayListOf<String>()

        selectedContacts.forEach {
            it.contact?.uid?.let { uid ->
                addableContacts.add(uid)
            }
        }

        // Send add contact to webchat event
        POPAnalyticsManager.getInstance(getApplication()).sendAddContactToWebchatEvent()

        // The server knows the room by its server uid (roomUid may be the local one). The completed
        // event fires only from the manager's callback, which runs off the main thread.
        POPRoomManager.getInstance(getApplication()).addContactsToRoom(room?.serverUid ?: roomUid, addableContacts) {
            completedEvent.postValue(Unit)
        }
    }

    fun getAdapterLiveData(): MutableLiveData<ContactAdapter> {
        return adapterLiveData
    }

    fun getCompletedEvents(): LiveData<Unit> {
        return completedEvents
    }

    fun getMessageEvents(): LiveData<String> {
        return messageEvents
    }

    fun getDialogEvents(): LiveData<InviteDataEvent> {
        return dialogEvents
    }

    /**
     * Returns the same list this ViewModel mutates, not a copy.
     */
    fun getSelectedContacts(): ArrayList<PopContactR> {
        return selectedContacts
    }

    fun getRoomFullEvents(): LiveData<Unit> {
        return roomFullEvents
    }

    fun getBlockedContactEvents(): LiveData<RoomContactPair> {
        return blockedContactEvents
    }

    /**
     * Carries what the blocked-contact prompt needs: the server uid that unblockContact takes and
     * a name to show.
     */
    class RoomContactPair(
        val roomServerUid: String,
        val contactName: String
    )
}
