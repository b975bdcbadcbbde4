/*
 * Binds one contact row: an optional section header with separator, an avatar, the name and
 * optional details. The avatar starts as the placeholder resource. When an image key is given,
 * either the available image is loaded into the image view or, if no image exists yet and a room
 * color is set, a colored initial letter replaces it. The row's view holder is private, so
 * bindViewHolder binds only holders made by this item's createViewHolder and ignores any other
 * holder.
 */
package com.renridex.pop.roomsettings.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.poplib.helpers.ImageLoader
import com.renridex.poplib.helpers.UserRoomColor
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

class ContactItem(
    val contactId: String?,
    private var name: String,
    private val header: String?,
    private val details: String?,
    private val imageKey: String?,
    private val placeholderRes: Int,
    private val color: UserRoomColor?
) : RoomSettingsItem() {

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: RoomSettingsViewHolder?,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        // Link into method to bind all views
        (holder as? ContactItemViewHolder)?.let {

            // Header and separator always change visibility together, and the text is cleared when
            // hidden so a recycled holder cannot keep an earlier header.
            if (null != header){
                it.separatorView.visibility = View.VISIBLE
                it.headerTextView.visibility = View.VISIBLE
                it.headerTextView.text = header
            } else {
                it.separatorView.visibility = View.GONE
                it.headerTextView.visibility = View.GONE
                it.headerTextView.text = ""
            }

            // Profile picture or placeholder
            it.contactImageView.setImageResource(placeholderRes)
            // Reset on each bind because holders are recycled; only the branch with no image yet
            // and a color shows the letter again.
            it.avatarTextView.visibility = View.GONE
            //Apply profile picture when its ready
            if (imageKey != null && imageKey.isNotEmpty()) {
                it.contactImageView.visibility = View.VISIBLE
                // If no image is available yet, a color is needed for the letter avatar; without
                // one, the placeholder set above stays visible.
                if (ImageLoader.isImageForKeyAvailable(imageKey)) {
                    it.avatarTextView.visibility = View.GONE
                    ImageLoader.load(imageKey).into(it.contactImageView)
                } else {
                    // Clears the placeholder bitmap so only the colored letter shows; for example,
                    // name "anna" becomes "Anna", so the avatar reads "A".
                    color?.let { roomColor ->
                        it.contactImageView.setImageBitmap(null)
                        it.avatarTextView.visibility = View.VISIBLE
                        it.avatarTextView.setBackgroundResource(roomColor.colorBackground)
                        val context = it.avatarTextView.context
                        it.avatarTextView.setTextColor(
                            ContextCompat.getColor(context, roomColor.color)
                        )
                        // Avatar shows the first letter of the name
                        it.avatarTextView.text = name.capitalize().first().toString()

                    } ?: run {
                        it.avatarTextView.visibility = View.GONE
                    }
                }
            }

            it.nameTextView.text = name
            // Visibility and text both follow whether details is null, so an empty string still
            // shows the view.
            it.detailsTextView.visibility = if (details != null) View.VISIBLE else View.GONE
            it.detailsTextView.text = details
        }
    }

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<*>>
    ): RoomSettingsViewHolder {
        return ContactItemViewHolder(view, adapter)
    }

    /**
     * Changes only the stored name; the row shows it on the next bind.
     */
    fun setName(name: String){
        this.name = name
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_room_settings_contact
    }

    /**
     * Returns false even for the same instance, like the other room settings rows.
     */
    override fun equals(other: Any?): Boolean {
        return false
    }

    /**
     * Looks up every row view once per holder, so binds do not search the view hierarchy again.
     */
    private class ContactItemViewHolder(
        view: View,
        adapter: FlexibleAdapter<*>
    ) : RoomSettingsViewHolder(view, adapter) {
        val separatorView: View = view.findViewById(R.id.separatorView)
        val headerTextView: TextView = view.findViewById(R.id.headerTextView)
        val contactImageView: ImageView = view.findViewById(R.id.contactImageView)
        val nameTextView: TextView = view.findViewById(R.id.nameTextView)
        val detailsTextView: TextView = view.findViewById(R.id.detailsTextView)
        val avatarTextView: TextView = view.findViewById(R.id.contactAvatarTextView)
    }
}
