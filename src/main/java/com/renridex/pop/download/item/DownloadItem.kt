/*
 * Shows one persisted download as a row in a FlexibleAdapter list. bindViewHolder passes the
 * holder's cached views to bindItem, which fills in the date, title, size and service name and
 * picks progress or error display from the file's status and progress. bindItem also builds a new
 * popup whose DownloadMenuLayout calls back into this item's action methods. Each action closes
 * that popup and hands webViewFile to the download manager. Equality and text filtering use the
 * filename given at construction, not the replaceable webViewFile.
 */
package com.renridex.pop.download.item

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow
import com.renridex.pop.R
import com.renridex.pop.download.action.DownloadItemActions
import com.renridex.pop.download.view.custom.DownloadMenuLayout
import com.renridex.pop.services.ServiceManager
import com.renridex.pop.utils.DateUtils2
import com.renridex.pop.utils.MimeTypeHelper
import com.renridex.poplib.manager.POPServiceIconManager
import com.renridex.poplib.manager.POPWebViewDownloadManager
import com.renridex.poplib.model.realmPersisted.WebViewFileR
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import io.realm.Realm
import java.util.Locale

class DownloadItem(
    val context: Context,
    var webViewFile: WebViewFileR,
    private val filename: String
) : AbstractFlexibleItem<DownloadItem.DownloadItemViewHolder>(), IFilterable<String>, DownloadItemActions {

    /**
     * Assigned only in bindItem, so calling an action before the item has been bound throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var popup: PopupWindow
    /**
     * The view model's day-grouping pass sets this before binding; true shows the date on this
     * row.
     */
    var dateVisible = false
    /**
     * Fallback source for the service label when the icon manager has no title for the URL.
     */
    private val titleResolver = ServiceManager.getInstance(context)

    private fun dismissPopup() {
        popup.dismiss()
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    fun bindItem(v: DownloadItemViews) {
        if (dateVisible)
            v.date.visibility = View.VISIBLE
        else
            v.date.visibility = View.GONE

        // There are three cases. If progress is 100 and status is not 4, the bar is hidden. If
        // status is 4, the bar is hidden and the error state is shown. Otherwise the bar is shown.
        // toInt truncates, so a progress of 99.9 becomes 99 and keeps the bar visible.
        if (webViewFile.progress.toInt() == 100 && webViewFile.status != 4) {
            v.progressLayout.setProgressVisible(false)
        } else {
            if (webViewFile.status == 4) {
                v.progressLayout.setProgressVisible(false)
                v.progressLayout.showErrorStatus()
            } else
                v.progressLayout.setProgressVisible(true)
        }

        v.date.text = DateUtils2.formatRelativeDate(webViewFile.date, context)
        v.title.text = webViewFile.fileName
        v.progressLayout.updateProgress(webViewFile.progress, webViewFile.mimeType)
        v.weight.text = MimeTypeHelper.formatFileSize(webViewFile.length, true)
        // use closes the Realm instance after the lookup; a null title falls through to the
        // display name from titleResolver.
        v.service.text = Realm.getDefaultInstance().use { realm -> POPServiceIconManager.getInstance(context).getTitleByUrl(webViewFile.baseUrl, realm) } ?: titleResolver.getDisplayName(webViewFile.baseUrl)

        // A fresh popup is built on every bind and replaces the previous one; the action methods
        // dismiss whichever popup was built last.
        popup = PopupWindow(context)
        popup.isFocusable = true
        popup.width = WRAP_CONTENT
        popup.height = WRAP_CONTENT
        popup.elevation = 10f

        val menuLayout = DownloadMenuLayout(context, this)
        // The menu is configured from the status at bind time, so the actions it offers follow the
        // current download state.
        menuLayout.setMenuState(webViewFile.status)

        popup.contentView = menuLayout
        popup.setBackgroundDrawable(context.getDrawable(R.drawable.download_popup_background))

        v.optionMenu.setOnClickListener {
            // The offsets are in pixels and shift the popup 200 left and 100 up from the anchor's
            // lower-left corner.
            popup.showAsDropDown(v.optionMenu, -200, -100)
        }

        v.clickableLayout.setOnClickListener {
            POPWebViewDownloadManager.getInstance(context).openDownload(webViewFile)
        }

    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>,
        holder: DownloadItemViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
        bindItem(holder.v)
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): DownloadItemViewHolder {
        return DownloadItemViewHolder(view, adapter)
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_download_manager
    }

    // Every space-separated word of the constraint must appear in the file name
    override fun filter(constraint: String): Boolean {
        // For example, "my pdf" splits into "my" and "pdf", and both occur in "My_File.pdf". A
        // doubled space yields an empty token, which matches any name.
        return constraint.split(" ").all {
            filename.contains(it.lowercase(Locale.getDefault()), ignoreCase = true)
        }
    }

    /**
     * Identity is the filename only, so two downloads with the same name compare equal; hashCode
     * uses the same key to stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is DownloadItem) {
            filename == other.filename
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return filename.hashCode()
    }

    override fun deleteDownload2() {
        // The popup is closed before the manager call, so the menu never stays open over the
        // result.
        dismissPopup()
        POPWebViewDownloadManager.getInstance(context).deleteDownload(webViewFile)
    }

    override fun retryDownload2() {
        dismissPopup()
        POPWebViewDownloadManager.getInstance(context).retryDownload(webViewFile)
    }

    override fun cancelDownload2() {
        dismissPopup()
        POPWebViewDownloadManager.getInstance(context).cancelDownload(webViewFile)
    }

    override fun shareDownload2() {
        dismissPopup()
        POPWebViewDownloadManager.getInstance(context).shareDownload(webViewFile)
    }

    /**
     * The child views are looked up once per holder, and every later bind reuses them.
     */
    inner class DownloadItemViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val v = DownloadItemViews(view)
    }
}
