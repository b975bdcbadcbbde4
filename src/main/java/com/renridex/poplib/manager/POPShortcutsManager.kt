/*
 * Publishes the user's most active rooms as dynamic launcher shortcuts that open ShareActivity
 * with a send action, and removes them again. addShareShortcuts asks POPRoomManager for as many
 * top rooms as the launcher allows per activity. For each room it builds an intent, a Person and
 * an icon, then registers the shortcut from a coroutine on the main thread. clearShortcuts gathers
 * the current dynamic shortcut ids through getCurrentShortcuts, disables them and then removes
 * them.
 */
package com.renridex.poplib.manager

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.view.View

import androidx.core.app.Person
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat

import com.renridex.pop.roomselector.views.RoomAvatarView
import com.renridex.pop.view.activity.ShareActivity
import com.renridex.poplib.helpers.SingletonHolder
import com.renridex.poplib.helpers.UserRoomColor

import io.realm.Realm

import java.util.HashSet

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class POPShortcutsManager private constructor(val context: Context) {

    /**
     * The constructor is private, so instances come only through this companion holder, which
     * takes the Context.
     */
    companion object : SingletonHolder<POPShortcutsManager, Context>(::POPShortcutsManager)

    private val CATEGORY_TEXT_SHARE_TARGET = "com.renridex.pop.category.TEXT_SHARE_TARGET"

    /**
     * Measuring with UNSPECIFIED lets the view take its own preferred size, and layout must run
     * before draw so the view has bounds. A view that measures zero in either dimension makes
     * Bitmap.createBitmap throw.
     */
    private fun getBitmapFromView(view: View): Bitmap {
        // Measure the view
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // Create a bitmap to render the view into
        val bitmap =
            Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Layout the view to ensure proper sizing
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        // Draw the view onto the canvas
        view.draw(canvas)
        return bitmap
    }

    /**
     * Set top rooms as shortcuts of the app
     */
    private fun loadTopRooms() {
        val maxShortcutCount = ShortcutManagerCompat.getMaxShortcutCountPerActivity(context)
        // A launcher reporting no shortcut slots gets no shortcuts, and the room query is skipped.
        if (maxShortcutCount <= 0) {
            return
        }

        val categories = HashSet<String>().apply {
            add(CATEGORY_TEXT_SHARE_TARGET)
        }

        // Load top active rooms
        POPRoomManager.getInstance(context).getTopActiveRoomsForRoomList(
            maxShortcutCount.toLong()
        ).forEachIndexed { index, room ->

            val intent = Intent(context, ShareActivity::class.java).apply {
                action = Intent.ACTION_SEND
            }

            val roomName = room.getRoomName(context)?.takeIf { it.isNotEmpty() } ?: "Empty Room"

            // A Realm instance is opened for each room and closed by use once the color is read;
            // the color is null when the room has no direct other contributor.
            val color = Realm.getDefaultInstance().use { realm ->
                room.directRoomOtherContributor()?.getLocalColor(realm)
            }

            val roomImageId = room.getRoomImageId()
            // The server id is preferred over the local uid. It serves as the shortcut id, the
            // Person key and the intent extra, and the extra falls back to "-" when both ids are
            // null.
            val roomID = room.serverUid ?: room.uid
            val isDirectRoom = room.isDirectRoom()

            intent.putExtra("EXTRA_ROOM_UID_EXTERNAL_SHARE", roomID ?: "-")

            // The icon may be drawn from a View, so this work runs on the main thread; each room
            // gets its own coroutine and its own addDynamicShortcuts call.
            GlobalScope.launch(Dispatchers.Main) {
                val icon = getRoomIconForShortcut(
                    roomImageId, isDirectRoom, color, roomName
                )
                val person = Person.Builder().apply {
                    setName(roomName)
                    setKey(roomID ?: "")
                }.build()

                // Rank follows the list index, so with three rooms the first gets rank 0 and the
                // third gets rank 2, keeping the room manager's order.
                val shortcut =
                    ShortcutInfoCompat.Builder(context, roomID ?: "")
                        .setShortLabel(roomName)
                        .setIcon(icon)
                        .setIntent(intent)
                        .setCategories(categories)
                        .setRank(index)
                        .setPerson(person)
                        .build()

                ShortcutManagerCompat.addDynamicShortcuts(context, listOf(shortcut))
            }
        }
    }

    fun addShareShortcuts() {
        loadTopRooms()
    }

    /**
     * Disabling runs before removal, while the shortcuts are still dynamic and getCurrentShortcuts
     * can still list their ids.
     */
    fun clearShortcuts() {
        // Disable the current dynamic shortcuts
        disableShortcuts()

        // Then remove them from the dynamic shortcuts
        ShortcutManagerCompat.removeDynamicShortcuts(context, getCurrentShortcuts().toMutableList())
    }

    fun disableShortcuts() {
        // ShortcutManager exists only from API 25, so older devices skip disabling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            (context.getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager?)?.disableShortcuts(
                getCurrentShortcuts()
            )
        }
    }

    fun getCurrentShortcuts(): List<String> {
        val items = ArrayList<String>()
        val shortcuts = ShortcutManagerCompat.getDynamicShortcuts(context)
        shortcuts.forEach { shortCutInfo ->
            // The Realm browser shortcut is left out
            if (shortCutInfo.id != "realm_browser_ac_models") {
                items.add(shortCutInfo.id)
            }
        }
        return items
    }

    fun getRoomIconForShortcut(
        currentRoomImageId: String?, isDirectRoom: Boolean, color: UserRoomColor?, roomName: String
    ): IconCompat {
        // Group rooms get the group avatar; direct rooms get a drawn avatar only when a color is
        // known.
        return if (isDirectRoom) {
            if (color != null) {
                val roomAvatarView = RoomAvatarView(context)
                roomAvatarView.setRoomAvatar(color, roomName)
                IconCompat.createWithBitmap(getBitmapFromView(roomAvatarView))
            } else {
                // Fallback icon for a direct room without a color
                IconCompat.createWithResource(context, 2131233270)
            }
        } else {
            IconCompat.createWithResource(context, com.renridex.pop.R.drawable.group_avatar)
        }
    }

}
