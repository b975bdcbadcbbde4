/*
 * Builds the list of device-local contacts who can be invited, meaning those whose phone number
 * matches neither an existing app contact nor the other participant of a direct room, and hands it
 * to the UI through LiveData. load() must run first: it fetches the room, contact and
 * local-contact Realm results, fills the adapter, attaches change listeners that rebuild it, and
 * publishes it. Selecting a row creates an empty direct room inside a Realm transaction, remembers
 * that room, and emits the contact's name and phone as a selection event. removeListeners()
 * detaches the listeners from all three result sets.
 */
package com.renridex.pop.addcontact.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renridex.pop.sessionstate.ContactAdapter
import com.renridex.pop.sessionstate.ContactListItem
import com.renridex.pop.sessionstate.ContactSection
import com.renridex.pop.contactlist.ContactListViewModel.ContactType
import com.renridex.pop.utils.KeyboardUtils
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPChatManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.PopContactManager
import com.renridex.poplib.model.PopContactR
import com.renridex.poplib.model.realmPersisted.ContactR
import com.renridex.poplib.model.realmPersisted.LocalContactR
import com.renridex.poplib.model.realmPersisted.RoomR
import io.realm.RealmResults

class ContactInviteViewModel(application: Application) : AndroidViewModel(application) {
    private var rooms: RealmResults<RoomR>? = null
    private var contacts: RealmResults<ContactR>? = null
    private var localContacts: RealmResults<LocalContactR>? = null

    private var selectedRoom: RoomR? = null
        set(value) {
        field = value
    }

    private val contactList = ContactAdapter(null)
    val contactListData = MutableLiveData<ContactAdapter>()

    private val closeSignal = MutableLiveData<Unit?>()
    val closeEvent: LiveData<Unit?> = closeSignal.toSingleEvent()

    private val selectedContactData = MutableLiveData<ContactSelection>()
    val selectedContactEvent: LiveData<ContactSelection> = selectedContactData.toSingleEvent()

    class ContactSelection(val name: String, val phone: String)

    /**
     * The listeners only have something to attach to after loadRealmResults() has assigned the
     * result fields; while a field is null, its listener is skipped.
     */
    private fun observeRealmChanges() {
        // A rebuild runs only on insertions or deletions, so changes that only modify existing
        // rows leave the list as it is.
        rooms?.addChangeListener { _, changeSet ->
            if (changeSet.deletions.isEmpty() && changeSet.insertions.isEmpty()) return@addChangeListener

            buildContactList()

        }

        contacts?.addChangeListener { _, changeSet ->
            if (changeSet.deletions.isEmpty() && changeSet.insertions.isEmpty()) return@addChangeListener
            buildContactList()
        }

        localContacts?.addChangeListener { _, changeSet ->
            if (changeSet.deletions.isEmpty() && changeSet.insertions.isEmpty()) return@addChangeListener
            buildContactList()
        }
    }

    private fun loadRealmResults() {
        rooms = PopContactManager.getInstance(getApplication()).getRooms()
        contacts= PopContactManager.getInstance(getApplication()).getContacts()
        localContacts = PopContactManager.getInstance(getApplication()).getLocalContacts()
        buildContactList()
    }

    private fun buildContactList() {
        // Every rebuild starts from an empty adapter; if localContacts is null or empty, the list
        // stays empty.
        contactList.clear()
        localContacts?.apply {
            if (isNotEmpty()) {
                //build contact list from local contacts
                var index = 0
                val contactSection = ContactSection(eContactSection = ContactType.OTHER_CONTACT)

                // For example, a local contact with phone X is skipped if any ContactR has phone X
                // or any room's direct other contributor has phone X; otherwise it is added.
                this.forEach { localContact ->
                    val contact = contacts?.find { contact -> contact.phone == localContact.phone }
                    val room = rooms?.find { room -> room.directRoomOtherContributor()?.phone == localContact.phone }

                    if ( (contacts != null && contact != null) || (rooms != null && room != null))
                        return@forEach

                    val popContact = PopContactR.fromLocalContacts(localContact, 3, POPRealmManager.realm)

                    val item = ContactListItem(contactSection, popContact, false, getApplication())

                    // index counts only the contacts that were added, so the kept items fill
                    // positions from 0 in the order of localContacts.
                    contactList.addItem(index, item)
                    index++
                }
            }
        }
    }

    /**
     * Returns null until a selection has created a room.
     */
    fun getSelectedRoomUid() = selectedRoom?.uid


    fun removeListeners() {
        rooms?.removeAllChangeListeners()
        contacts?.removeAllChangeListeners()
        localContacts?.removeAllChangeListeners()
    }

    fun onContactSelected(position: Int) {
        // The analytics event is sent even when the position yields no ContactListItem, in which
        // case nothing else happens.
        val item = contactList.getItem(position) as? ContactListItem
        POPAnalyticsManager.getInstance(getApplication()).sendWebChatAddContactEvent()
        item?.apply {
            val localContact = popContact?.localContact
            if (localContact != null) {
                // The selection event and the selectedRoom assignment happen inside the
                // transaction, right after the direct room is created.
                POPRealmManager.realm.executeTransaction { realm ->
                    val room = POPChatManager.getInstance(getApplication()).createEmptyDirectRoom(localContact, realm)
                    selectedContactData.value = ContactSelection(localContact.name, localContact.phone)
                    selectedRoom = room
                }
            }
        }
    }

    fun load() {
        KeyboardUtils.hideKeyboard(getApplication<Application>())
        loadRealmResults()
        observeRealmChanges()
        POPAnalyticsManager.getInstance(getApplication()).sendWebChatOpenAddContactEvent()

        // The same adapter instance is published once; later rebuilds change its contents without
        // setting a new LiveData value.
        contactListData.value = contactList
    }
}
