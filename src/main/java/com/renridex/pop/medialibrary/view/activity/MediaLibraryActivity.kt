/*
 * Shows one room's media as a grid with a search box and returns a chosen session uid to the
 * screen that started it. onCreate reads the room uuid, builds MediaLibraryViewModel through
 * TabViewModelFactory and calls load before setupViews subscribes to its LiveData, so the header,
 * the grid and the navigation all follow what the view model publishes. Taps, long presses and
 * search text go to the view model as positions or text. It answers through linkClickUidLive,
 * which finishes with the uid, or through linkLongClickUidLive, which opens PreviewActivity; an OK
 * result from the preview can also finish with a uid.
 */
package com.renridex.pop.medialibrary.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.SearchView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.renridex.pop.R
import com.renridex.pop.medialibrary.collection.MediaItem
import com.renridex.pop.preview.view.activity.PreviewActivity
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.pop.viewmodel3.MediaLibraryHeaderObject
import com.renridex.pop.viewmodel3.MediaLibraryViewModel
import com.renridex.pop.viewmodel3.TabViewModelFactory
import com.renridex.poplib.helpers.ImageLoader
import kotlinx.android.synthetic.main.activity_media_library.*
import eu.davidea.flexibleadapter.FlexibleAdapter

class MediaLibraryActivity : BaseActivity(), FlexibleAdapter.OnItemLongClickListener, FlexibleAdapter.OnItemClickListener, SearchView.OnQueryTextListener {

    companion object {
        /**
         * Key for the chosen session uid in the result intent, both when this screen finishes and
         * when the preview's result is read.
         */
        const val EXTRA_OPEN_SESSION_UID = "EXTRA_OPEN_SESSION_UID"
        /**
         * Request code that lets onActivityResult tell the preview's result apart from others.
         */
        private const val REQUEST_PREVIEW = 5003
    }

    private lateinit var viewModel: MediaLibraryViewModel

    // Each grid cell takes the span its item asks for; one column when there is no item.
    class SpanSizeLookup(private val adapter: FlexibleAdapter<MediaItem>) : GridLayoutManager.SpanSizeLookup() {
        /**
         * On the two-span grid, an item with viewType 2 fills a whole row and one with viewType 1
         * fills half of it.
         */
        override fun getSpanSize(i: Int): Int = (adapter.getItem(i) as MediaItem?)?.viewType ?: 1
    }

    /**
     * Runs when popshotsUpdateLive fires: it hides the room picture and name and switches the
     * title and search hint to the private texts.
     */
    private fun setPrivateHeader() {
        mediasRoomImage.setVisibility(View.GONE)
        mediasRoomName.setVisibility(View.GONE)
        titleTextView.text = getString(R.string.media_library_private_title)
        mediasSearchView.queryHint = getString(R.string.media_library_private_search_hint)
    }

    private fun setupGrid(adapter: FlexibleAdapter<MediaItem>) {
        // Two spans per row; SpanSizeLookup lets each item take one span or both.
        val layoutManager = GridLayoutManager(this, 2)
        layoutManager.setSpanSizeLookup(SpanSizeLookup(adapter))
        mediaLibraryRecyclerView.setLayoutManager(layoutManager)
        mediaLibraryRecyclerView.setAdapter(adapter)
        // Registers this activity for the adapter's click and long-click callbacks, which pass
        // positions on to the view model.
        adapter.addListener(this)
    }

    private fun finishWithSession(sessionUid: String) {
        // The launching intent is reused as the result, so the caller gets its own extras back
        // along with the uid.
        intent.putExtra(EXTRA_OPEN_SESSION_UID, sessionUid)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun bindRoomInfo(roomInfos: MediaLibraryHeaderObject) {
        mediasRoomName.text = roomInfos.roomName
        // The image key is used only when it is non-blank and ImageLoader reports it available;
        // otherwise an icon is chosen by room kind, checking direct first, then personal.
        val photoUrl = roomInfos.roomImageId.takeIf { !it.isNullOrBlank() && ImageLoader.isImageForKeyAvailable(it) }
        if(photoUrl != null) {
            ImageLoader.load(photoUrl).into(mediasRoomImage)
        } else if(roomInfos.isRoomDirect) {
            mediasRoomImage.setImageResource(R.drawable.ANDROID_ICON_DIRECT)
        } else if(roomInfos.isPersonalRoom) {
            mediasRoomImage.setImageResource(R.drawable.ANDROID_ICON_PERSONAL_ROOM)
        } else if(!roomInfos.isRoomDirect) {
            mediasRoomImage.setImageResource(R.drawable.ANDROID_ICON_GROUP_DEFAULT)
        }
    }

    private fun setupViews() {
        applyStatusBarColor(StatusBarColor.PALE_LILAC)
        // Observers are registered only after onCreate has set viewModel; reading the lateinit
        // earlier would throw.
        observeViewModel()
        bindClickListeners()
    }

    private fun bindClickListeners() {
        mediasRoomCloseView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        // Text changes and submits are handled by this activity's OnQueryTextListener methods
        // below.
        mediasSearchView.setOnQueryTextListener(this)
    }

    private fun openPreview(sessionUid: String) {
        val intent = Intent(this, PreviewActivity::class.java)
        // The uid goes under this key, separate from EXTRA_OPEN_SESSION_UID, which is used for
        // results.
        intent.putExtra("EXTRA_SESSION_UID", sessionUid)
        startActivityForResult(intent, REQUEST_PREVIEW)
    }

    private fun observeViewModel() {
        // Every observer is tied to this activity's lifecycle, so none of them is called after it
        // is destroyed.
        viewModel.roomHeaderLive.observe(this, object : Observer<MediaLibraryHeaderObject> {
            override fun onChanged(roomInfos: MediaLibraryHeaderObject) {
                bindRoomInfo(roomInfos)
            }
        })
        // Each adapter the view model emits rebuilds the grid layout and rebinds the list.
        viewModel.adapterLiveData.observe(this, object : Observer<FlexibleAdapter<MediaItem>> {
            override fun onChanged(adapter: FlexibleAdapter<MediaItem>) {
                setupGrid(adapter)
            }
        })
        // A long press ends in a preview of the uid the view model resolves for that position.
        viewModel.linkLongClickUidLive.observe(this, object : Observer<String> {
            override fun onChanged(str: String) {
                openPreview(str)
            }
        })
        // A plain tap sends the resolved uid straight back to the caller.
        viewModel.linkClickUidLive.observe(this, object : Observer<String> {
            override fun onChanged(str: String) {
                finishWithSession(str)
            }
        })
        // The emitted Unit carries no data; only the event itself matters.
        viewModel.popshotsUpdateLive.observe(this, object : Observer<Unit> {
            override fun onChanged(unit: Unit) {
                setPrivateHeader()
            }
        })
    }

    override fun onItemLongClick(position: Int) {
        viewModel.onLinkLongClicked(position)
    }

    override fun onItemClick(view: View?, position: Int): Boolean {
        viewModel.onLinkClicked(position)
        return true
    }

    override fun finish() {
        super.finish()
        // Each finish, whether from onCreate, a result or the close button, plays the
        // slide-out-bottom exit animation.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the preview that carries data counts; a cancelled preview leaves
        // this screen open.
        if (requestCode == REQUEST_PREVIEW && resultCode == Activity.RESULT_OK && data != null) {
            if (data.hasExtra(EXTRA_OPEN_SESSION_UID)) {
                val uid = data.getStringExtra(EXTRA_OPEN_SESSION_UID)
                // A missing or blank uid is ignored, so the library stays open.
                if (!uid.isNullOrBlank()) {
                    finishWithSession(uid)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_library)
        // A missing extra becomes empty through orEmpty, and the screen closes before any view
        // model is made.
        val roomUuid = intent.getStringExtra("EXTRA_MEDIA_LIBRARY_ROOM_UUID").orEmpty()
        if (roomUuid == "") {
            finish()
            return
        }
        val factory = TabViewModelFactory(roomUuid, application)
        viewModel = ViewModelProvider(this, factory).get(MediaLibraryViewModel::class.java)
        // load runs before the observers attach; LiveData still delivers its latest value once
        // they do.
        viewModel.load()
        setupViews()
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        viewModel.onSearchTextChanged(newText)
        // Each change, including null or cleared text, goes to the view model; returning true
        // marks the event as handled.
        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Clears focus from the field, then treats the submitted text like a change.
        mediasSearchView.clearFocus()
        return onQueryTextChange(query)
    }
}
