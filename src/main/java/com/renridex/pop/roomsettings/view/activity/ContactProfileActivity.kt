/*
 * Shows a contact's profile screen whose content comes entirely from ContactInfoViewModel.
 * onCreate reads a contact or room uid from the intent, builds the view model through its factory,
 * then wires header views, click listeners and LiveData observers. The view model publishes the
 * list adapter, title, header image key, loading state, and name-edit and report events, and the
 * activity renders them. User actions such as list taps, the edit button, and dialog validation
 * and saving are passed back to the view model. initViews must run only after viewModel is
 * assigned, because the listeners and observers read that lateinit field.
 */
package com.renridex.pop.roomSettings.view.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.renridex.pop.R
import com.renridex.pop.editname.EditContactNameDialogFragment
import com.renridex.pop.roomsettings.items.RoomSettingsItem
import com.renridex.pop.roomsettings.ContactInfoViewModel
import com.renridex.pop.roomsettings.ContactInfoViewModelFactory
import com.renridex.pop.utils.dpToPx
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.pop.view.activity.BaseActivity.StatusBarColor
import com.renridex.poplib.helpers.ImageLoader
import kotlinx.android.synthetic.main.activity_room_settings.*
import org.jetbrains.anko.sdk21.coroutines.onClick
import eu.davidea.flexibleadapter.FlexibleAdapter

class ContactProfileActivity : BaseActivity(), FlexibleAdapter.OnItemClickListener, EditContactNameDialogFragment.EditContactNameListener {

    private lateinit var viewModel: ContactInfoViewModel

    /**
     * Applying the exit animation here covers every way of closing, including the back arrow in
     * setupClickListeners.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    private fun initViews() {
        setupHeaderViews()
        setupClickListeners()
        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel.getLoading().observe(this, Observer {
            setLoading(R.color.main_purple, it)
        })

        // Each adapter emission resets the layout manager and adapter on the recycler.
        viewModel.adapterEvent.observe(this, Observer {
            setupRecycler(it)
        })

        viewModel.getFullName().observe(this, Observer {
            titleTextView.text = it
        })

        viewModel.getContactUidLiveData().observe(this, Observer {
            loadHeaderImage(it)
        })

        viewModel.getContactNameEvent().observe(this, Observer {
            showNameDialog(it.firstName, it.lastName)
        })

        viewModel.getReportEvent().observe(this, Observer {
            reportContact(it.authorUid, it.authorPhone, it.contactUid)
        })
    }

    private fun setupClickListeners() {
        backImageView.onClick {
            finish()
        }

        editImageView.onClick {
            viewModel.postContactName()
        }
    }

    private fun setupHeaderViews() {
        applyStatusBarColor(StatusBarColor.BROKEN_WHITE)
        
        cameraImageView.visibility = View.GONE

        subTitleTextView.height = dpToPx(5f)
        subTitleTextView.visibility = View.INVISIBLE
    }

    private fun setupRecycler(adapter: FlexibleAdapter<RoomSettingsItem>) {
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        // Removing this activity before adding it again means a repeated emission of the same
        // adapter leaves it registered as a listener just once.
        adapter.removeListener(this)
        adapter.addListener(this)
    }

    private fun loadHeaderImage(uid: String) {
        // When no image is available for the uid, the placeholder is shown and the foreground
        // overlay is hidden, so the overlay appears only over a loaded image.
        if (ImageLoader.isImageForKeyAvailable(uid)) {
            ImageLoader.load(uid).into(headerImageView)
            headerImageForegroundView.visibility = View.VISIBLE
        } else {
            headerImageView.setImageResource(R.drawable.profileplaceholder)
            headerImageForegroundView.visibility = View.GONE
        }
    }

    private fun showNameDialog(firstName: String, lastName: String) {
        EditContactNameDialogFragment.newInstance(firstName, lastName).show(supportFragmentManager, null)
    }

    /**
     * The raw position is forwarded, so the view model maps it to an item itself, and returning
     * true reports the click as handled.
     */
    override fun onItemClick(view: View?, position: Int): Boolean {
        viewModel.onItemClick(position)
        return true
    }

    /**
     * Both validators delegate wholly to the view model, and the dialog gets the nullable String
     * result unchanged.
     */
    override fun validateLastName(lastName: String): String? {
        return viewModel.validateLastName(lastName)
    }

    override fun validateFirstName(firstName: String): String? {
        return viewModel.validateFirstName(firstName)
    }

    // Opens an e-mail chooser to report the contact
    private fun reportContact(authorUid: String, authorPhone: String, contactUid: String) {
        val intent = Intent(Intent.ACTION_SENDTO)
        // The author uid, author phone and contact uid fill the body string resource's format
        // arguments, and the body is URI-encoded before being parsed into the mailto URI.
        val uriString = "mailto:abuse@support.example?subject=${getString(R.string.inappropriate_contact_subject)}" +
                "&body=${Uri.encode(getString(R.string.inappropriate_contact_body, authorUid, authorPhone, contactUid))}"
        intent.data = Uri.parse(uriString)

        startActivity(Intent.createChooser(intent, ""))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_settings)

        val contactUid = intent.getStringExtra("EXTRA_CONTACT_UID")
        val roomUid = intent.getStringExtra("EXTRA_ROOM_UID")

        // A contact uid wins over a room uid when both extras are present, and onCreate throws
        // when neither is present.
        val factory: ContactInfoViewModelFactory = when {
            contactUid != null -> ContactInfoViewModelFactory(contactUid, null, application)

            roomUid != null -> ContactInfoViewModelFactory(null, roomUid, application)

            else -> throw Exception()
        }

        // ViewModelProvider keeps the same view model across configuration changes, so the factory
        // arguments matter only when it is first created.
        val model : ViewModel = ViewModelProvider(this, factory)[ContactInfoViewModel::class.java]
        viewModel = model as ContactInfoViewModel
        initViews()
    }

    /**
     * Called by the name dialog once the names are confirmed, and it hands them to the view model
     * for saving.
     */
    override fun saveNames(firstName: String, lastName: String) {
        viewModel.saveContactName(firstName, lastName)
    }

}
