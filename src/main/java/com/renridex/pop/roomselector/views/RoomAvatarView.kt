/*
 * A custom RelativeLayout that inflates the room avatar layout and shows a room as one coloured
 * initial letter instead of an image.
 */
package com.renridex.pop.roomselector.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.renridex.pop.R
import com.renridex.poplib.helpers.UserRoomColor

class RoomAvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        RelativeLayout(context, attrs, defStyle) {

    init {
        // Inflating with attachToRoot set to true makes the avatar views children of this layout,
        // so the findViewById calls in setRoomAvatar can find them.
        LayoutInflater.from(context).inflate(R.layout.activity_room_avatar, this, true)
    }

    /**
     * Hides the image and shows the text view instead. roomName must not be empty, because first()
     * throws NoSuchElementException on an empty string. It returns this so calls can be chained.
     */
    fun setRoomAvatar(color: UserRoomColor, roomName: String): RoomAvatarView {
        findViewById<ImageView>(R.id.roomAvatarRoomImage).visibility = View.GONE
        findViewById<TextView>(R.id.roomAvatarText).visibility = View.VISIBLE

        findViewById<TextView>(R.id.roomAvatarText).setTextColor(
                ContextCompat.getColor(context, color.color))
        findViewById<TextView>(R.id.roomAvatarText).text = roomName.capitalize().first().toString()

        return this
    }
}
