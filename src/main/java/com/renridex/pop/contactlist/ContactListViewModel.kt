/*
 * Builds a contact list from two Realm query results, rooms and contacts, and reports list state
 * to the UI through one-shot events. setup must run first: it stores the group-creation flag,
 * loads both results, attaches change listeners that rebuild the list on inserts or deletions, and
 * then publishes the adapter. A click opens an existing room, finds or creates a direct room
 * inside a Realm transaction, or, for a blocked contact, emits a navigation event. unblockRoom
 * clears the block and replays the click, and removeRealmListeners detaches both listeners.
 */
package com.renridex.pop.contactlist

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.renridex.pop.R
import com.renridex.pop.sessionstate.ContactAdapter
import com.renridex.pop.sessionstate.ContactListItem
import com.renridex.pop.sessionstate.ContactSection
import com.renridex.pop.utils.KeyboardUtils
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.POPChatManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPRoomManager
import com.renridex.poplib.manager.PopContactManager
import com.renridex.poplib.model.PopContactR
import com.renridex.poplib.model.realmPersisted.ContactR
import com.renridex.poplib.model.realmPersisted.RoomR
import io.realm.RealmResults
import io.realm.Realm
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import eu.davidea.flexibleadapter.SelectableAdapter

class ContactListViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Maps each section kind to a string resource for its label; OTHER_CONTACT and SEARCH_RESULT
     * share the same label.
     */
    enum class ContactType(val labelRes: Int) {
        FREQUENT(R.string.frequent),
        RECENT(R.string.recent),
        CONTACT(R.string.contact_pop_user),
        OTHER_CONTACT(R.string.contacts),
        SEARCH_RESULT(R.string.contacts)
    }

    /**
     * The one adapter instance is reused: rebuildItems clears and refills it, and setup publishes
     * this same object through adapterData.
     */
    private val adapter = ContactAdapter(null)
    val adapterData = MutableLiveData<ContactAdapter>()

    val loadingState = MutableLiveData<Boolean>()
    /**
     * Both results are kept as fields so their listeners stay attached and removeRealmListeners
     * can later detach them.
     */
    private var roomResults: RealmResults<RoomR>? = null
    private var contactResults: RealmResults<ContactR>? = null
    private var inGroupCreationMode: Boolean = false

    private val groupCreatedTrigger = MutableLiveData<Unit>()
    /**
     * Each private trigger is exposed to observers only through toSingleEvent.
     */
    val groupCreatedEvent: LiveData<Unit> = groupCreatedTrigger.toSingleEvent()
    private val groupRefreshTrigger = MutableLiveData<Unit>()
    val groupRefreshEvent: LiveData<Unit> = groupRefreshTrigger.toSingleEvent()
    private val emptyTrigger = MutableLiveData<Unit>()
    val emptyEvent: LiveData<Unit> = emptyTrigger.toSingleEvent()
    private val contentTrigger = MutableLiveData<Unit>()
    val contentEvent: LiveData<Unit> = contentTrigger.toSingleEvent()
    private val navigationTrigger = MutableLiveData<PendingNavigation>()
    val navigationEvent: LiveData<PendingNavigation> = navigationTrigger.toSingleEvent()
    private val openRoomTrigger = MutableLiveData<String>()
    val openRoomEvent: LiveData<String> = openRoomTrigger.toSingleEvent()

    fun removeRealmListeners() {
        roomResults?.removeAllChangeListeners()
        contactResults?.removeAllChangeListeners()
    }

    fun onItemClick(position: Int) {
        // Rows at positions that are not ContactListItem are ignored.
        val item = adapter.getItem(position) as? ContactListItem ?: return
        // A blocked contact does not open a room: its selection is toggled, the row is redrawn,
        // and a navigation event is emitted instead.
        if (item.popContact.isBlocked) {
            adapter.toggleSelection(position)
            adapter.notifyItemChanged(position)
            emitNavigation(item.popContact)
            return
        }
        val roomUid = item.popContact.roomUid
        // A known room uid is opened directly. Otherwise the direct room is looked up or created
        // inside a write transaction, so that creation can use realmT.
        if (roomUid != null) {
            openRoomTrigger.value = roomUid
        } else {
            POPRealmManager.realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realmT: Realm) {
                    // Leaving the transaction here emits nothing, as does a null result from
                    // createEmptyDirectRoom below.
                    val contact = item.popContact.contact ?: return
                    var room = POPRoomManager.getInstance(getApplication<Application>()).getRoom(contact)
                    if (room == null) {
                        room = POPChatManager.getInstance(getApplication<Application>()).createEmptyDirectRoom(contact, realmT) ?: return
                    }
                    // executeTransaction runs synchronously on the calling thread, and setting
                    // value from here requires that thread to be the main thread.
                    openRoomTrigger.value = room.uid
                }
            })
        }
    }

    class PendingNavigation(val roomServerUid: String, val contactName: String)

    fun setup(isInGroupCreationMode: Boolean) {
        /**
         * The flag is stored before loadRealmResults, because rebuildItems reads it to choose
         * which events to fire.
         */
        inGroupCreationMode = isInGroupCreationMode
        KeyboardUtils.hideKeyboard(getApplication<Application>())
        loadRealmResults()
        registerRealmListeners()
        adapterData.value = adapter
    }

    fun unblockRoom(roomServerUid: String) {
        val items = adapter.currentItems
        // Returns without any change when no listed item has this room server uid.
        val popContact = items.firstOrNull { it.popContact.roomServerUid == roomServerUid } ?: return
        val position = items.indexOfFirst { it.popContact.roomServerUid == roomServerUid }
        if (position == -1) return
        popContact.popContact.isBlocked = false
        popContact.popContact.roomServerUid?.let {
            POPRoomManager.getInstance(getApplication<Application>()).markAsUnblocked(it, { })
        }
        adapter.notifyItemChanged(position)
        // Replays a click at the same position through the adapter's own click listener.
        adapter.mItemClickListener.onItemClick(null, position)
    }

    private fun emitNavigation(contact: PopContactR) {
        // Falls back to lname when name is null. No event is emitted when roomServerUid is null.
        val name = contact.name ?: contact.lname
        contact.roomServerUid?.let {
            navigationTrigger.value = PendingNavigation(it, name)
        }
    }

    private fun loadRealmResults() {
        roomResults = PopContactManager.getInstance(getApplication<Application>()).getRooms()
        contactResults = PopContactManager.getInstance(getApplication<Application>()).getContacts()
        rebuildItems()
    }

    private fun registerRealmListeners() {
        // Only insertions and deletions trigger a rebuild; changes to existing rows leave the list
        // as it is.
        roomResults?.addChangeListener { _, changeSet ->
            if (changeSet.deletions.isNotEmpty() || changeSet.insertions.isNotEmpty()) {
                rebuildItems()
            }
        }
        contactResults?.addChangeListener { _, changeSet ->
            if (changeSet.deletions.isNotEmpty() || changeSet.insertions.isNotEmpty()) {
                rebuildItems()
            }
        }
    }

    private fun rebuildItems() {
        // Each rebuild resets the selection mode and empties the adapter before refilling it.
        adapter.mode = SelectableAdapter.Mode.MULTI
        adapter.clear()

        // newPos rises with every added item, so all room items come first and contact items
        // follow them.
        var newPos = 0
        // Each section flags its own first item
        var addContactSection = true

        roomResults?.takeIf { !it.isEmpty() }?.let { rooms ->
            val section = ContactSection(ContactType.RECENT)
            // Only the first room item is flagged as the start of its section.
            var addSection = true
            for (room in rooms) {
                val contact = PopContactR.fromRoom(room, PopContactR.TYPE_RECENT, POPRealmManager.realm, getApplication<Application>())
                adapter.addItem(newPos++, ContactListItem(section, contact, addSection, getApplication<Application>()))
                addSection = false
            }
        }

        contactResults?.takeIf { !it.isEmpty() }?.let { contacts ->
            val section = ContactSection(ContactType.CONTACT)
            for (contact in contacts) {
                // Contacts that already have a direct room are listed under recent
                val room = roomResults?.firstOrNull { contact.uid == it.directRoomOtherContributor()?.uid }
                // Each contact is checked against every room, so a contact that has a direct room
                // is left out of this section.
                if (room == null) {
                    val popContact = PopContactR.fromContacts(contact, 4, POPRealmManager.realm)
                    adapter.addItem(newPos++, ContactListItem(section, popContact, addContactSection, getApplication<Application>()))
                    addContactSection = false
                }
            }
        }

        // For example, one room and one contact give an itemCount of 2, which fires the empty
        // event. Three or more items fire the group-created event, and then the mode decides
        // between empty plus refresh, or content.
        if (adapter.itemCount <= 2) {
            emptyTrigger.value = Unit
        } else {
            groupCreatedTrigger.value = Unit
            if (inGroupCreationMode) {
                emptyTrigger.value = Unit
                groupRefreshTrigger.value = Unit
            } else {
                contentTrigger.value = Unit
            }
        }
    }

    fun importContacts() {
        if (KeyboardUtils.canImportContacts(getApplication<Application>())) {
            PopContactManager.getInstance(getApplication<Application>()).importLocalContact()
            // importLocalContact runs synchronously first. bindContacts then runs on the Default
            // dispatcher in GlobalScope, so it is not cancelled when this ViewModel is cleared.
            GlobalScope.launch(Dispatchers.Default) {
                PopContactManager.getInstance(getApplication<Application>()).bindContacts()
            }
        }
    }
}
