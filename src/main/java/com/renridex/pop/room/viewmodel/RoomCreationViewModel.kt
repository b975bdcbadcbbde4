/*
 * Drives a contact picker for creating a room: all contacts are loaded from Realm into one
 * ContactAdapter, picked contacts are tracked in a list, and createRoom builds the room from that
 * list. A Realm change listener refills the adapter when contacts are inserted or deleted, and the
 * adapter is published once through adapterLiveData. toggleSelection enforces the selection rules
 * and answers the screen through single-shot LiveData events: a refresh when the limit is hit, a
 * navigation event for a blocked contact, and the new room's uid after creation.
 * removeContactsListener detaches every change listener on the results.
 */
package com.renridex.pop.room.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.renridex.pop.sessionstate.ContactAdapter
import com.renridex.pop.sessionstate.ContactListItem
import com.renridex.pop.sessionstate.ContactSection
import com.renridex.pop.contactlist.ContactListViewModel.ContactType
import com.renridex.pop.utils.KeyboardUtils
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.POPChatManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPRoomManager
import com.renridex.poplib.manager.PopContactManager
import com.renridex.poplib.model.PopContactR
import com.renridex.poplib.model.realmPersisted.ContactR
import io.realm.OrderedCollectionChangeSet
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmResults
import androidx.lifecycle.MutableLiveData

class RoomCreationViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Room uid and display name of a blocked contact the user tried to select.
     */
    class NavigationEvent(private val roomServerUid: String, private val contactName: String) {
        fun getContactName() = contactName
        fun getRoomServerUid() = roomServerUid
    }

    /**
     * One adapter for the ViewModel's whole life; rebuilds clear and refill it instead of
     * replacing it, so observers keep a valid reference.
     */
    private val adapter: ContactAdapter = ContactAdapter(null)
    val adapterLiveData: MutableLiveData<ContactAdapter> = MutableLiveData()

    private val navigationEvent: MutableLiveData<NavigationEvent> = MutableLiveData()
    val navigationEvents: LiveData<NavigationEvent> = navigationEvent.toSingleEvent()

    private val refreshEvent: MutableLiveData<Unit> = MutableLiveData()
    val refreshEvents: LiveData<Unit> = refreshEvent.toSingleEvent()

    private val toastEvent: MutableLiveData<String> = MutableLiveData()
    val toastEvents: LiveData<String> = toastEvent.toSingleEvent()

    private var contactResults: RealmResults<ContactR>? = null
    /**
     * Picked contacts, kept in step with the adapter's selection by toggleSelection and mapped to
     * ContactR in createRoom.
     */
    val selectedContacts: ArrayList<PopContactR> = ArrayList()

    init {
        KeyboardUtils.hideKeyboard(getApplication<Application>())
        // Must run before observeContactChanges: contactResults is null until here, and the safe
        // call there would skip adding the listener.
        subscribeToContacts()
        observeContactChanges()

        // Publish the adapter to observers
        adapterLiveData.value = adapter
    }

    private fun observeContactChanges() {
        contactResults?.addChangeListener(object : OrderedRealmCollectionChangeListener<RealmResults<ContactR>> {
            override fun onChange(contacts: RealmResults<ContactR>, changeSet: OrderedCollectionChangeSet?) {
                // Changes to existing contacts alone do not rebuild the list; only insertions or
                // deletions do.
                if (changeSet!!.deletions.isNotEmpty() || changeSet.insertions.isNotEmpty()) {
                    rebuildAdapter()
                }
            }
        })
    }
    private fun subscribeToContacts() {
        contactResults = PopContactManager.getInstance(getApplication()).getAllContacts()
        rebuildAdapter()
    }

    /**
     * The adapter is cleared first, so null or empty results leave an empty list; otherwise each
     * contact is added at its index in the results, keeping Realm's order.
     */
    private fun rebuildAdapter() {
        adapter.mode = 2
        adapter.clear()

        val results = contactResults
        if (results == null || results.isEmpty()) {
            return
        }

        val section = ContactSection(ContactType.CONTACT)
        contactResults?.forEachIndexed { tabIndex, contact ->
            adapter.addItem(tabIndex, ContactListItem(section, PopContactR.fromContacts(contact, 4, POPRealmManager.realm), false, getApplication()))
        }
    }

    private fun emitRefreshEvent() {
        refreshEvent.value = Unit
    }
    private fun emitNavigationEvent(contact: PopContactR) {
        // Falls back to lname when name is null; no event is emitted when the contact has no
        // roomServerUid.
        val contactName: String = contact.name ?: contact.lname
        val uid = contact.roomServerUid
        uid?.let {
            navigationEvent.value = NavigationEvent(it, contactName)
        }
    }

    /**
     * Runs in a Realm transaction; picked entries whose contact is null are skipped, and on
     * success the new room's uid is posted as a toast event.
     */
    fun createRoom(name: String) {
        POPRealmManager.realm.executeTransaction { realm ->
            val selectedContacts: ArrayList<ContactR> = ArrayList()
            this.selectedContacts.forEach {
                it.contact?.let { it1 -> selectedContacts.add(it1) }
            }
            val room = POPChatManager.getInstance(getApplication()).createEmptyRoom(name, selectedContacts, realm)
            if (room != null) {
                toastEvent.value = room.uid
            }

        }
    }

    fun removeContactsListener() {
        contactResults?.removeAllChangeListeners()
    }

    /**
     * Toggle contact selection.
     * Returns true if the selection change was kept,
     * false if it was undone.
     */
    fun toggleSelection(position: Int): Boolean {

        // A position that does not hold a ContactListItem returns false without touching the
        // selection.
        val contact = adapter.getItem(position) as? ContactListItem
            ?: return false

        // Toggle selection
        adapter.toggleSelection(position)
        adapter.notifyItemChanged(position)

        // At most 10 contacts can be selected
        if (adapter.selectedItemCount > 10) {
            // Undo selection
            adapter.toggleSelection(position)
            adapter.notifyItemChanged(position)

            emitRefreshEvent()
            return false
        }

        // A blocked contact is never kept selected; a navigation event for its room is sent
        // instead. This runs after the limit check, so at the limit a blocked contact gets a
        // refresh rather than navigation.
        if (contact.popContact.isBlocked) {

            // Undo selection
            adapter.toggleSelection(position)
            adapter.notifyItemChanged(position)
            emitNavigationEvent(contact.popContact)

            return false
        }

        if (!adapter.isSelected(position)) {
            selectedContacts.remove(contact.popContact)
        } else {
            // Guards against duplicates if the same contact is selected again after other changes.
            if (!selectedContacts.contains(contact.popContact))
                selectedContacts.add(contact.popContact)
        }

        return true
    }
    /**
     * Acts on the first adapter item whose contact has this room uid and does nothing when none
     * matches. It clears the blocked flag locally, reports the room to POPRoomManager with an
     * empty callback, redraws the row, then calls the adapter's item click listener with null and
     * that index.
     */
    fun unblockRoom(roomServerUid: String) {
        val contact = adapter.getCurrentItems().firstOrNull {
            it.popContact.roomServerUid == roomServerUid
        }

        contact?.let { item ->
            val index = adapter.getCurrentItems().indexOfFirst {
                it.popContact.roomServerUid == roomServerUid
            }
            if (index != -1) {
                item.popContact.isBlocked = false
                item.popContact.roomServerUid?.let { roomUid ->
                    POPRoomManager.getInstance(getApplication()).markAsUnblocked(roomUid) {}
                }
                adapter.notifyItemChanged(index)
                adapter.mItemClickListener.onItemClick(null, index)
            }
        }
    }

}
