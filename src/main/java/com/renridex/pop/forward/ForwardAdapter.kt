/*
 * Fills an AdapterView with chat rooms to forward a message to, one row per ChatRoomInfo. Each row
 * shows the room name and one of four avatars, picked in getView. A usable avatar URL gets the
 * loaded image. Otherwise a muted room with a colour gets a one-letter initial on that colour's
 * background, a muted room without a colour gets a muted icon, and any other room gets a chat
 * icon. The list passed in is read directly, so the adapter reflects its current contents each
 * time rows are built.
 */
package com.renridex.pop.forward

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.renridex.pop.R
import com.renridex.pop.chat.view.custom.ChatRoomInfo
import com.renridex.poplib.helpers.ImageLoader

class ForwardAdapter(
    private val context: Context,
    private val forwardItems: ArrayList<ChatRoomInfo>
) : BaseAdapter() {
    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        return forwardItems.size
    }

    override fun getItem(position: Int): Any {
        return forwardItems[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A new row is inflated on every call, so no visibility or text is carried over from an
        // earlier room.
        val rowView = inflater.inflate(R.layout.item_message_forward, parent, false)

        val room: TextView = rowView.findViewById(R.id.messageForwardRoomTextView)
        val imageView: ImageView = rowView.findViewById(R.id.messageForwardImageView)
        val initialAvatar: TextView = rowView.findViewById(R.id.messageForwardTextView)
        val initialAvatarContainer: View = rowView.findViewById(R.id.messageForwardTextViewContainer)

        val item = getItem(position) as ChatRoomInfo

        room.text = item.roomName

        // The URL is used only when it is non-blank and the image loader already reports an image
        // for that key; in every other case the code falls through to the initial or an icon.
        val image =
            if (item.avatarUrl.isNullOrBlank().not() &&
                ImageLoader.isImageForKeyAvailable(item.avatarUrl)
            ) {
                item.avatarUrl
            } else {
                null
            }

        // Each branch sets the image view and the initial container visible or gone as a pair, so
        // exactly one of them shows.
        if (image != null) {
            ImageLoader.load(image).into(imageView)
            imageView.visibility = View.VISIBLE
            initialAvatarContainer.visibility = View.GONE
        } else {
            if (item.isMuted) {
                val color = item.roomColor
                // roomColor supplies both a background resource and a text colour resource for the
                // initial.
                if (color != null) {
                    imageView.visibility = View.GONE
                    initialAvatar.setBackgroundResource(color.colorBackground)
                    initialAvatar.setTextColor(
                        ContextCompat.getColor(
                            initialAvatar.context,
                            color.color
                        )
                    )
                    // capitalize uppercases the first character, so a room named "general" shows
                    // "G".
                    initialAvatar.text = item.roomName.capitalize().first().toString()
                    initialAvatarContainer.visibility = View.VISIBLE
                } else {
                    initialAvatarContainer.visibility = View.GONE
                    imageView.visibility = View.VISIBLE
                    imageView.setImageResource(R.drawable.ic_outline_volume_off_24px)
                }
            } else if (item.isMuted.not()) {
                imageView.setImageResource(R.drawable.ic_outline_chat_24px)
                imageView.visibility = View.VISIBLE
                initialAvatarContainer.visibility = View.GONE
            }
        }

        return rowView
    }
}
