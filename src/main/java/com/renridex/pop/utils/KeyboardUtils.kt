/*
 * Static helpers over Android services that keep no state: each call fetches its service from the
 * context it is given. The input method manager shows and hides the soft keyboard for an activity,
 * a view or an application. The other helpers copy text, cache a JPEG, play a sound, check the
 * contacts permission and draw a view into a bitmap.
 */
package com.renridex.pop.utils

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import java.io.File
import java.io.FileOutputStream

/**
 * Soft keyboard, clipboard, shared-file and permission helpers used across the screens.
 */
object KeyboardUtils {

    private fun inputMethodManager(context: Context) =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    fun hideKeyboard(activity: Activity?) {
        activity ?: return
        // Falls back to the decor view when nothing has focus, so there is still a window token to
        // hide the keyboard from.
        val view = activity.currentFocus ?: activity.window.decorView
        inputMethodManager(activity).hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * For a view model, which has no window: closes the keyboard while a text field holds the input.
     */
    fun hideKeyboard(application: Application) {
        val imm = inputMethodManager(application)
        // toggleSoftInput would open a closed keyboard, so it runs only while the input method is
        // accepting text.
        if (imm.isAcceptingText) imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0)
    }

    fun hideKeyboard(view: View) {
        inputMethodManager(view.context).hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showKeyboard(context: Context) {
        inputMethodManager(context).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    fun showKeyboard(view: View) {
        // The view takes focus first, since the input method shows only for the focused view.
        view.requestFocus()
        showSoftInput(view)
    }

    fun showSoftInput(view: View) {
        inputMethodManager(view.context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideSoftInput(view: View) {
        inputMethodManager(view.context).hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun setSoftInputVisible(activity: Activity, visible: Boolean) {
        activity.window.setSoftInputMode(
            if (visible) WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
            else WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
        // The soft input mode only takes effect when the window gains focus, so an already open
        // keyboard is also closed directly.
        if (!visible) hideKeyboard(activity)
    }

    fun copyToClipboard(context: Context?, text: String) {
        context ?: return
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
    }

    /**
     * Writes the bitmap as a JPEG in the cache folder (shared through the FileProvider); null
     * without a context.
     */
    fun saveBitmapToFile(context: Context?, bitmap: Bitmap, fileName: String): File? {
        context ?: return null
        val file = File(context.cacheDir, fileName)
        // Writes at quality 90 of 100 and overwrites any file of the same name; use closes the
        // stream even if compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    /** Digits only, as WhatsApp's jid wants them. */
    fun formatPhoneNumber(phoneNumber: String): String = phoneNumber.filter { it.isDigit() }

    fun playSound(context: Context, soundRes: Int) {
        MediaPlayer.create(context, soundRes)?.apply {
            // Each player releases itself when playback ends; create returns null for a resource
            // it cannot play, and then nothing happens.
            setOnCompletionListener { it.release() }
            start()
        }
    }

    fun hasContactsPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED

    fun hasSmartphonePermissions(context: Context): Boolean = hasContactsPermission(context)

    fun canImportContacts(context: Context): Boolean = hasContactsPermission(context)

    fun captureView(view: View): Bitmap {
        // Sizes below 1 are raised to 1 because createBitmap rejects zero, so an unmeasured 0x0
        // view gives a blank 1x1 bitmap.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(android.graphics.Canvas(bitmap))
        return bitmap
    }
}
