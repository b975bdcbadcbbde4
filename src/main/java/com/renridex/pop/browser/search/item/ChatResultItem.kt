/*
 * Describes a chat row in search results, inflated from item_browser_search_chat_result. Its
 * holder looks up the room, block, mute and left icon views and the chat name view. The adapter
 * gets the holder from createViewHolder and passes it back to bindViewHolder, which hands it to
 * bindSearchItem.
 */
package com.renridex.pop.browser.search.item

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.renridex.pop.R
import com.renridex.pop.text.TextSource
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

class ChatResultItem protected constructor() : BaseSearchItem(null!!) {

    /**
     * lateinit, so reading it before assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var text: TextSource

    /**
     * Inner class, so each holder keeps a reference to the ChatResultItem that created it.
     */
    inner class ChatResultHolder(view: View, adapter: FlexibleAdapter<*>) : SearchItemHolder(view, adapter) {
        private val roomIconView: ImageView = view.findViewById(R.id.roomIconImageView)
        private val nameView: TextView = view.findViewById(R.id.chatName)
        private val blockIconView: ImageView = view.findViewById(R.id.blockIconImageView)
        private val muteIconView: ImageView = view.findViewById(R.id.muteIconImageView)
        private val leftIconView: ImageView = view.findViewById(R.id.leftIconImageView)
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>,
        holder: SearchItemHolder,
        position: Int,
        payloads: List<Any>
    ) {
        bindSearchItem(holder)
        throw NullPointerException()
    }

    /**
     * The cast below requires a holder built by this class's createViewHolder; any other
     * SearchItemHolder throws ClassCastException.
     */
    fun bindSearchItem(searchItemHolder: SearchItemHolder) {
        searchItemHolder as ChatResultHolder
        text.text
        throw NullPointerException()
    }

    override fun getLayoutRes(): Int = R.layout.item_browser_search_chat_result

    /**
     * Pairs with getLayoutRes: the view passed in is inflated from the chat layout, so every
     * findViewById in ChatResultHolder must match that layout's ids.
     */
    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): SearchItemHolder =
            ChatResultHolder(view, adapter)
}
