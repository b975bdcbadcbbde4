/*
 * Resolves bitmaps, colors and strings against one Context, through a single shared instance that
 * its companion creates from that Context.
 */
package com.renridex.pop.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.content.ContextCompat
import com.renridex.poplib.helpers.SingletonHolder

class ResourceProvider private constructor(private val context: Context){
    companion object : SingletonHolder<ResourceProvider, Context>(::ResourceProvider)

    fun decodeBitmap(resId: Int): Bitmap = BitmapFactory.decodeResource(context.resources, resId)
    fun getColor(resId: Int): Int = ContextCompat.getColor(context, resId)
    fun getString(resId: Int): String = context.getString(resId)
    /**
     * formatArgs fill the resource's placeholders using String.format rules.
     */
    fun getFormattedString(resId: Int, vararg formatArgs: Any): String = context.getString(resId, *formatArgs)
}
