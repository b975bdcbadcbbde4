/*
 * Shows the browsing history list and lets the user clear browsing data. onCreate builds the view
 * model through its factory; initialize then sends an analytics event, tints the status bar, wires
 * the buttons and starts observing history. Each adapter the view model emits is installed on the
 * recycler view. A confirmed clear with cookies checked stores the browser tab uids, and closing
 * the screen hands them back to the caller as the result.
 */
package com.renridex.pop.history.view.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.pop.r.history.HistoryItem
import com.renridex.pop.r.b.dialog.HistoryDialog
import com.renridex.pop.viewmodel.HistoryViewModel
import com.renridex.pop.viewmodel.HistoryViewModelFactory
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.poplib.manager.POPAnalyticsManager
import org.jetbrains.anko.sdk21.coroutines.onClick
import eu.davidea.flexibleadapter.FlexibleAdapter

class HistoryActivity : BaseActivity() {
    /**
     * Stays null until a confirmed clear with cookies checked, so a plain close sets no result.
     */
    private var clearedTabs: ArrayList<String>? = null
    private lateinit var viewModel: HistoryViewModel

    private fun initialize() {
        POPAnalyticsManager.getInstance(application).sendVisitHistoryEvent()
        this.applyStatusBarColor(BaseActivity.StatusBarColor.PALE_LILAC)
        this.bindClickListeners()
        this.observeHistory()
    }

    private fun bindClickListeners() {
        this.findViewById<ImageView>(R.id.closeImageView).onClick {
            val list = this@HistoryActivity.clearedTabs
            if (list as? ArrayList<String> != null) {
                val data = Intent()
                data.putStringArrayListExtra("CLEAR_ALL_TABS", list)
                // -1 is Activity.RESULT_OK.
                this@HistoryActivity.setResult(-1, data)
            }

            this@HistoryActivity.finish()
        }

        this.findViewById<Button>(R.id.clearHistoryButton).onClick {
            this@HistoryActivity.showClearDialog()
        }
    }

    private fun observeHistory() {
        // The observer is bound to this activity's lifecycle, and each emission replaces both the
        // layout manager and the adapter.
        viewModel.itemsLiveData.observe(this, Observer<FlexibleAdapter<HistoryItem>> { itemAdapter ->
            val layoutManager = LinearLayoutManager(this)
            this@HistoryActivity.findViewById<RecyclerView>(R.id.recyclerView).apply {
                this.layoutManager = layoutManager
                // The activity is registered as a listener before the adapter is attached to the
                // list.
                itemAdapter.addListener(this@HistoryActivity)
                this.adapter = itemAdapter
            }
        })
    }

    private fun showClearDialog() {
        val dialogView = HistoryDialog(this, false)
        val builder = AlertDialog.Builder(this)
        builder.setTitle(this.getString(R.string.history_confirm_title))
        builder.setView(dialogView)
        builder.setPositiveButton(R.string.confirm) { dialog, whichButton ->
            if (!dialogView.isCookiesChecked() && !dialogView.isLinksChecked() && !dialogView.isSuggestionChecked()) {
                return@setPositiveButton
            }

            if (dialogView.isCookiesChecked()) {
                // The tab uids are read before clearBrowsingData is called.
                this.clearedTabs = viewModel.getBrowserTabUids()
            }

            viewModel.clearBrowsingData(dialogView.isCookiesChecked(), dialogView.isLinksChecked(), dialogView.isSuggestionChecked())
            dialog.cancel()
        }
        builder.setNegativeButton(R.string.cancel) { dialog, whichButton ->
            dialog.cancel()
        }
        builder.show()
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish(): the screen underneath stays put while this one slides out
        // downward.
        this.overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_history)
        // Must run before initialize, because observeHistory reads the lateinit viewModel.
        this.viewModel = ViewModelProvider(this, HistoryViewModelFactory(this.application)).get(HistoryViewModel::class.java)
        this.initialize()
    }
}
