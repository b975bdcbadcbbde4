/*
 * Binds one chat message into a recycled row of a FlexibleAdapter list, as an item sectioned under
 * a DateHeaderItem. bindViewHolder runs a fixed sequence. It fills the text body, which is short
 * or long depending on a 20-character limit. It fills the author row, then places the time, status
 * and star into one of three view sets, then shows the link bubble or the media area. Last, it
 * applies padding, colours and background drawables chosen from bubbleGroupStyle. Two pieces of
 * state outlive a bind: gifPlaying on the item, flipped by taps and read by reloadBubbleGif, and
 * the avatar url stored in thumbImageView's tag. The inner ViewHolder sends taps and long presses
 * to the ForwardListAdapter listener by the row's current position.
 */
package com.renridex.pop.chat.message.bubble

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.util.Linkify
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.renridex.pop.R
import com.renridex.pop.capture.model.ChatRoomViewModel.BubblePosition
import com.renridex.pop.forward.ForwardListAdapter
import com.renridex.pop.utils.MediaType2
import com.renridex.pop.utils.LinkClickMovementMethod
import com.renridex.pop.utils.DateUtils2
import com.renridex.pop.utils.dpToPx
import com.renridex.pop.utils.setPaddingDp
import com.renridex.poplib.helpers.ImageLoader
import com.renridex.poplib.helpers.UserRoomColor
import com.renridex.poplib.model.ContentPayloadObject
import com.renridex.poplib.model.realmPersisted.SessionR.eSessionSendingStatus
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import io.github.florent37.shapeofview.shapes.RoundRectView

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractSectionableItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

import java.util.Date

import org.jetbrains.anko.sdk21.coroutines.onClick

/**
 * Most display state is held in var properties so that updateFrom can overwrite it in place.
 * stableId, roomColor, context and canForward are never reassigned after construction.
 */
class MessageItem(
    header: DateHeaderItem,
    private var messageText: String?,
    private var authorName: String?,
    private var senderId: String?,
    private var isOwn: Boolean,
    private var showHeader: Boolean,
    private var hideStatus: Boolean,
    private var subtitle: String?,
    private var caption: String?,
    private var timestamp: Date?,
    private var isGroupChat: Boolean,
    private var avatarUrl: String?,
    private var sendingStatus: eSessionSendingStatus?,
    bubbleGroupStyle: BubblePosition,
    private var hasAvatar: Boolean,
    private var key: String,
    val stableId: String?,
    private var isEmphasized: Boolean,
    private var payload: ContentPayloadObject?,
    private var imageResId: Int?,
    private var showStar: Boolean,
    private val roomColor: UserRoomColor?,
    private var canForward: Boolean,
    private val context: Context
) : AbstractSectionableItem<MessageItem.ViewHolder, DateHeaderItem>(header) {

    /**
     * Kept on the item rather than the holder, so a GIF's play or pause state survives when the
     * row is recycled and rebound. It starts paused, which means the first bind loads a still
     * frame.
     */
    private var gifPlaying = false
    /**
     * thumbUrl and thumbResId are set only by the link constructor. bindLinkBubble tries thumbUrl
     * first, then thumbResId, then falls back to the avatar.
     */
    private var thumbUrl: String? = null
    private var thumbResId: Int? = null
    /**
     * Drives the author row, padding, thumbnail corner radius and background drawable names. A
     * change takes effect at the next bind.
     */
    var bubbleGroupStyle = bubbleGroupStyle
    /**
     * Read only by bindBubbleBackground, so the owner must rebind the row after changing it.
     */
    var isHighlighted = false
    /**
     * Set true only by the three secondary constructors. It selects the "_blue" drawables, shows
     * the author icon and hides both forward buttons.
     */
    var isBot = false
        private set
    val isOwnMessage get() = isOwn
    val isShowHeader get() = showHeader
    val messageKeyValue get() = key
    val messageDate get() = timestamp
    /**
     * Used as the author name for every item built by a secondary constructor.
     */
    private var botName = "Example Crew"

    /**
     * Items start not draggable, not selectable and not swipeable, but enabled and visible.
     */
    init {
        // Default item flags
        setDraggable(false)
        setEnabled(true)
        setSelectable(false)
        setHidden(false)
        setSwipeable(false)
    }

    /**
     * Text-only bot message. The text serves as both key and stableId, so two such items with the
     * same text are equal under equals.
     */
    constructor(header: DateHeaderItem, message: String, context: Context) : this(
        header, message, null, null,
        isOwn = false,
        showHeader = false,
        hideStatus = false,
        subtitle = null, caption = null, timestamp = Date(), isGroupChat = false,
        avatarUrl = null, sendingStatus = null,
        BubblePosition.SINGLE_WITH_AUTHOR, hasAvatar = true,
        key = message, stableId = message, isEmphasized = false,
        payload = null, imageResId = null, showStar = false, roomColor = null,
        canForward = false, context
    ) {
        // Runs after the primary constructor, so these values replace the false and null passed
        // above.
        isBot = true
        authorName = botName
    }

    /**
     * Image-only bot message. The payload is null and imageResId is set, so bindViewHolder takes
     * the bindThumbnail branch. key and stableId are the resource id as a string.
     */
    constructor(header: DateHeaderItem, imageResId: Int, context: Context) : this(
        header, messageText = null, authorName = null, senderId = null,
        isOwn = false, showHeader = false, hideStatus = false,
        subtitle = null, caption = null, timestamp = Date(),
        isGroupChat = false, avatarUrl = null, sendingStatus = null,
        BubblePosition.SINGLE_WITH_AUTHOR, hasAvatar = true,
        key = imageResId.toString(), stableId = imageResId.toString(),
        isEmphasized = false, payload = null, imageResId = imageResId,
        showStar = false, roomColor = null, canForward = false, context
    ) {
        isBot = true
        authorName = botName
    }

    /**
     * Link card. isGroupChat = true makes bindViewHolder show the link bubble, the title goes into
     * caption and serviceName goes into subtitle. Every item built here has stableId
     * "chatBotLink", so they all compare equal.
     */
    constructor(
        header: DateHeaderItem, title: String, serviceName: String,
        thumbUrl: String?, thumbResId: Int?, context: Context
    ) : this(
        header, messageText = null, authorName = null, senderId = null,
        isOwn = false, showHeader = false, hideStatus = false,
        subtitle = serviceName, caption = title, timestamp = Date(),
        isGroupChat = true, avatarUrl = null, sendingStatus = null,
        BubblePosition.SINGLE_WITH_AUTHOR, hasAvatar = true,
        key = title, stableId = "chatBotLink",
        isEmphasized = false, payload = null, imageResId = null,
        showStar = false, roomColor = null, canForward = false, context
    ) {
        isBot = true
        authorName = botName
        this.thumbUrl = thumbUrl
        this.thumbResId = thumbResId
    }

    override fun getLayoutRes() = R.layout.item_message

    /**
     * Loads contentUrl into the media view at 200dp × 200dp. It loads as an animated GIF when
     * gifPlaying is true, else as a single Bitmap frame. bindGif calls it on bind and again on
     * every tap.
     */
    private fun reloadBubbleGif(viewHolder: ViewHolder, contentUrl: String) {
        // Attached only on the still-frame path. It hides the spinner whether the load succeeds or
        // fails.
        val bitmapListener = object : RequestListener<Bitmap> {
            // Returning true stops Glide from passing the failure on to the target, so the
            // progress bar is hidden here after a failed load.
            override fun onLoadFailed(
                e: com.bumptech.glide.load.engine.GlideException?,
                model: Any?,
                target: Target<Bitmap>?,
                isFirstResource: Boolean
            ): Boolean {
                viewHolder.bubbleGifProgressBar.visibility = View.GONE
                return true
            }

            override fun onResourceReady(
                resource: Bitmap,
                model: Any?,
                target: Target<Bitmap>?,
                dataSource: com.bumptech.glide.load.DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                viewHolder.bubbleGifProgressBar.visibility = View.GONE
                return false
            }
        }
        // On the animated path no listener is attached, so the spinner is hidden right after the
        // request is made rather than when it finishes.
        if (gifPlaying) {
            // Playing: load the animation itself
            Glide.with(context).asGif().load(contentUrl)
                .override(dpToPx(context, 200f), dpToPx(context, 200f))
                .into(viewHolder.bubbleGifImageView)
            viewHolder.bubbleGifProgressBar.visibility = View.GONE
        } else {
            // Paused: load a still frame
            Glide.with(context).asBitmap().load(contentUrl)
                .override(dpToPx(context, 200f), dpToPx(context, 200f))
                .listener(bitmapListener)
                .into(viewHolder.bubbleGifImageView)
        }
    }

    /**
     * The author row appears only on FIRST_WITH_AUTHOR and SINGLE_WITH_AUTHOR. The author icon
     * appears only for bots, and the name colour comes from roomColor when present, else the
     * layout default.
     */
    private fun bindAuthor(holder: ViewHolder) {
        val shouldShow = bubbleGroupStyle == BubblePosition.FIRST_WITH_AUTHOR ||
            bubbleGroupStyle == BubblePosition.SINGLE_WITH_AUTHOR

        if (shouldShow) {
            holder.authorLinearLayout.visibility = View.VISIBLE
            holder.authorTextView.text = authorName
            holder.authorImageView.visibility = if (isBot) View.VISIBLE else View.GONE
            // it.color is passed to ContextCompat.getColor, so it must be a colour resource id.
            // Without roomColor, the colour list captured when the holder was created is restored,
            // so a recycled row does not keep the previous item's colour.
            roomColor?.let {
                holder.authorTextView.setTextColor(
                    ContextCompat.getColor(context, it.color)
                )
            } ?: holder.authorTextView.setTextColor(holder.authorDefaultTextColors)
        } else {
            // Rows in the middle or at the end of a run from the same sender hide the whole author
            // row, name and icon together.
            holder.authorLinearLayout.visibility = View.GONE
        }
    }

    /**
     * The reset runs first, so the minimum widths and hidden media area left by bindPlaceholder on
     * a recycled holder are undone before media is loaded.
     */
    private fun bindContent(holder: ViewHolder) {
        resetBubbleViews(holder)
        // Only a payload whose contentType equals MediaType2.GIF.code gets the play/pause
        // handling. Anything else is loaded as a still image.
        if (payload?.contentType == MediaType2.GIF.code) {
            bindGif(holder)
        } else {
            bindContentImage(holder)
        }
    }

    /**
     * Picks one of three date views. A group-chat item with no text uses the link view. Otherwise
     * a text under 20 characters uses the short view, and anything else uses the long view. For
     * example, a non-group "ok" uses shortMessageDateTextView, and a null text also counts as
     * short.
     */
    private fun bindTimestamp(
        timestamp: Date?,
        hasText: Boolean,
        isShort: Boolean,
        holder: ViewHolder
    ) {
        val dateTextView = when {
            isGroupChat && !hasText -> holder.linkDateTextView
            isShort -> holder.shortMessageDateTextView
            else -> holder.longMessageDateTextView
        }
        // With text in a group chat the time goes in the short or long bubble, so the link
        // bubble's date view is hidden to avoid showing it twice.
        if (isGroupChat && hasText) holder.linkDateTextView.visibility = View.GONE

        // A null timestamp hides only the selected view. The constructors shown always pass
        // Date().
        if (timestamp != null) {
            dateTextView.visibility = View.VISIBLE
            dateTextView.text = DateUtils2.formatTime(timestamp)
        } else {
            dateTextView.visibility = View.GONE
        }
    }

    /**
     * Shows imageResId as a 60dp × 60dp image in the media view, with the play/pause label hidden.
     * The spinner, made visible by resetBubbleViews, is hidden when the load ends.
     */
    private fun bindThumbnail(holder: ViewHolder) {
        resetBubbleViews(holder)
        imageResId?.let { resId ->
            holder.bubbleGifControlTextView.visibility = View.GONE
            Glide.with(context)
                .load(resId)
                .apply(RequestOptions().override(
                    dpToPx(context, 60f),
                    dpToPx(context, 60f)
                ))
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: com.bumptech.glide.load.engine.GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        holder.bubbleGifProgressBar.visibility = View.GONE
                        return true
                    }
                    override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>?, dataSource: com.bumptech.glide.load.DataSource?, isFirstResource: Boolean): Boolean {
                        holder.bubbleGifProgressBar.visibility = View.GONE
                        return false
                    }
                })
                .into(holder.bubbleGifImageView)
        }
    }

    /**
     * Does nothing if the payload has no contentUrl. In that case the media view keeps what
     * resetBubbleViews left: visible, with its spinner running.
     */
    private fun bindGif(holder: ViewHolder) {
        payload?.contentUrl?.let { contentUrl ->
            with(holder) {
                bubbleGifControlTextView.visibility = View.VISIBLE
                // Overrides the line above: the play/pause label shows only while the GIF is
                // paused.
                if (gifPlaying) bubbleGifControlTextView.visibility = View.GONE
                else bubbleGifControlTextView.visibility = View.VISIBLE
            }

            reloadBubbleGif(holder, contentUrl)

            // Each bind installs a fresh click handler. A tap flips gifPlaying, toggles the label
            // and reloads, switching between the animated load and the still-frame load.
            holder.bubbleGifImageView.onClick {
                gifPlaying = !gifPlaying
                holder.bubbleGifControlTextView.run {
                    visibility = if (!gifPlaying) View.VISIBLE else View.GONE
                }
                reloadBubbleGif(holder, contentUrl)
            }
        }
    }

    private fun bindLinkBubble(holder: ViewHolder) {
        holder.linkLinearLayout.visibility = View.VISIBLE
        // The branch order matters. Bot items and items that cannot be forwarded hide both buttons
        // before ownership is checked. Own messages, aligned END in applyTextColors, get the left
        // button, and others get the right one.
        when { isBot -> {
            holder.rightForwardImageView.visibility = View.GONE
            holder.leftForwardImageView.visibility = View.GONE
        }
            !canForward -> {
                holder.rightForwardImageView.visibility = View.GONE
                holder.leftForwardImageView.visibility = View.GONE
            }
            isOwn -> {
                holder.rightForwardImageView.visibility = View.GONE
                holder.leftForwardImageView.visibility = View.VISIBLE
            }
            else -> {
                holder.rightForwardImageView.visibility = View.VISIBLE
                holder.leftForwardImageView.visibility = View.GONE
            }
        }

        // A null or blank caption hides the title view rather than showing empty text.
        if (caption.isNullOrBlank()) {
            holder.linkTitleTextView.visibility = View.GONE
        } else {
            holder.linkTitleTextView.text = caption
            holder.linkTitleTextView.visibility = View.VISIBLE
        }

        // The load is sized to 157dp × 113dp. On success or failure the spinner is hidden and the
        // open-link icon is shown.
        thumbUrl?.let { url ->
            holder.thumbImageView.tag = null
            Glide.with(context).load(url)
                .apply(RequestOptions().override(dpToPx(context, 157f), dpToPx(context, 113f)))
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        holder.thumbProgressBar.visibility = View.GONE
                        holder.thumbOpenLinkImageView.visibility = View.VISIBLE
                        return true
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        holder.thumbProgressBar.visibility = View.GONE
                        holder.thumbOpenLinkImageView.visibility = View.VISIBLE
                        return false
                    }
                })
                .into(holder.thumbImageView)
        } ?: run {
            // A local drawable is set at once, so no spinner phase is needed.
            thumbResId?.let { resId ->
                holder.thumbImageView.tag = null
                holder.thumbImageView.setImageResource(resId)
                holder.thumbProgressBar.visibility = View.GONE
                holder.thumbOpenLinkImageView.visibility = View.VISIBLE
            } ?: run {
                // With neither thumbnail source, the avatar is used when hasAvatar or isOwn is
                // true. Otherwise the view is emptied, its tag cleared and the spinner left
                // showing.
                if (hasAvatar || isOwn) {
                    holder.thumbProgressBar.visibility = View.GONE
                    holder.thumbOpenLinkImageView.visibility = View.VISIBLE
                    // The tag records which avatarUrl this recycled view holds, so rebinding the
                    // same url skips the reload. Clearing the tag whenever another image is shown
                    // forces a load next time.
                    if (holder.thumbImageView.tag == null || holder.thumbImageView.tag != avatarUrl) {
                        holder.thumbImageView.tag = avatarUrl
                        ImageLoader.load(avatarUrl).into(holder.thumbImageView)
                    }
                } else {
                    holder.thumbProgressBar.visibility = View.VISIBLE
                    holder.thumbOpenLinkImageView.visibility = View.GONE
                    holder.thumbImageView.setImageDrawable(null)
                    holder.thumbImageView.tag = null
                }
            }
        }

        // A null or blank subtitle hides the service label.
        if (!subtitle.isNullOrBlank()) {
            holder.serviceTextView.visibility = View.VISIBLE
            holder.serviceTextView.text = subtitle
        } else {
            holder.serviceTextView.visibility = View.GONE
        }
    }

    /**
     * Shows the full-width bubble and hides the short one. Linkify then turns web URLs and phone
     * numbers in the text into links.
     */
    private fun bindLongMessage(holder: ViewHolder) {
        holder.shortMessageBubbleLinearLayout.visibility = View.GONE
        holder.bubbleLinearLayout.visibility = View.VISIBLE
        holder.longMessageTextView.text = messageText
        // Link taps on this view are handled by the LinkTapHandler installed in the ViewHolder,
        // which passes the URL to the listener.
        Linkify.addLinks(holder.longMessageTextView, Linkify.WEB_URLS or Linkify.PHONE_NUMBERS)
    }

    /**
     * Null or blank text hides both bubbles. Text under 20 characters uses the short bubble, and
     * 20 or more uses the long one; for example, "see you at 5" (12 characters) is short. The !!
     * cannot throw here, because a null text is caught by the first branch.
     */
    private fun bindMessageBody(holder: ViewHolder) {
        when {
            messageText.isNullOrBlank() -> hideShortAndLong(holder)
            messageText!!.length < 20 -> bindShortMessage(holder)
            else -> bindLongMessage(holder)
        }
    }

    /**
     * The highlight is a flat colour on the outer row. Clearing it sets the background to null, so
     * whatever background the layout gave messageLinearLayout is not restored.
     */
    private fun bindBubbleBackground(holder: ViewHolder) {
        if (isHighlighted) {
            holder.messageLinearLayout.setBackgroundColor(
                ContextCompat.getColor(context, R.color.light_purple_cartridge)
            )
        } else {
            holder.messageLinearLayout.background = null
        }
    }

    private fun bindShortMessage(holder: ViewHolder) {
        holder.shortMessageBubbleLinearLayout.visibility = View.VISIBLE
        holder.bubbleLinearLayout.visibility = View.GONE
        holder.shortMessageTextView.text = messageText
        Linkify.addLinks(holder.shortMessageTextView, Linkify.WEB_URLS or Linkify.PHONE_NUMBERS)
    }

    /**
     * The view is chosen the same way as in bindTimestamp. Own messages get the filled white star,
     * others get the empty star, and showStar alone decides whether it is visible.
     */
    private fun bindStarIcon(
        hasText: Boolean,
        isShort: Boolean,
        holder: ViewHolder
    ) {
        val starImageView = when {
            isGroupChat && !hasText -> holder.linkStarImageView
            isShort -> holder.shortMessageStarImageView
            else -> holder.longMessageStarImageView
        }
        if (isGroupChat && hasText) holder.linkStarImageView.visibility = View.GONE

        if (isOwn) starImageView.setImageResource(R.drawable.star_full_white)
        else starImageView.setImageResource(R.drawable.ic_empty_star)
        starImageView.visibility = if (showStar) View.VISIBLE else View.GONE
    }

    /**
     * The view is chosen as in bindTimestamp. hideStatus overrides everything. Otherwise each
     * known sending status sets its own icon. SENT and SENDING are drawn at half opacity, and
     * SENT_ONLINE, DELIVERED and SEEN at full opacity.
     */
    private fun bindStatusIcon(
        hasText: Boolean,
        isShort: Boolean,
        holder: ViewHolder
    ) {
        val statusImageView = when {
            isGroupChat && !hasText -> holder.linkStatusImageView
            isShort -> holder.shortMessageStatusImageView
            else -> holder.longMessageStatusImageView
        }
        if (isGroupChat && hasText) holder.linkStatusImageView.visibility = View.GONE

        if (hideStatus) {
            statusImageView.visibility = View.GONE
        } else {
            val status = sendingStatus
            // A null status, or a value not listed, leaves shown false and hides the icon.
            val shown = status?.let {
                when (it) {
                    eSessionSendingStatus.SENT -> { statusImageView.visibility = View.VISIBLE; statusImageView.setImageResource(R.drawable.ic_sent_offline); statusImageView.alpha = 0.5f; true }
                    eSessionSendingStatus.SENDING -> { statusImageView.visibility = View.VISIBLE; statusImageView.setImageResource(R.drawable.oval_shape); statusImageView.alpha = 0.5f; true }
                    eSessionSendingStatus.SENT_ONLINE -> { statusImageView.visibility = View.VISIBLE; statusImageView.setImageResource(R.drawable.check); statusImageView.alpha = 1.0f; true }
                    eSessionSendingStatus.DELIVERED -> { statusImageView.visibility = View.VISIBLE; statusImageView.setImageResource(R.drawable.double_ticks_rounded); statusImageView.alpha = 1.0f; true }
                    eSessionSendingStatus.SEEN -> { statusImageView.visibility = View.VISIBLE; statusImageView.setImageResource(R.drawable.speech_bubble_read); statusImageView.alpha = 1.0f; true }
                    else -> false
                }
            } ?: false
            if (!shown) statusImageView.visibility = View.GONE
        }
    }

    /**
     * Loads any non-GIF payload as a centre-cropped image at 200dp × 200dp. The play/pause label
     * is hidden, and the spinner hides when the load ends.
     */
    private fun bindContentImage(holder: ViewHolder) {
        payload?.contentUrl?.let { contentUrl ->
            holder.bubbleGifControlTextView.visibility = View.GONE

            Glide.with(context).load(contentUrl)
                .apply(RequestOptions().override(
                    dpToPx(context, 200f),
                    dpToPx(context, 200f)
                ))
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: com.bumptech.glide.load.engine.GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        holder.bubbleGifProgressBar.visibility = View.GONE
                        return true
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: com.bumptech.glide.load.DataSource?, isFirstResource: Boolean): Boolean {
                        holder.bubbleGifProgressBar.visibility = View.GONE
                        return false
                    }
                })
                .centerCrop()
                .into(holder.bubbleGifImageView)
        }
    }

    /**
     * Used when there is no media: the media area is hidden and both short-bubble layouts get a
     * 140dp minimum width. resetBubbleViews sets those widths back to 0 the next time media is
     * bound.
     */
    private fun bindPlaceholder(holder: ViewHolder) {
        holder.contentRelativeLayout.visibility = View.GONE
        holder.shortMessageTextView.visibility = View.VISIBLE
        holder.shortMessageBubbleLinearLayout.minimumWidth = dpToPx(context, 140f)
        holder.shortBubbleContentLinearLayout.minimumWidth = dpToPx(context, 140f)
        holder.bubbleGifImageView.setOnClickListener(null)
    }

    private fun hideLinkBubble(holder: ViewHolder) {
        holder.linkLinearLayout.visibility = View.GONE
    }

    private fun hideShortAndLong(holder: ViewHolder) {
        holder.shortMessageBubbleLinearLayout.visibility = View.GONE
        holder.bubbleLinearLayout.visibility = View.GONE
    }

    /**
     * Builds drawable names from bubbleGroupStyle and hasText, which here is the hasVisibleText
     * value passed in. The primary shape goes on the link bubble and the fallback shape on both
     * text bubbles. For example, a bot in LAST with text gets primary
     * "message_white_background_middle", rewritten to "message_blue_background_middle". An own
     * message there gets "message_background_middle".
     */
    private fun applyBubbleDrawables(hasText: Boolean, holder: ViewHolder) {
        val primaryShape = when (bubbleGroupStyle) {
            BubblePosition.FIRST -> "message_white_background_first"
            BubblePosition.FIRST_WITH_AUTHOR, BubblePosition.MIDDLE -> "message_white_background_middle"
            BubblePosition.LAST ->
                if (hasText) "message_white_background_middle" else "message_white_background_last"
            BubblePosition.SINGLE ->
                if (hasText) "message_white_background_first" else "message_white_background"
            BubblePosition.SINGLE_WITH_AUTHOR ->
                if (hasText) "message_white_background_middle" else "message_white_background_last"
        }

        val fallbackShape = when (bubbleGroupStyle) {
            BubblePosition.FIRST ->
                if (hasText) "message_white_background_middle" else "message_white_background_first"
            BubblePosition.FIRST_WITH_AUTHOR, BubblePosition.MIDDLE -> "message_white_background_middle"
            BubblePosition.LAST -> "message_white_background_last"
            BubblePosition.SINGLE ->
                if (hasText) "message_white_background_last" else "message_white_background"
            BubblePosition.SINGLE_WITH_AUTHOR -> "message_white_background_last"
        }

        // Bots take precedence over isOwn, so a bot item never gets the own-message drawables.
        val primary = if (isBot) primaryShape.replace("_white", "_blue")
        else if (isOwn) primaryShape.replace("_white", "") else primaryShape

        val fallback = if (isBot) fallbackShape.replace("_white", "_blue")
        else if (isOwn) fallbackShape.replace("_white", "") else fallbackShape

        // Looked up by name, so every name produced above, in its white, blue and own forms, must
        // exist as a drawable in this package.
        val res1 = context.resources.getIdentifier(primary, "drawable", context.packageName)
        val res2 = context.resources.getIdentifier(fallback, "drawable", context.packageName)

        holder.linkBubbleLinearLayout.background = context.getDrawable(res1)
        holder.shortMessageBubbleLinearLayout.background = context.getDrawable(res2)
        holder.bubbleLinearLayout.background = context.getDrawable(res2)
    }

    /**
     * Sets padding on messageLinearLayout, not radii. Own messages pass 50 in the first slot and
     * 12 in the third, and others the reverse. The top is 12 for author-row positions, 10 for
     * FIRST and SINGLE, and 2 for MIDDLE and LAST. The bottom is always 2.
     */
    private fun applyCornerRadii(holder: ViewHolder) {
        val r = if (isOwn) 50f else 12f
        val l = if (isOwn) 12f else 50f
        when (bubbleGroupStyle) {
            BubblePosition.FIRST ->
                holder.messageLinearLayout.setPaddingDp(r, 10f, l, 2f)
            BubblePosition.FIRST_WITH_AUTHOR ->
                holder.messageLinearLayout.setPaddingDp(r, 12f, l, 2f)
            BubblePosition.MIDDLE ->
                holder.messageLinearLayout.setPaddingDp(r, 2f, l, 2f)
            BubblePosition.LAST ->
                holder.messageLinearLayout.setPaddingDp(r, 2f, l, 2f)
            BubblePosition.SINGLE ->
                holder.messageLinearLayout.setPaddingDp(r, 10f, l, 2f)
            BubblePosition.SINGLE_WITH_AUTHOR ->
                holder.messageLinearLayout.setPaddingDp(r, 12f, l, 2f)
        }
    }

    private fun applyTextColors(holder: ViewHolder) {
        // FIRST and SINGLE get an 11dp top corner, and all other positions get 1dp. For an own
        // MIDDLE message this makes top-right 1dp and top-left 11dp, and for others the sides
        // swap.
        val topCorner = when (bubbleGroupStyle) {
            BubblePosition.FIRST -> 11f
            BubblePosition.FIRST_WITH_AUTHOR,
            BubblePosition.MIDDLE,
            BubblePosition.LAST -> 1f
            BubblePosition.SINGLE -> 11f
            BubblePosition.SINGLE_WITH_AUTHOR -> 1f
        }
        // Own messages align END and use the lighter midnight_blue_60 for body and link text.
        // Others align START with full midnight_blue, and both cases share the same date, title
        // and service colours.
        if (isOwn) {
            holder.messageLinearLayout.gravity = Gravity.END
            holder.shortMessageTextView.setTextColor(ContextCompat.getColor(context, R.color.midnight_blue_60))
            holder.shortMessageTextView.setLinkTextColor(ContextCompat.getColor(context, R.color.midnight_blue_60))
            holder.longMessageTextView.setTextColor(ContextCompat.getColor(context, R.color.midnight_blue_60))
            holder.longMessageTextView.setLinkTextColor(ContextCompat.getColor(context, R.color.midnight_blue_60))
            holder.linkTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.midnight_blue_60))
            holder.shortMessageDateTextView.setTextColor(ContextCompat.getColor(context, R.color.midnight_blue_50))
            holder.longMessageDateTextView.setTextColor(ContextCompat.getColor(context, R.color.midnight_blue_50))
            holder.linkDateTextView.setTextColor(ContextCompat.getColor(context, R.color.midnight_blue_50))
            holder.serviceTextView.setTextColor(ContextCompat.getColor(context, R.color.midnight_blue_50))
            holder.thumbRoundRectView.setTopRightRadiusDp(topCorner)
            holder.thumbRoundRectView.setTopLeftRadiusDp(11f)
        } else {
            holder.messageLinearLayout.gravity = Gravity.START
            holder.shortMessageTextView.setTextColor(ContextCompat.getColor(context, R.color.midnight_blue))
            holder.shortMessageTextView.setLinkTextColor(ContextCompat.getColor(context, R.color.midnight_blue))
            holder.longMessageTextView.setTextColor(ContextCompat.getColor(context, R.color.midnight_blue))
            holder.longMessageTextView.setLinkTextColor(ContextCompat.getColor(context, R.color.midnight_blue))
            holder.linkTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.midnight_blue_60))
            holder.shortMessageDateTextView.setTextColor(ContextCompat.getColor(context, R.color.midnight_blue_50))
            holder.longMessageDateTextView.setTextColor(ContextCompat.getColor(context, R.color.midnight_blue_50))
            holder.linkDateTextView.setTextColor(ContextCompat.getColor(context, R.color.midnight_blue_50))
            holder.serviceTextView.setTextColor(ContextCompat.getColor(context, R.color.midnight_blue_50))
            holder.thumbRoundRectView.setTopRightRadiusDp(11f)
            holder.thumbRoundRectView.setTopLeftRadiusDp(topCorner)
        }
    }

    /**
     * Undoes what bindPlaceholder and earlier binds left on a recycled holder. It shows the media
     * area with its spinner and label, hides the short text view, zeroes the minimum widths and
     * drops any GIF tap handler.
     */
    private fun resetBubbleViews(holder: ViewHolder) {
        holder.contentRelativeLayout.visibility = View.VISIBLE
        holder.shortMessageBubbleLinearLayout.minimumWidth = dpToPx(context, 0f)
        holder.shortBubbleContentLinearLayout.minimumWidth = dpToPx(context, 0f)
        holder.bubbleGifImageView.visibility = View.VISIBLE
        holder.bubbleGifProgressBar.visibility = View.VISIBLE
        holder.bubbleGifControlTextView.visibility = View.VISIBLE
        holder.shortMessageTextView.visibility = View.GONE
        // This prevents a row that was a GIF before recycling from toggling playback. bindGif
        // installs the handler again when it is needed.
        holder.bubbleGifImageView.setOnClickListener(null)
    }

    /**
     * The payloads list is ignored, so every call rebinds the whole row. The text, author and
     * status steps come first, the media branch next, and the style passes last, because they read
     * the final bubbleGroupStyle and ownership.
     */
    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>,
        holder: ViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
        val hasText = !messageText.isNullOrBlank()
        // The elvis binds tighter than <, so this reads (length ?: 0) < 20. A null text gives 0 <
        // 20, which is true.
        val isShort = messageText?.length ?: 0 < 20
        // Only a group-chat item with text counts here, so ordinary chats always get the no-text
        // drawable variants.
        val hasVisibleText = isGroupChat && hasText

        bindMessageBody(holder)
        bindAuthor(holder)
        bindTimestamp(timestamp, hasText, isShort, holder)
        bindStatusIcon(hasText, isShort, holder)
        bindStarIcon(hasText, isShort, holder)
        bindBubbleBackground(holder)

        // isGroupChat alone decides whether the link bubble is shown, whatever the text or
        // payload.
        if (isGroupChat) bindLinkBubble(holder) else hideLinkBubble(holder)
        // A payload is shown only outside group chat. Next comes imageResId, and the placeholder
        // is the last resort. A group-chat item with a payload therefore falls through to the
        // thumbnail or the placeholder.
        if (payload != null && !isGroupChat) bindContent(holder)
        else if (imageResId != null) bindThumbnail(holder)
        else bindPlaceholder(holder)

        applyCornerRadii(holder)
        applyTextColors(holder)
        applyBubbleDrawables(hasVisibleText, holder)
    }

    /**
     * The adapter must be a ForwardListAdapter; any other FlexibleAdapter fails the cast with a
     * ClassCastException.
     */
    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder =
        ViewHolder(view, adapter as ForwardListAdapter)

    /**
     * True only when both senderIds are equal, nulls included, and both headers carry equal dates.
     * A null other with a null senderId compares this header's date against null.
     */
    fun isSameSenderAndTime(other: MessageItem?): Boolean {
        if (senderId != other?.senderId) return false
        val day = header.date
        val otherDay = other?.header?.date
        return day == otherDay
    }

    /**
     * Copies content and layout fields so a row can be refreshed without replacing the item.
     * stableId, roomColor, canForward, isBot, the thumbnail fields, gifPlaying and isHighlighted
     * keep their current values.
     */
    fun updateFrom(updatedItem: MessageItem) {
        messageText = updatedItem.messageText
        authorName = updatedItem.authorName
        senderId = updatedItem.senderId
        isOwn = updatedItem.isOwn
        showHeader = updatedItem.showHeader
        hideStatus = updatedItem.hideStatus
        subtitle = updatedItem.subtitle
        caption = updatedItem.caption
        timestamp = updatedItem.timestamp
        isGroupChat = updatedItem.isGroupChat
        avatarUrl = updatedItem.avatarUrl
        sendingStatus = updatedItem.sendingStatus
        bubbleGroupStyle = updatedItem.bubbleGroupStyle
        hasAvatar = updatedItem.hasAvatar
        key = updatedItem.key
        isEmphasized = updatedItem.isEmphasized
        payload = updatedItem.payload
        imageResId = updatedItem.imageResId
        showStar = updatedItem.showStar
    }

    /**
     * Identity is stableId alone, so items with different content but the same stableId are equal.
     * Two items with null stableIds are also equal, and hashCode gives them 0.
     */
    override fun equals(other: Any?) = other is MessageItem && stableId == other.stableId

    override fun hashCode() = stableId?.hashCode() ?: 0

    /**
     * An inner class, so each holder belongs to one MessageItem instance. The listeners below
     * reach the adapter, not the item.
     */
    inner class ViewHolder(
        view: View,
        adapter: ForwardListAdapter
    ) : FlexibleViewHolder(view, adapter) {

        val messageLinearLayout: LinearLayout = view.findViewById(R.id.messageLinearLayout)
        val authorLinearLayout: LinearLayout = view.findViewById(R.id.authorLinearLayout)
        val authorTextView: TextView = view.findViewById(R.id.authorTextView)
        /**
         * Captured once, before any bind changes the colour, so bindAuthor can restore it when
         * roomColor is null.
         */
        val authorDefaultTextColors = authorTextView.textColors
        val authorImageView: ImageView = view.findViewById(R.id.authorImageView)
        val linkBubbleLinearLayout: LinearLayout = view.findViewById(R.id.linkBubbleLinearLayout)
        val linkLinearLayout: LinearLayout = view.findViewById(R.id.linkLinearLayout)
        val linkTitleTextView: TextView = view.findViewById(R.id.linkTitleTextView)
        val linkDateTextView: TextView = view.findViewById(R.id.linkDateTextView)
        val linkStatusImageView: ImageView = view.findViewById(R.id.linkStatusImageView)
        val thumbRoundRectView: RoundRectView = view.findViewById(R.id.thumbRoundRectView)
        val thumbImageView: ImageView = view.findViewById(R.id.thumbImageView)
        val thumbProgressBar: ProgressBar = view.findViewById(R.id.thumbProgressBar)
        val thumbOpenLinkImageView: ImageView = view.findViewById(R.id.thumbOpenLinkImageView)
        val rightForwardImageView: ImageView = view.findViewById(R.id.rightForwardImageView)
        val leftForwardImageView: ImageView = view.findViewById(R.id.leftForwardImageView)
        val serviceTextView: TextView = view.findViewById(R.id.serviceTextView)
        val linkStarImageView: ImageView = view.findViewById(R.id.linkStarImageView)
        val bubbleLinearLayout: LinearLayout = view.findViewById(R.id.bubbleLinearLayout)
        val longMessageTextView: TextView = view.findViewById(R.id.longMessageTextView)
        val longMessageDateTextView: TextView = view.findViewById(R.id.longMessageDateTextView)
        val longMessageStatusImageView: ImageView = view.findViewById(R.id.longMessageStatusImageView)
        val longMessageStarImageView: ImageView = view.findViewById(R.id.longMessageStarImageView)
        val shortMessageBubbleLinearLayout: LinearLayout = view.findViewById(R.id.shortMessageBubbleLinearLayout)
        val shortBubbleContentLinearLayout: LinearLayout = view.findViewById(R.id.shortBubbleContentLinearLayout)
        val shortMessageTextView: TextView = view.findViewById(R.id.shortMessageTextView)
        val shortMessageDateTextView: TextView = view.findViewById(R.id.shortMessageDateTextView)
        val shortMessageStatusImageView: ImageView = view.findViewById(R.id.shortMessageStatusImageView)
        val shortMessageStarImageView: ImageView = view.findViewById(R.id.shortMessageStarImageView)
        val contentRelativeLayout: RelativeLayout = view.findViewById(R.id.contentRelativeLayout)
        val bubbleGifImageView: ImageView = view.findViewById(R.id.bubbleGifImageView)
        val bubbleGifProgressBar: ProgressBar = view.findViewById(R.id.bubbleGifProgressBar)
        val bubbleGifControlTextView: TextView = view.findViewById(R.id.bubbleGifControlTextView)

        /**
         * Tapping a bubble or text view calls onItemRemoved, and long-pressing any bubble calls
         * onItemSelected. Tapping the thumbnail calls onPositionClicked, and each forward button
         * passes itself to onItemViewClicked. flexibleAdapterPosition is read at click time, so it
         * follows the row's current position.
         */
        init {
            messageLinearLayout.setOnLongClickListener {
                adapter.listener?.onItemSelected(flexibleAdapterPosition)
                true
            }
            linkBubbleLinearLayout.setOnClickListener {
                adapter.listener?.onItemRemoved(flexibleAdapterPosition)
            }
            shortMessageBubbleLinearLayout.setOnClickListener {
                adapter.listener?.onItemRemoved(flexibleAdapterPosition)
            }
            shortMessageBubbleLinearLayout.setOnLongClickListener {
                adapter.listener?.onItemSelected(flexibleAdapterPosition)
                true
            }
            bubbleLinearLayout.setOnClickListener {
                adapter.listener?.onItemRemoved(flexibleAdapterPosition)
            }
            bubbleLinearLayout.setOnLongClickListener {
                adapter.listener?.onItemSelected(flexibleAdapterPosition)
                true
            }
            // A view keeps only one click listener, so this call replaces the one set on
            // linkBubbleLinearLayout above, with the same effect.
            linkBubbleLinearLayout.setOnClickListener {
                adapter.listener?.onItemRemoved(flexibleAdapterPosition)
            }
            linkBubbleLinearLayout.setOnLongClickListener {
                adapter.listener?.onItemSelected(flexibleAdapterPosition)
                true
            }
            bubbleGifImageView.setOnLongClickListener {
                adapter.listener?.onItemSelected(flexibleAdapterPosition)
                true
            }
            thumbRoundRectView.setOnClickListener {
                adapter.listener?.onPositionClicked(flexibleAdapterPosition)
            }
            thumbRoundRectView.setOnLongClickListener {
                adapter.listener?.onItemSelected(flexibleAdapterPosition)
                true
            }
            rightForwardImageView.setOnClickListener {
                adapter.listener?.onItemViewClicked(flexibleAdapterPosition, rightForwardImageView)
            }
            leftForwardImageView.setOnClickListener {
                adapter.listener?.onItemViewClicked(flexibleAdapterPosition, leftForwardImageView)
            }
            // A tapped link in the long text goes to onTextChanged with the link's URL. Plain taps
            // and long presses still reach the listeners below.
            longMessageTextView.movementMethod = LinkTapHandler(adapter)
            longMessageTextView.setOnClickListener {
                adapter.listener?.onItemRemoved(flexibleAdapterPosition)
            }
            longMessageTextView.setOnLongClickListener {
                adapter.listener?.onItemSelected(flexibleAdapterPosition)
                true
            }
            shortMessageTextView.movementMethod = UrlTapHandler(adapter)
            shortMessageTextView.setOnClickListener {
                adapter.listener?.onItemRemoved(flexibleAdapterPosition)
            }
            shortMessageTextView.setOnLongClickListener {
                adapter.listener?.onItemSelected(flexibleAdapterPosition)
                true
            }
        }

        /**
         * Passes the clicked link to the adapter listener's onTextChanged. The link text and the
         * TextView are not used.
         */
        inner class LinkTapHandler(private val adapter: ForwardListAdapter) : LinkClickMovementMethod() {
            override fun onLinkClicked(textView: TextView, link: String, linkText: String?) {
                adapter.listener?.onTextChanged(link)
            }
        }

        /**
         * Behaves the same as LinkTapHandler, but is installed on the short text view.
         */
        inner class UrlTapHandler(private val adapter: ForwardListAdapter) : LinkClickMovementMethod() {
            override fun onLinkClicked(textView: TextView, link: String, linkText: String?) {
                adapter.listener?.onTextChanged(link)
            }
        }
    }
}
