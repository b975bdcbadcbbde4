/*
 * Builds a bookmark popup on top of BasePopup. createPopup inflates and measures a
 * BookmarkPopupView and sets it as the popup content with its background, and bindData hands the
 * payload's listener to that view. createPopup must run before bindData, because until then the
 * view is null and the listener is dropped without notice.
 */
package com.renridex.pop.bookmarks.popup

import android.content.Context
import android.view.View
import com.renridex.pop.R
import com.renridex.pop.popup.BasePopup

class BookmarkPopupController(
    context: Context
) : BasePopup<BookmarkPopupObject>(context) {

    private var popupView: BookmarkPopupView? = null

    override fun bindData(payload: BookmarkPopupObject): BasePopup<BookmarkPopupObject> {
        setPopupObject(payload)
        return this
    }

    fun createPopup(): BasePopup<BookmarkPopupObject> {
        // Init and inflate layout
        popupView = BookmarkPopupView(getContext())

        // Measures the view with UNSPECIFIED specs, so it has its natural content size before it
        // becomes the popup content.
        popupView?.let { view ->
            view.measure(
                View.MeasureSpec.makeMeasureSpec(
                    0,
                    View.MeasureSpec.UNSPECIFIED
                ),
                View.MeasureSpec.makeMeasureSpec(
                    0,
                    View.MeasureSpec.UNSPECIFIED
                )
            )

            setContentView(view)
            setBackgroundDrawable(getContext().getDrawable(R.drawable.selector_popup_background))
        }
        return this
    }

    /**
     * Only passes the listener to a view that already exists; nothing is kept for a later
     * createPopup call.
     */
    fun setPopupObject(layoutObject: BookmarkPopupObject) : BasePopup<BookmarkPopupObject> {
        popupView?.bindListener(layoutObject.bookmarkListener)
        return this
    }
}
