package com.renridex.pop.bottomSheet.view.fragment

import android.content.Context
import android.graphics.Bitmap
import android.provider.MediaStore
import com.renridex.pop.R
import com.renridex.pop.utils.dpToPx
import com.renridex.pop.view.activity.BaseActivity

class SaveImageToGalleryCoroutine(
    val fragment : ChatBottomSheetFragment,
    val context : Context,
    val title : String,
    val activity: BaseActivity,
    val bitmap : Bitmap
) {

    /**
     * Must run on the main thread, because it shows a toast through the activity.
     */
    fun run () {
        // The returned URI is ignored, so the toast below is shown whether or not the insert
        // succeeded.
        MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, "thumb", "from $title")

        // Fragment.getString needs the fragment still attached; after the coroutine hop a detached
        // fragment makes this throw.
        val mess = fragment.getString(R.string.selection_save_gallery)
        activity.showCustomToast(mess, dpToPx(activity, 120f))
    }
}
