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
        // The toast below is shown only when the insert returned a URI.
        val uri = MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, "thumb", "from $title")
        if (uri == null) return

        // The string is read through the context, so it does not need the fragment to be attached.
        val mess = context.getString(R.string.selection_save_gallery)
        activity.showCustomToast(mess, dpToPx(activity, 120f))
    }
}
