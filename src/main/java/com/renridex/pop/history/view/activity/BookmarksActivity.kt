/*
 * Shows the bookmark list on a screen that slides down when closed. BookmarksViewModel publishes a
 * ready-made adapter through LiveData. The activity installs that adapter and registers itself as
 * its listener. The public methods act on a bookmark url by returning it to the caller, sharing
 * it, or toggling it in Realm. Search text flows from the SearchView into the view model, so
 * setViewModel must run before setUp.
 */
package com.renridex.pop.history.view.activity

import android.content.Intent
import android.os.Bundle
import android.widget.SearchView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.renridex.pop.R
import com.renridex.pop.viewmodel.BookmarksViewModel
import com.renridex.pop.viewmodel.BookmarksViewModelFactory
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPBookmarksManager
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_bookmarks.*
import org.jetbrains.anko.sdk21.coroutines.onClick

class BookmarksActivity : BaseActivity(), SearchView.OnQueryTextListener {

    private lateinit var viewModel: BookmarksViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bookmarks)
        // This must precede setUp, because observeBookmarks reads the lateinit viewModel and would
        // throw UninitializedPropertyAccessException otherwise.
        setViewModel()
        setUp()
    }

    private fun setViewModel() {
        val viewModelFactory = BookmarksViewModelFactory(application)
        // The provider is scoped to this activity, so the same BookmarksViewModel survives
        // configuration changes and the factory runs only on first creation.
        viewModel = ViewModelProvider(this, viewModelFactory).get(BookmarksViewModel::class.java)
    }

    private fun setUp() {
        POPAnalyticsManager.getInstance(application).sendOpenBookmarksEvent()
        applyStatusBarColor(StatusBarColor.PALE_LILAC)
        setupListeners()
        observeBookmarks()
    }

    private fun setupListeners() {
        closeImageView.onClick {
            finish()
        }
        svSearch.setOnQueryTextListener(this)
    }

    private fun observeBookmarks() {
        // Each emission replaces the layout manager and adapter, then registers this activity with
        // the new adapter.
        viewModel.itemsLiveData.observe(this, Observer {
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = it
            it.addListener(this)
        })
    }

    fun returnBookmarkResult(url: String) {
        val result = Intent()
        result.putExtra("BOOKMARK_URL_RESULT", url)
        // The launching screen receives the url under BOOKMARK_URL_RESULT with result code 635,
        // not RESULT_OK.
        setResult(635, result)
        finish()
    }

    fun shareBookmark(url: String) {
        POPAnalyticsManager.getInstance(this).sendSharePageEvent()
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra(Intent.EXTRA_TEXT, url)
            type = "text/plain"
        }
        // The chooser makes the system show the app picker every time instead of using a default
        // share target.
        val shareIntent = Intent.createChooser(sendIntent, getString(R.string.download_share_text))
        startActivity(shareIntent)
    }

    fun toggleBookmark(url: String) {
        // use closes the Realm afterwards; executeTransaction commits the toggle, or cancels it if
        // the call throws.
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { internalRealm ->
                POPBookmarksManager.getInstance(this).toggleBookmark(url, "", internalRealm)
            }
        }
    }

    override fun finish() {
        super.finish()
        // This is applied after super.finish so the exit animation replaces the default, and every
        // close path goes through it.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Every change, including null or empty text, is forwarded; returning true marks the event
        // as handled.
        viewModel.onSearchTextChanged(newText)
        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        svSearch.clearFocus()
        // Focus is dropped from the search field, then the submitted query takes the same path as
        // typed text.
        return onQueryTextChange(query)
    }

}
