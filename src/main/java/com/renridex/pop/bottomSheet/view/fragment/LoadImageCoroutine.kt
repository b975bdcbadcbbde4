/*
 * Obtains a bitmap for url from ImageLoader.load(url).get() on the calling thread, then launches a
 * coroutine on the main dispatcher that saves it through SaveImageToGalleryCoroutine.
 */
package com.renridex.pop.bottomSheet.view.fragment

import android.content.Context
import android.graphics.Bitmap
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.poplib.helpers.ImageLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LoadImageCoroutine (
    val fragment : ChatBottomSheetFragment,
    val url : String,
    val context : Context,
    val title : String,
    val activity: BaseActivity) {

    fun run () {

        val bitmap: Bitmap = ImageLoader.load(url).get()

        // A GlobalScope launch is not cancelled with the fragment or activity lifecycle.
        GlobalScope.launch(Dispatchers.Main) {
            SaveImageToGalleryCoroutine(fragment, context, title, activity, bitmap).run()
        }

    }


}
