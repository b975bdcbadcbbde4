/*
 * Shows a preview card for one session and lets the user open, copy, share, send or save it,
 * driven by a PovViewModel built from the session uid in the launching intent. The listener
 * callbacks, called by the header fragment and the popup footer, mostly call emit methods on the
 * view model. The values it publishes come back through the observers in observeViewModel, which
 * bind the card, copy links, open the popup, start share intents, save to the gallery or finish
 * with a result. viewModel must be assigned before setupViews runs, because the observers, click
 * listeners and header fragment all read it. popupWindow is shared by showPopup, dismissPopup and
 * onDestroy.
 */
package com.renridex.pop.preview.view.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import com.renridex.pop.R
import com.renridex.pop.chatselection.ChatSelectionHeaderFragment
import com.renridex.pop.popup2.PopupFooterView
import com.renridex.pop.session.listener.PovActionListener
import com.renridex.pop.session.listener.SessionActionListener
import com.renridex.pop.session.viewmodel.PovViewModel
import com.renridex.pop.session.viewmodel.PovViewModelFactory
import com.renridex.pop.utils.KeyboardUtils
import com.renridex.pop.utils.dpToPx
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.poplib.helpers.ImageLoader
import io.github.florent37.shapeofview.shapes.RoundRectView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

class PreviewActivity : BaseActivity(),
    SessionActionListener,
    PovActionListener {

    /**
     * Set in onCreate before setupViews. Reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: PovViewModel
    /**
     * Holds the most recent popup from showPopup, or null if none has been shown yet.
     */
    private var popupWindow: PopupWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)
        // Without this extra, onCreate returns here: the layout is set, but no view model,
        // listeners or header are set up.
        val sessionUid = intent.getStringExtra("EXTRA_SESSION_UID") ?: return
        val addMargin = intent.getBooleanExtra("EXTRA_ADD_MARGIN", false)
        // The result of this check is not used
        sessionUid.isBlank()
        val factory = PovViewModelFactory(sessionUid, application)
        // With this activity as owner, an existing view model survives configuration changes, and
        // the factory is only used when none exists yet.
        viewModel = ViewModelProvider(this, factory).get(PovViewModel::class.java)
        viewModel.reloadPreview()
        setupViews(addMargin)
    }

    /**
     * The observers are registered first, but LiveData delivers only once the lifecycle is
     * started. The card hidden by applyLayout is therefore shown later by bindCard, not overridden
     * by it.
     */
    fun setupViews(addMargin: Boolean) {
        observeViewModel()
        bindClickListeners()
        showHeaderFragment()
        applyLayout(addMargin)
    }

    override fun onHeaderRestore() {
        finish()
    }

    /**
     * Closes the popup before asking the view model for the save data that saveImageToGallery
     * consumes.
     */
    override fun onDownloadSession(sessionUid: String) {
        dismissPopup()
        viewModel.emitSaveData()
    }

    override fun onSessionAction(sessionUid: String) {
        viewModel.emitSaveData()
    }

    override fun onCopySessionToRoom(sessionUid: String, roomUid: String) {
        viewModel.sendPovToChat(sessionUid, roomUid)
    }

    override fun onPovOpened(sessionUid: String) {
        viewModel.emitSessionUid()
    }

    override fun onRoomOpened(sessionUid: String) {
        // Puts the uid into the launching intent itself and returns that intent as the result, so
        // the caller reads EXTRA_OPEN_SESSION_UID from it.
        intent.putExtra("EXTRA_OPEN_SESSION_UID", sessionUid)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onChatOpened(sessionUid: String) {
        viewModel.emitPovUrl()
    }

    override fun onPovSent(sessionUid: String) {
        dismissPopup()
        viewModel.emitLinkUrl()
    }

    override fun onOverlayShown(sessionUid: String) {
    }

    override fun onUrlCopied(sessionUid: String) {
        dismissPopup()
        viewModel.emitPovUrl()
    }

    /**
     * A null or blank title, such as "  ", hides the title row. The card is then made visible and
     * grows from 70% to full size around its centre over 200 ms.
     */
    private fun bindCard(imageUid: String?, url: String?, title: String?) {
        ImageLoader.load(imageUid).into(findViewById<ImageView>(R.id.previewImageView))
        findViewById<TextView>(R.id.domainTextView).text = url
        if (title.isNullOrBlank()) {
            findViewById<TextView>(R.id.titleTextView).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.titleTextView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.titleTextView).text = title
        }
        findViewById<RelativeLayout>(R.id.cardRelativeLayout).visibility = View.VISIBLE
        val scale = ScaleAnimation(0.7f, 1f, 0.7f, 1f,
            ScaleAnimation.RELATIVE_TO_SELF,0.5f,
            ScaleAnimation.RELATIVE_TO_SELF,0.5f)
        scale.duration = 200
        scale.interpolator = FastOutSlowInInterpolator()
        findViewById<RelativeLayout>(R.id.cardRelativeLayout).startAnimation(scale)
    }

    private fun bindClickListeners() {
        // Tapping the image ends the activity with the session uid as its result, through
        // onRoomOpened.
        findViewById<RoundRectView>(R.id.previewRoundRectView).setOnClickListener {
            onRoomOpened(viewModel.sessionUid)
        }

        findViewById<TextView>(R.id.domainTextView).setOnClickListener {
            viewModel.emitPovUrl()
        }
    }

    private fun applyLayout(addMargin: Boolean) {
        applyStatusBarColor(StatusBarColor.LIGHT_PURPLE_CARTRIDGE)
        findViewById<RelativeLayout>(R.id.cardRelativeLayout).visibility = View.GONE
        // When the EXTRA_ADD_MARGIN flag is missing it defaults to false, so the margin frame is
        // hidden.
        findViewById<FrameLayout>(R.id.marginFrameLayout).visibility = if (addMargin) View.VISIBLE else View.GONE
    }

    private fun showPopup(sessionUid: String) {
        // A new PopupWindow is built on every call, replacing the reference to the previous one.
        popupWindow = PopupWindow(this)

        popupWindow?.apply {
            isFocusable = true
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            elevation = 10f
            val footerView = PopupFooterView(this@PreviewActivity, sessionUid, this@PreviewActivity)
            // Measuring with UNSPECIFIED specs gives the footer its natural size before it becomes
            // the popup content.
            footerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            contentView = footerView
            setBackgroundDrawable(getDrawable(R.drawable.download_popup_background))
            // The negative y offset lifts the popup 118 dp above the anchor's bottom edge. At a
            // density of 2, for example, that is -236 px.
            showAsDropDown(findViewById<RelativeLayout>(R.id.popupAnchorRelativeLayout), 0, -1 * dpToPx(this@PreviewActivity, 118f))
        }
    }

    /**
     * Does nothing when no popup has been created or it is already closed.
     */
    private fun dismissPopup() {
        if (popupWindow?.isShowing == true) {
            popupWindow?.dismiss()
        }
    }

    override fun onDestroy() {
        // Closes the popup before the activity's window goes away, so the popup window does not
        // outlive it.
        dismissPopup()
        super.onDestroy()
    }

    private fun shareMessage(message: String) {
        val share = Intent(Intent.ACTION_SEND)
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        share.putExtra(Intent.EXTRA_TEXT, message)
        share.type = "text/plain"
        startActivity(Intent.createChooser(share, getString(R.string.download_share_message)))
    }

    /**
     * get() loads the bitmap on the Default dispatcher. Writing the file and starting the share
     * happen on Main. If saving throws IllegalStateException or returns null, no share starts.
     */
    private fun shareImage(imageUid: String) {
        GlobalScope.launch (Dispatchers.Default) {
            val bm = ImageLoader.load(imageUid).get()
            GlobalScope.launch (Dispatchers.Main) {
                var uri: File? = null
                try {
                    uri = KeyboardUtils.saveBitmapToFile(
                        applicationContext,
                        bm, "tempPlayerWindowForSharing.jpg"
                    )
                } catch (e: IllegalStateException) {
                    return@launch
                }
                if (uri != null) {
                    // getUriForFile turns the file into a content uri under the given FileProvider
                    // authority, so other apps can read it.
                    val photoURI: Uri = FileProvider.getUriForFile(
                        applicationContext,
                        "com.renridex.pop.fileprovider", uri
                    )
                    val share = Intent(Intent.ACTION_SEND)
                    share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    share.putExtra(Intent.EXTRA_STREAM, photoURI)
                    // Without the read grant, the receiving app could not open the content uri.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                    share.type = "image/*"
                    startActivity(share)
                }
            }
        }
    }

    private fun shareLink(url: String) {
        val share = Intent(Intent.ACTION_SEND)
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        share.putExtra(Intent.EXTRA_TEXT, url)
        share.type = "text/plain"
        startActivity(Intent.createChooser(share, getString(R.string.download_share_text)))
    }

    /**
     * The bitmap is loaded off the main thread. insertImage returns null on failure, so the toast
     * appears only after a successful save. A null domain gives the description "from null".
     */
    private fun saveImageToGallery(imageUid: String, domain: String?) {
        GlobalScope.launch (Dispatchers.Default) {
            val bm = ImageLoader.load(imageUid).get()
            GlobalScope.launch(Dispatchers.Main) {
                val savedUri = MediaStore.Images.Media.insertImage(
                    applicationContext.contentResolver, bm, "thumb",
                    "from $domain")
                if (savedUri != null) showCustomToast(getString(R.string.selection_save_gallery), 50)
            }
        }
    }

    /**
     * Reuses a header fragment already held by the fragment manager, for example one restored
     * after recreation, so that a second one is not added.
     */
    private fun findPreviewFragment(): ChatSelectionHeaderFragment? {
        return supportFragmentManager.fragments
            .filterIsInstance<ChatSelectionHeaderFragment>()
            .firstOrNull()
    }

    private fun showHeaderFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        var fragment: ChatSelectionHeaderFragment? = findPreviewFragment()
        if (fragment == null) {
            fragment = ChatSelectionHeaderFragment.newInstance(
                viewModel.sessionUid, true
            )
        }
        if (!fragment.isAdded) {
            transaction.add(R.id.headerFragmentContainerLayout, fragment)
        }
        // commitNow runs the transaction synchronously, so the header is attached before
        // setupViews continues.
        transaction.commitNow()
    }

    private fun observeViewModel() {
        viewModel.getPreviewData().observe(this) { previewData ->
            bindCard(
                imageUid = previewData.imageUid,
                url = previewData.url,
                title = previewData.title
            )
        }
        // Each emitted link is copied to the clipboard and confirmed with a toast.
        viewModel.getPovUrlEventsGetter().observe(this) { url ->
            KeyboardUtils.copyToClipboard(this, url)
            showCustomToast(getString(R.string.selection_link_clipboard), 50)
        }
        // Sending to a room ends the activity, returning the room uid in EXTRA_OPEN_ROOM_UID.
        viewModel.getSentRoomUid().observe(this) { roomUid ->
            intent.putExtra("EXTRA_OPEN_ROOM_UID", roomUid)
            setResult(RESULT_OK, intent)
            finish()
        }
        // The popup is shown only in response to onPovOpened, through the view model's session uid
        // event.
        viewModel.getSessionUidEvents().observe(this) { sessionUid ->
            showPopup(sessionUid)
        }
        viewModel.getLinkUrl().observe(this) { url ->
            shareLink(url)
        }
        viewModel.getMessage().observe(this) { message ->
            shareMessage(message)
        }
        viewModel.getImageUid().observe(this) { imageUid ->
            shareImage(imageUid)
        }
        // The save data carries the image uid and the domain used for the gallery description.
        viewModel.getSaveData().observe(this) { saveData ->
            saveImageToGallery(saveData.imageUid, saveData.domain)
        }
    }
}
