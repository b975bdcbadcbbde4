package com.renridex.pop.roomsettings

import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.ContactsContract
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.pop.roomselector.views.RoomChipView
import com.renridex.poplib.manager.ChatPhone
import com.renridex.poplib.manager.POPAuthManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.time.Duration

/** Lays the list out on a phone-sized screen and gives its rows, as the user sees them. */
internal fun RecyclerView.rows(): List<View> {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    return (0 until childCount).map { getChildAt(it) }
}

/** Every text a view shows, its children's included, trimmed. */
internal fun View.texts(): List<String> = when (this) {
    is TextView -> if (visibility == View.VISIBLE) listOf(text.toString().trim()) else emptyList()
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** Taps the row of the list that shows text. */
internal fun RecyclerView.tap(text: String) {
    rows().first { text in it.texts() }.performClick()
}

/** Taps a room chip, then the room's row in the room selector that it opens. */
internal fun RoomChipView.selectRoom(name: String) {
    chipView.performClick()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.roomSelectorRecyclerView)
        .rows().first { name in it.texts() }.performClick()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
}

/** Taps the positive button of the alert the screen shows last. */
internal fun confirmAlert() {
    (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
}

/**
 * The phone's gallery, as the picker's result reaches the app: content://media/… rows that give
 * the picture's path and bytes. Gallery.pick(file) registers one picture and gives its uri.
 */
internal class Gallery : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(pictures.getValue(uri).path)) }
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(pictures.getValue(uri), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun getType(uri: Uri) = "image/png"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        private val pictures = HashMap<Uri, File>()

        /** A new 64×64 picture in the gallery. */
        fun pick(context: Context): Uri {
            Robolectric.setupContentProvider(Gallery::class.java, "media")
            val file = File(context.cacheDir, "picture${pictures.size}.png")
            file.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            val uri = Uri.parse("content://media/external/images/media/${pictures.size + 1}")
            pictures[uri] = file
            return uri
        }
    }
}

/** Signs the number up under a first name, as the onboarding's name screen sends it; its uid. */
internal fun ChatPhone.signUp(number: String, firstName: String): String {
    val uid = signUp(number)
    var named = false
    POPAuthManager.getInstance(RuntimeEnvironment.getApplication()).updateUserProfile(firstName, "") { named = it }
    await { named }
    return uid
}

/** The phone book (ContactsContract's phones), holding the people given as name to number. */
internal class PhoneBook : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        MatrixCursor(arrayOf(ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER)).apply {
            people.entries.forEachIndexed { i, (name, number) -> addRow(arrayOf<Any>("${i + 1}", name, number)) }
        }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        private val people = LinkedHashMap<String, String>()

        fun holds(vararg entries: Pair<String, String>) {
            people.putAll(entries)
            Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)
        }
    }
}
