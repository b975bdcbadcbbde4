/*
 * Shows one bookmark row with the site icon, service name, title and an options popup. Tapping the
 * title returns the URL to BookmarksActivity. The popup's two callbacks share the URL or toggle
 * the bookmark through that same activity. Rows can be filtered by title or URL. Equality goes by
 * URL, so the adapter treats two items with the same URL as the same row.
 */
package com.renridex.pop.r.history

import android.content.Context
import android.view.View
import com.renridex.pop.R
import com.renridex.pop.bookmarks.listener.BookmarkListener
import com.renridex.pop.bookmarks.popup.BookmarkPopupController
import com.renridex.pop.bookmarks.popup.BookmarkPopupObject
import com.renridex.pop.history.view.activity.BookmarksActivity
import com.renridex.pop.popup.BasePopup
import com.renridex.pop.services.ServiceManager
import com.renridex.pop.utils.dpToPx
import com.renridex.pop.viewmodel.BookmarkItem
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPServiceIconManager
import org.jetbrains.anko.sdk21.coroutines.onClick
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class BookmarkListItem(val context: Context, var bookmarkItem: BookmarkItem) :
    AbstractFlexibleItem<BookmarkListItem.BookmarkHolder>(), IFilterable<String>, BookmarkListener {

    var popupController: BasePopup<BookmarkPopupObject>? = null
        private set

    /**
     * One popup is built per item and bound with this item as its listener, so popup actions call
     * back into this row.
     */
    init {
        val controller = BookmarkPopupController(context)
        controller.createPopup()
        controller.bindData(BookmarkPopupObject(this))
        popupController = controller
    }

    /**
     * The screen showing the row, taken at each bind so that it is never one from before a
     * rotation.
     */
    private lateinit var bookmarksActivity: BookmarksActivity

    fun bindView(views: BookmarkViews) {
        // Throws if the row's context is not a BookmarksActivity. This line must run before
        // openUrl or either popup callback can run, because they read this lateinit field.
        bookmarksActivity = views.titleLayout.context as BookmarksActivity
        // The icon is set only when the manager invokes the callback with a bitmap.
        POPServiceIconManager.getInstance(context).getIcon(bookmarkItem.url, true, POPRealmManager.realm) { bitmap ->
            views.icon.setImageBitmap(bitmap)
        }

        views.serviceName.text = ServiceManager.getInstance(
            context
        ).getDisplayName(bookmarkItem.url)

        views.title.text = bookmarkItem.title
        views.optionMenu.onClick {
            // The popup is anchored on the menu icon, with an x offset of -60 dp converted to
            // pixels.
            popupController?.showDropDown(views.optionMenu, context.dpToPx(-60f), context.dpToPx(0f))
        }
        views.titleLayout.onClick {
            openUrl(bookmarkItem.url)
        }
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: BookmarkHolder, position: Int, payloads: MutableList<Any>) {
        bindView(holder.views)
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): BookmarkHolder {
        return BookmarkHolder(view, adapter)
    }

    /**
     * The title and URL are lowercased before the substring test. For example, the title "News"
     * matches the constraint "new".
     */
    override fun filter(constraint: String): Boolean {
        return bookmarkItem.title.lowercase().contains(constraint) || bookmarkItem.url.lowercase().contains(constraint)
    }

    fun openUrl(url: String) {
        // The popup is dismissed before the activity handles the URL.
        popupController?.dismissPopup()
        bookmarksActivity.returnBookmarkResult(url)
    }

    override fun onOpenBookmarks() {
        popupController?.dismissPopup()
        // Passes this row's URL to the activity's share action.
        bookmarksActivity.shareBookmark(bookmarkItem.url)
    }

    override fun onManageBookmarks() {
        popupController?.dismissPopup()
        // Passes the URL to the activity, which adds or removes the bookmark.
        bookmarksActivity.toggleBookmark(bookmarkItem.url)
    }

    override fun getLayoutRes() = R.layout.item_bookmark

    /**
     * Two bookmark items are equal when they hold the same url.
     */
    override fun equals(other: Any?) = other is BookmarkListItem && other.bookmarkItem.url == bookmarkItem.url

    /**
     * Hashes the URL only, to agree with equals.
     */
    override fun hashCode() = bookmarkItem.url.hashCode()

    inner class BookmarkHolder(view: View, adapter: FlexibleAdapter<*>): FlexibleViewHolder(view, adapter) {
        val views = BookmarkViews(view)
    }

}
