/*
 * Shows the download list supplied by DownloadsViewModel, filters it from a search field and
 * closes with a slide-down animation. onCreate sets the layout and gets the view model before
 * initialize runs, because initialize reads it when it starts observing the items. Each value the
 * view model publishes becomes the recycler view's adapter, with this activity added as its
 * listener. Typed and submitted search text both go through the same filterItems call.
 */
package com.renridex.pop.download.view.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.SearchView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.pop.download.viewmodel.DownloadsViewModel
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.poplib.manager.POPAnalyticsManager
import org.jetbrains.anko.sdk21.coroutines.onClick

class DownloadManagerActivity : BaseActivity(), SearchView.OnQueryTextListener {

    private lateinit var viewModel: DownloadsViewModel

    private fun initialize() {
        POPAnalyticsManager.getInstance(application).sendOpenDownloadManagerEvent()

        applyStatusBarColor(StatusBarColor.PALE_LILAC)
        setupListeners()
        observeDownloads()
    }

    /**
     * Bind components to their event listeners.
     */
    private fun setupListeners() {
        findViewById<ImageView>(R.id.closeImageView).onClick { finish() }
        findViewById<SearchView>(R.id.downloadSearchView).setOnQueryTextListener(this)
    }

    private fun observeDownloads() {
        // Every published value gets a fresh LinearLayoutManager, and this activity is added as a
        // listener before the value is set as the adapter.
        viewModel.items.observe(this, Observer {
            val layoutManager = LinearLayoutManager(this)

            findViewById<RecyclerView>(R.id.recyclerView).run {
                this.layoutManager = layoutManager
                it.addListener(this@DownloadManagerActivity)
                setAdapter(it)
            }
        })
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so that this screen slides out to the bottom while the screen
        // beneath it stays in place.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download_manager)

        // The provider is scoped to this activity, so after a rotation it returns the same view
        // model rather than a new one.
        viewModel = ViewModelProvider(this).get(DownloadsViewModel::class.java)

        initialize()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A rotation keeps the view model and its list, so its listeners stay until the screen
        // really closes.
        if (isFinishing) viewModel.releaseResults()
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        viewModel.filterItems(newText)
        // Returning true reports that the change was handled here.
        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        findViewById<SearchView>(R.id.downloadSearchView).clearFocus()
        // Focus leaves the search field, and the query then takes the same filtering path as typed
        // text.
        return onQueryTextChange(query)
    }
}
