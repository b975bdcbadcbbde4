/*
 * Builds the list behind a ContactAdapter from Realm query results and turns taps into navigation
 * events. Without a filter it shows recent rooms first, then contacts that have no direct room in
 * that list. With a filter it shows one search-result section of matching rooms, contacts and
 * local contacts. Realm change listeners rebuild the list when rows are inserted or deleted. Call
 * initialize first, because it loads the results, attaches the listeners and publishes the
 * adapter; closeResults detaches the listeners again.
 */
package com.renridex.pop.roomlist

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.renridex.pop.contactlist.ContactListViewModel.ContactType
import com.renridex.pop.sessionstate.ContactAdapter
import com.renridex.pop.sessionstate.ContactListItem
import com.renridex.pop.sessionstate.ContactSection
import com.renridex.pop.sessionstate.ListSorter
import com.renridex.pop.utils.KeyboardUtils
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPChatManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPRoomManager
import com.renridex.poplib.manager.PopContactManager
import com.renridex.poplib.model.PopContactR
import com.renridex.poplib.model.realmPersisted.ContactR
import com.renridex.poplib.model.realmPersisted.LocalContactR
import com.renridex.poplib.model.realmPersisted.RoomR
import io.realm.RealmResults
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import android.app.Application
import eu.davidea.flexibleadapter.items.IFlexible
import kotlinx.coroutines.Dispatchers

class RoomListViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Both stay null until loadData runs. The change listeners in observeChanges hang on these
     * result objects.
     */
    private var rooms: RealmResults<RoomR>? = null
    private var contacts: RealmResults<ContactR>? = null

    /**
     * A null or blank value selects the unfiltered layout in refreshList.
     */
    private var filter: String? = null

    /**
     * This is true while the search layout is showing. It lets loadFiltered clear the adapter only
     * on the switch from the unfiltered layout; later searches replace rows through updateDataSet.
     */
    private var searching = false

    private val adapter = ContactAdapter(null)
    val adapterLiveData = MutableLiveData<ContactAdapter>()

    /**
     * Only importContacts sets this to true, and only when the adapter is empty. refreshList only
     * ever sets it to false.
     */
    private val emptyState = MutableLiveData<Boolean>()
    val emptyStateData = emptyState.toSingleEvent()

    private val refreshSignal = MutableLiveData<Unit>()
    val refreshSignalData = refreshSignal.toSingleEvent()

    private val openRoom = MutableLiveData<OpenRoomRequest>()
    val openRoomData = openRoom.toSingleEvent()

    private val navigateRoom = MutableLiveData<String>()
    val navigateRoomData = navigateRoom.toSingleEvent()

    private fun observeChanges() {
        // Only insertions and deletions trigger a rebuild. Edits to an existing room leave the
        // list as it is.
        rooms?.addChangeListener { next, changeSet ->
            val deletions = changeSet.deletions
            val insertions = changeSet.insertions

            if (deletions.isNotEmpty() || insertions.isNotEmpty()) {
                refreshList()
            }
        }

        contacts?.addChangeListener { next, changeSet ->
            val deletions = changeSet.deletions
            val insertions = changeSet.insertions

            if (deletions.isNotEmpty() || insertions.isNotEmpty()) {
                refreshList()
            }
        }
    }

    private fun loadData() {
        // These unfiltered results feed the unfiltered layout and carry the listeners. Filtered
        // layouts query again on every refresh.
        rooms = PopContactManager.getInstance(getApplication()).getAllRooms()
        contacts = PopContactManager.getInstance(getApplication()).getContacts()

        refreshList()
    }

    private fun loadUnfiltered() {
        searching = false

        // The unfiltered layout is rebuilt from scratch each time, so nothing from an earlier
        // layout survives.
        adapter.clear()

        rooms?.let { roomsList ->
            if (roomsList.isNotEmpty()) {
                // Rooms are added in the order getAllRooms returns them.
                val section = ContactSection(ContactType.RECENT)
                roomsList.forEach { room ->
                    val type = PopContactR.TYPE_RECENT
                    val realm = POPRealmManager.getRealm()
                    val contact: PopContactR = PopContactR.fromRoom(room, type, realm, getApplication())
                    val item = ContactListItem(section, contact, false, getApplication())
                    adapter.addItem(item)
                }
            }
        }

        contacts?.let { contactsList ->
            if (contactsList.isNotEmpty()) {
                val contactSection = ContactSection(ContactType.CONTACT)
                contactsList.forEach { contact ->
                    val room = rooms?.firstOrNull { room ->
                        val otherContact = room.directRoomOtherContributor()
                        otherContact?.uid == contact.uid
                    }

                    if (room == null) {
                        // The number is passed to fromContacts exactly as the filtered path passes
                        // it.
                        val type = 4
                        val realm = POPRealmManager.getRealm()
                        val contact: PopContactR = PopContactR.fromContacts(contact, type, realm)
                        val item = ContactListItem(contactSection, contact, false, getApplication())
                        adapter.addItem(item)
                    }
                }
            }
        }

        adapter.addSection(ListSorter(), KeepOrderComparator)
    }

    private fun refreshList() {
        // The !! is needed because filter is a mutable property, so the compiler cannot smart-cast
        // it. It is not null here, since isNullOrBlank returned false.
        if (filter.isNullOrBlank()) loadUnfiltered()
        else loadFiltered(filter!!)

        if (adapter.itemCount > 0) emptyState.value = false
    }

    private fun loadFiltered(filter: String) {
        // Clearing happens only on entry into search mode, and searching is then marked so later
        // calls skip it.
        if (!searching) adapter.clear()
        searching = true

        // These local results shadow the fields and carry no listeners. A change in the unfiltered
        // results still reaches here, because the listener calls refreshList, which runs this
        // query again with the current filter.
        val rooms = PopContactManager.getInstance(getApplication()).getAllRooms(filter)
        val contacts = PopContactManager.getInstance(getApplication()).getContacts(filter)
        val localContacts = PopContactManager.getInstance(getApplication()).getLocalContacts(filter)
        val list = mutableListOf<ContactListItem>()

        val searchResultSection = ContactSection(ContactType.SEARCH_RESULT)

        // All matches share one SEARCH_RESULT section, in this order: rooms, then contacts, then
        // local contacts.
        rooms.forEach { room ->
            val type = PopContactR.TYPE_RECENT
            val realm = POPRealmManager.getRealm()
            val contact: PopContactR = PopContactR.fromRoom(room, type, realm, getApplication())
            val item = ContactListItem(searchResultSection, contact, false, getApplication())
            list.add(item)
        }

        contacts.forEach { contact ->
            val room = rooms.firstOrNull { room ->
                val otherContact = room.directRoomOtherContributor()
                otherContact?.uid == contact.uid
            }

            if (room == null) {
                val type = 4
                val realm = POPRealmManager.getRealm()
                val contactPojo: PopContactR = PopContactR.fromContacts(contact, type, realm)
                val item = ContactListItem(searchResultSection, contactPojo, false, getApplication())
                list.add(item)
            }
        }

        // A local contact is dropped when a filtered contact has the same phone. It is compared
        // only with contacts that matched the filter, not with all contacts.
        localContacts.forEach { localContact ->
            val contact = contacts.firstOrNull { contact ->
                localContact.phone == contact.phone
            }

            if (contact == null) {
                val type = 4
                val realm = POPRealmManager.getRealm()
                val contactPojo: PopContactR = PopContactR.fromLocalContacts(localContact, type, realm)
                val item = ContactListItem(searchResultSection, contactPojo, false, getApplication())
                list.add(item)
            }
        }

        adapter.updateDataSet(list)
    }

    private fun postOpenRoom(contact: PopContactR) {
        // The display name falls back to lname. When roomServerUid is null, no request is posted.
        val contactName = contact.name ?: contact.lname
        contact.roomServerUid?.let {
            openRoom.value = OpenRoomRequest(it, contactName)
        }
    }

    fun unblockRoom(roomServerUid: String) {
        // The section headers and the invite footer stand among the rows.
        val items: List<Any> = adapter.currentItems
        // This takes the first list row whose contact has this server uid. It returns quietly when
        // no row matches.
        val listItem = items
                .firstOrNull { (it as? ContactListItem)?.popContact?.roomServerUid == roomServerUid } as ContactListItem?
                ?: return

        val position = items.indexOf(listItem)

        if (position == -1) return

        // Only the in-memory contact is changed here. The stored room is updated through
        // markAsUnblocked, with an empty callback.
        listItem.popContact.isBlocked = false

        listItem.popContact.roomServerUid?.let {
            POPRoomManager.getInstance(getApplication()).markAsUnblocked(it) {}
        }

        adapter.notifyItemChanged(position)
        // After the row is redrawn, the click is replayed on that position through the adapter's
        // item click listener.
        adapter.mItemClickListener.onItemClick(null, position)
    }

    fun importContacts() {
        // The empty state is shown before the import when the list has no rows yet.
        if (adapter.itemCount == 0) emptyState.value = true

        if (KeyboardUtils.hasContactsPermission(getApplication())) {
            PopContactManager.getInstance(getApplication()).importLocalContact()
            // bindContacts runs on the Default dispatcher in GlobalScope, so it is not cancelled
            // when this ViewModel is cleared.
            GlobalScope.launch(Dispatchers.Default) {
                PopContactManager.getInstance(getApplication()).bindContacts()
            }
        }
    }

    fun getLocalContactAt(position: Int): LocalContactR? {
        // position must be inside currentItems, or indexing throws.
        return adapter.currentItems[position].popContact.localContact
    }

    fun closeResults() {
        // After this call, Realm changes no longer rebuild the list.
        rooms?.removeAllChangeListeners()
        contacts?.removeAllChangeListeners()
    }

    fun setFilter(value: String?) {
        // Each call rebuilds the list at once, on the calling thread.
        this.filter = value
        refreshList()
    }

    /**
     * A blocked item stays in the list and an open request (the unblock prompt) is sent instead of
     * navigating.
     */
    fun onItemClick(position: Int) {
        (adapter.getItem(position) as? ContactListItem)?.let { contactListItem ->
            if (contactListItem.popContact.isBlocked) {
                // The row is redrawn without navigating, and the contact goes out as an
                // OpenRoomRequest.
                adapter.notifyItemChanged(position)

                postOpenRoom(contactListItem.popContact)
            } else {
                val roomServerUid = contactListItem.popContact.roomServerUid
                roomServerUid?.let {
                    navigateRoom.value = it
                } ?: run {
                    // A contact without a server room uid gets its room looked up or created
                    // inside one Realm transaction. executeTransaction runs the block on the
                    // calling thread.
                    val realm = POPRealmManager.getRealm()

                    realm.executeTransaction { transactionRealm ->
                        val contact = contactListItem.popContact.contact
                        // When the item has no contact, for example a row built from a local
                        // contact, nothing happens.
                        if (contact != null) {
                            // Here we find or create a room for the contact

                            var room = POPRoomManager.getInstance(getApplication()).getRoom(contact)

                            if (room == null) {
                                // If no room was found, we create a new empty direct room
                                // for the contact

                                room = POPChatManager.getInstance(getApplication()).createEmptyDirectRoom(contact, transactionRealm) ?: return@executeTransaction
                            }

                            // Navigation uses the room's uid, not roomServerUid. No event is sent
                            // when room creation returned null.
                            navigateRoom.value = room.uid
                        }
                    }
                }
            }
        }
    }



    fun initialize() {
        KeyboardUtils.hideKeyboard(getApplication<Application>())
        // loadData must come before observeChanges. Otherwise the result fields are still null and
        // no listener gets attached.
        loadData()
        observeChanges()

        val analyticsManager = POPAnalyticsManager.getInstance(getApplication())

        // The event is sent on every call to initialize.
        analyticsManager.sendWebChatNewChatEvent()

        // The adapter is published only after it has been filled for the first time.
        adapterLiveData.value = adapter
    }

    /**
     * This carries the room server uid and the display name that postOpenRoom chose.
     */
    class OpenRoomRequest(val roomServerUid: String, val contactName: String)
    private object KeepOrderComparator : Comparator<IFlexible<*>> {
        /**
         * It returns 1 for every pair, whatever the items are, so it ranks nothing by content.
         */
        override fun compare(o1: IFlexible<*>?, o2: IFlexible<*>?): Int {
            return 1
        }
    }
}
