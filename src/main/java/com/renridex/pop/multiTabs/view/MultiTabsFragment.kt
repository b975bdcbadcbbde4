/*
 * Shows the open tabs as a two-column grid under a collapsing header, and animates a card between
 * a full-size tab preview and the tab's grid cell. Clicks, the header spinner and adapter
 * callbacks call into MultiTabsViewModel. Its LiveData events, observed in observeViewModel, start
 * the open and close transitions and refresh the titles, counts and adapters. The parent fragment
 * is reached only through the MultiTabsView listener. Header state lives in scrollPercent and
 * lastAppBarOffset, which applyScrollProgress, the app bar offset listener and the transitions
 * read and reset. onCreate must set the listener and view model before onViewCreated wires the
 * views.
 */
package com.renridex.pop.multiTabs.view

import android.animation.Animator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.LinearInterpolator
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.pop.tabs.adapter.BrowserTabItem
import com.renridex.pop.multiTabs.contract.MultiTabsListener
import com.renridex.pop.multiTabs.contract.MultiTabsView
import com.renridex.pop.multiTabs.viewmodel.MultiTabsViewModel
import com.renridex.pop.utils.dpToPx
import com.renridex.pop.utils.setMargins
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.pop.view.base.BaseFragment
import com.renridex.poplib.helpers.FileUtils
import io.github.florent37.shapeofview.shapes.RoundRectView
import com.google.android.material.appbar.AppBarLayout
import java.io.File
import kotlin.math.abs
import org.jetbrains.anko.sdk21.coroutines.onClick
import org.jetbrains.anko.sdk21.coroutines.onTouch
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.helpers.EmptyViewHelper

/**
 * Acts as the grid adapter's callback target (onTabSelected, onTabRemoved, isEmpty) and as the
 * spinner's selection listener.
 */
class MultiTabsFragment : BaseFragment(), MultiTabsListener, AdapterView.OnItemSelectedListener {

    /**
     * Taken from the parent fragment in onCreate. It is null when the parent is not a
     * MultiTabsView, and every call through it uses a safe call, so those calls then do nothing.
     */
    private var listener: MultiTabsView? = null
    /**
     * Set by any touch on the spinner and cleared by onItemSelected. A selection that no touch
     * came before, such as one made by selectTab from titlePositionData, does not filter the tabs.
     */
    private var spinnerTouched: Boolean = false
    /**
     * Last normalized header progress (0..1) stored by applyScrollProgress. The transitions and
     * onSelectedPositionChanged reset it to 0. A nonzero value makes offset changes count as
     * driven from the bottom sheet and drops the app bar elevation to 0.
     */
    private var scrollPercent: Float = 0.0f
    /**
     * Milliseconds shared by both card animators and the overlay fades, so card movement and
     * overlay alpha finish together.
     */
    private val animationDuration = 150L

    /**
     * Assigned in onCreate; every other method reads it, so none may run before onCreate.
     */
    lateinit var viewModel: MultiTabsViewModel
    /**
     * -1 marks "no offset seen yet". The first offset callback that finds it while the listener is
     * ready forces the header fully collapsed.
     */
    private var lastAppBarOffset = -1 // Para evitar redundancia

    /**
     * Setting a null animator makes scroll jumps and item changes during a transition apply at
     * once, so cells don't move under the transition card.
     */
    private fun disableItemAnimator() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.itemAnimator = null
    }

    // Habilita las animaciones del RecyclerView.
    private fun enableItemAnimator() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.itemAnimator = DefaultItemAnimator()
    }

    // Restaura las vistas de transición al estado original.
    private fun resetTransitionViews(itemView: View?) {
        // Also reached from animator callbacks that can fire after the fragment is detached, where
        // requireView would throw.
        if (!isAdded) return
        // The cell was made invisible in animateCardToTab so the card seemed to replace it, and is
        // shown again here.
        itemView?.alpha = 1f
        (activity as? BaseActivity)?.applyStatusBarColor(BaseActivity.StatusBarColor.PALE_LILAC)
        val transitionCardView = requireView().findViewById<RoundRectView>(R.id.transitionCardView)
        transitionCardView.visibility = View.GONE
        val transitionOverlayView = requireView().findViewById<RelativeLayout>(R.id.transitionOverlayView)
        transitionOverlayView.visibility = View.GONE
        enableItemAnimator()
    }

    /**
     * Last step of opening a tab, and the fallback when there is no activity or the target cell is
     * not laid out.
     */
    private fun openTabWithoutTransition(browserTabId: String?, isNewTab: Boolean) {
        if (!isAdded) return
        (activity as? BaseActivity)?.applyStatusBarColor(BaseActivity.StatusBarColor.PALE_GREY)
        // Diferir la apertura del tab para el siguiente ciclo del loop.
        Handler().post {
            // Posted work can run after detach, so the added state is checked again before
            // touching the view.
            if (!isAdded) return@post
            val transitionCardView = requireView().findViewById<RoundRectView>(R.id.transitionCardView)
            transitionCardView.visibility = View.GONE
            enableItemAnimator()
            // For a new tab the id is deleted from the view model before the header is told about
            // it. The same id and flag are still passed to updateHeader.
            if (isNewTab) browserTabId?.let { viewModel.deleteTab(it) }
            listener?.updateHeader(browserTabId, isNewTab)
        }
    }

    /**
     * Bottom space in pixels that the full-size card leaves free: 75 dp converted through dpToPx,
     * or 0 when not attached to an activity.
     */
    private fun transitionBottomInset(): Int {
        activity?.let {
            return it.dpToPx(75f)
        }
        return 0
    }

    /**
     * Moves the header to a progress of 0..1 (0 expanded, 1 collapsed) from outside this fragment.
     * force skips the early exit taken when the bar is already collapsed.
     */
    fun applyScrollProgress(
        percent: Float, force: Boolean = false
    ) {
        val offsetHeight = requireView().findViewById<AppBarLayout>(R.id.multiTabsAppBarLayout).height
        // The app bar's bottom is its top plus its height, so this equals minus its top. It
        // reaches totalScrollRange when the bar is fully collapsed.
        val currentTop = offsetHeight - requireView().findViewById<AppBarLayout>(
            R.id.multiTabsAppBarLayout
        ).bottom
        // Falls back to the bar height when nothing can scroll, so a plain bar still yields a
        // usable range.
        val scrollRange =
            if (requireView().findViewById<AppBarLayout>(R.id.multiTabsAppBarLayout).totalScrollRange > 0) requireView().findViewById<AppBarLayout>(
                R.id.multiTabsAppBarLayout
            ).totalScrollRange else requireView().findViewById<AppBarLayout>(R.id.multiTabsAppBarLayout).height

        // Actualiza el overlay.
        requireView().findViewById<View>(R.id.overlayLayout).alpha = percent

        // Cambia la elevación.
        requireView().findViewById<AppBarLayout>(R.id.multiTabsAppBarLayout).elevation =
            if (this.scrollPercent == 0f) 10f else 0f

        // The overlay and elevation above are still updated when there is no range. Only the
        // offset and header transition are skipped, which also avoids dividing by zero.
        if (scrollRange == 0) return

        // Progress snaps to whole pixels. With a range of 200, percent 0.333 gives an offset of 66
        // and a normalized value of 0.33. abs makes a negative percent positive.
        val targetOffset = (scrollRange * percent).toInt()
        val normalizedScroll = abs(targetOffset / scrollRange.toFloat()) // 0..1

        // When not forced and the bar is already collapsed, a progress that isn't decreasing is
        // only recorded. The bar is not moved and the header is not redrawn.
        if (!force && currentTop == requireView().findViewById<AppBarLayout>(R.id.multiTabsAppBarLayout).totalScrollRange) {
            if (normalizedScroll >= this.scrollPercent) {
                this.scrollPercent = normalizedScroll
                return
            }
        }
        this.scrollPercent = normalizedScroll

        // The offset is set on the AppBarLayout.Behavior directly, since dragging is disabled in
        // setupListeners. With another behavior type the offset is skipped but the header still
        // updates below.
        val layoutParams = requireView().findViewById<AppBarLayout>(R.id.multiTabsAppBarLayout).layoutParams
        val coordinatorLayoutParams = (layoutParams as? CoordinatorLayout.LayoutParams)
        (coordinatorLayoutParams?.behavior as? AppBarLayout.Behavior)?.setTopAndBottomOffset(-targetOffset)

        updateHeaderTransition(normalizedScroll, true)
    }

    /**
     * Used by the header bar click, and only signals the parent once it reports itself ready.
     */
    private fun notifyIfReady() {
        if (listener?.isReady == true) listener?.notifyReady()
    }

    /**
     * Called for every app bar offset change and turns it into header progress. verticalOffset
     * runs from 0 (expanded) down to minus the scroll range.
     */
    private fun onAppBarOffsetChanged(verticalOffset: Int) {
        if (!isAdded) return
        requireView().findViewById<AppBarLayout>(R.id.multiTabsAppBarLayout).elevation =
            if (this.scrollPercent != 0f) 0f else 10f
        // Only while nothing has been recorded: if the listener is ready, the header is forced to
        // full collapse once. If it is not ready, the next lines record the offset and the forced
        // collapse does not happen later.
        if (lastAppBarOffset == -1) {
            val isReady = listener?.isReady == true
            if (isReady) {
                lastAppBarOffset = verticalOffset
                applyScrollProgress(1f, true)
                return
            }
        }
        // The listener fires repeatedly with the same offset, and repeats are dropped so the
        // header is not laid out again for nothing.
        if (lastAppBarOffset == verticalOffset) return
        lastAppBarOffset = verticalOffset
        // A nonzero stored progress means the move came from applyScrollProgress, which keeps the
        // app bar elevation at 0 in updateHeaderTransition.
        val fromBottomSheet = this.scrollPercent != 0f
        val scrollRange =
            if (requireView().findViewById<AppBarLayout>(R.id.multiTabsAppBarLayout).totalScrollRange > 0) requireView().findViewById<AppBarLayout>(
                R.id.multiTabsAppBarLayout
            ).totalScrollRange else requireView().findViewById<AppBarLayout>(R.id.multiTabsAppBarLayout).height
        // With a range of 200, an offset of -50 gives 0.25.
        val normalizedScroll = abs(verticalOffset / scrollRange.toFloat()) // 0..1
        updateHeaderTransition(normalizedScroll, fromBottomSheet)
    }

    /**
     * Keeps the app bar shadow outline only while the grid is scrolled away from its top.
     */
    private fun updateAppBarOutline(scrollY: Int) {
        requireView().findViewById<AppBarLayout>(R.id.multiTabsAppBarLayout).outlineProvider =
            if (scrollY > 0) ViewOutlineProvider.BACKGROUND else null
    }

    override fun onTabSelected(position: Int) {
        viewModel.openTabAt(position)
    }

    /**
     * Animations are turned back on so the removed cell animates out.
     */
    override fun onTabRemoved(position: Int) {
        enableItemAnimator()
        viewModel.deleteTabAt(position)
    }

    // Cuando cambia la posición seleccionada del grid.
    private fun onSelectedPositionChanged(position: Int?) {
        // Turns off item animations and hides the overlay, then scrolls to the new position on a
        // later frame so any pending layout runs first. Resetting scrollPercent makes later offset
        // changes count as not driven from the bottom sheet.
        disableItemAnimator()
        requireView().findViewById<RelativeLayout>(R.id.transitionOverlayView).visibility = View.GONE
        position?.let {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).post {
                if (!isAdded) return@post
                view?.findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(it)
            }
        }
        this.scrollPercent = 0f
    }

    /**
     * Closing transition: the card first fills the screen with the tab's screenshot, then shrinks
     * into its grid cell. prepareTransitionCard must run first so the card sits at full size
     * before the animator posts.
     */
    private fun openMultiTabsTransition(
        screenShotFileName: String,
        position: Int
    ) {
        disableItemAnimator()
        prepareTransitionCard(screenShotFileName)
        animateCardToTab(position)
        this.scrollPercent = 0f
    }

    /**
     * New-tab path: scrolls to the new cell, waits a frame and then 500 ms more for the grid to
     * settle, then grows a grey card with no screenshot from that cell.
     */
    private fun scrollAndOpenTab(position: Int, tempBrowserTabId: String) {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
            scrollToPosition(position)
            post {
                if (!isAdded) return@post
                // Espera a que el grid termine de desplazarse antes de animar.
                Handler().postDelayed({
                    if (!isAdded) return@postDelayed
                    showSearchBarTransition()
                    startOpenTransition(
                        browserTabId = tempBrowserTabId,
                        screenShotFileName = null,
                        position = position,
                        isNewTab = true
                    )
                }, 500)

            }
        }
    }

    private fun showTabTitle(browserTabId: String) {
        listener?.showTitle(browserTabId)
    }

    /**
     * Opening an existing tab grows its cell into a full-size card showing the stored screenshot.
     */
    private fun openExistingTab(
        browserTabId: String,
        screenShotFileName: String,
        position: Int
    ) {
        disableItemAnimator()
        showSearchBarTransition()
        startOpenTransition(
            browserTabId = browserTabId,
            screenShotFileName = screenShotFileName,
            position = position,
            isNewTab = false
        )
    }

    /**
     * Shrinks the full-size transition card into the cell at position. The view holder is looked
     * up only after a posted frame so the scroll to position has been laid out.
     */
    private fun animateCardToTab(position: Int) {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
            scrollToPosition(position)
            post {
                val rootView = view ?: return@post
                val itemView = requireView().findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(position)?.itemView
                // The cell is not laid out (for example an invalid position), so the views are
                // reset with no animation.
                if (itemView == null) {
                    resetTransitionViews(null)
                    return@post
                }
                val padding = resources.getDimensionPixelSize(R.dimen.default_padding_small)
                // Cell rect inset by padding on every side and moved down by the action bar
                // height. With a 56 px bar, 8 px padding and a cell at top 100, left 0, 500x300,
                // it is top 164, bottom 448, left 8, right 492.
                val endRect = Rect().apply {
                    val actionBarH = resources.getDimensionPixelSize(R.dimen.browser_action_bar_height)
                    top = actionBarH + padding + itemView.top
                    bottom = top + itemView.height - padding - padding
                    left = padding + itemView.left
                    right = left + itemView.width - padding - padding
                }
                // Full-size rect, from below the action bar to the root height minus the bottom
                // inset, across the whole width.
                val startRect = Rect().apply {
                    set(0, resources.getDimensionPixelSize(R.dimen.browser_action_bar_height), rootView.width, rootView.height - transitionBottomInset())
                }
                listener?.showEmptyState()
                // Hides the real cell so only the moving card is seen. resetTransitionViews
                // restores it.
                itemView.alpha = 0f
                requireView().findViewById<RelativeLayout>(R.id.transitionOverlayView)
                    .animate()
                    .alpha(0f).setDuration(animationDuration)
                // Moves all four edges linearly from the full-size rect to the cell rect. Each
                // frame sets the card position and size and keeps 8 dp corners.
                val animator = ValueAnimator().apply {
                    setValues(
                        PropertyValuesHolder.ofFloat("top", startRect.top.toFloat(), endRect.top.toFloat()),
                        PropertyValuesHolder.ofFloat("bottom", startRect.bottom.toFloat(), endRect.bottom.toFloat()),
                        PropertyValuesHolder.ofFloat("left", startRect.left.toFloat(), endRect.left.toFloat()),
                        PropertyValuesHolder.ofFloat("right", startRect.right.toFloat(), endRect.right.toFloat())
                    )
                    interpolator = LinearInterpolator()
                    duration = animationDuration
                    addUpdateListener { valueAnimator ->
                        if (!isAdded) return@addUpdateListener
                        val animatedRect = RectF(
                            valueAnimator.getAnimatedValue("left") as Float,
                            valueAnimator.getAnimatedValue("top") as Float,
                            valueAnimator.getAnimatedValue("right") as Float,
                            valueAnimator.getAnimatedValue("bottom") as Float
                        )
                        requireView().findViewById<RoundRectView>(R.id.transitionCardView).apply {
                            x = animatedRect.left
                            y = animatedRect.top
                            layoutParams.width = animatedRect.width().toInt()
                            layoutParams.height = animatedRect.height().toInt()
                            setBottomLeftRadiusDp(8f)
                            setBottomRightRadiusDp(8f)
                            setTopLeftRadiusDp(8f)
                            setTopRightRadiusDp(8f)
                            requestLayout()
                        }
                    }
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        // End and cancel both restore the cell, the status bar and the item
                        // animator, so an interrupted animation leaves no hidden cell.
                        override fun onAnimationEnd(animation: Animator) {
                            resetTransitionViews(itemView)
                        }
                        override fun onAnimationCancel(animation: Animator) {
                            resetTransitionViews(itemView)
                        }
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                }
                animator.start()
            }
        }
    }

    /**
     * Grows the transition card from the cell at position to full size, then opens the tab. A null
     * screenshot name shows a plain grey card.
     */
    private fun startOpenTransition(
        browserTabId: String?,
        screenShotFileName: String?,
        position: Int,
        isNewTab: Boolean
    ) {
        // The overlay is made visible at alpha 0 so it can fade in with the card.
        val transitionOverlayView = requireView().findViewById<RelativeLayout>(R.id.transitionOverlayView)
        transitionOverlayView.alpha = 0f
        transitionOverlayView.visibility = View.VISIBLE
        // Without an activity no bitmap can be loaded, so the tab opens directly.
        val act = activity ?: return openTabWithoutTransition(
            browserTabId,
            isNewTab
        )
        requireView().findViewById<ImageView>(R.id.transitionImageView).run {
            // The screenshot is read from the browser storage directory through FileUtils. The
            // grey background is set only when there is no screenshot.
            if (screenShotFileName != null) {
                val bitmap = FileUtils.getInstance(act).loadBitmap(
                    File(
                        FileUtils.getInstance(act).browserStoragePath,
                        screenShotFileName
                    )
                )
                setImageBitmap(bitmap)
            } else {
                setImageBitmap(null)
                setBackgroundColor(ContextCompat.getColor(act, R.color.pale_grey))
            }
        }
        listener?.hideLoading()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
            scrollToPosition(position)
            post {
                val rootView = view ?: return@post
                val itemView = requireView().findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(position)?.itemView
                // The cell could not be found after the scroll, so the tab opens without the
                // animation.
                if (itemView == null) {
                    openTabWithoutTransition(browserTabId, isNewTab)
                    return@post
                }
                val padding = resources.getDimensionPixelSize(R.dimen.default_padding_small)
                // Same cell rect as the end rect in animateCardToTab, so opening starts exactly
                // where closing ends.
                val startRect = Rect().apply {
                    val actionBarHeight = resources.getDimensionPixelSize(R.dimen.browser_action_bar_height)
                    top = actionBarHeight + padding + itemView.top
                    bottom = top + itemView.height - padding - padding
                    left = padding + itemView.left
                    right = left + itemView.width - padding - padding
                }
                val transitionCardView = requireView().findViewById<RoundRectView>(R.id.transitionCardView)
                transitionCardView.x = startRect.left.toFloat()
                transitionCardView.y = startRect.top.toFloat()
                transitionCardView.layoutParams.width = startRect.width()
                transitionCardView.layoutParams.height = startRect.height()
                transitionCardView.setBottomLeftRadiusDp(8f)
                transitionCardView.setBottomRightRadiusDp(8f)
                transitionCardView.setTopLeftRadiusDp(8f)
                transitionCardView.setTopRightRadiusDp(8f)
                // The card is placed over the cell with rounded corners before the animation
                // starts, so the first frame does not jump.
                transitionCardView.visibility = View.VISIBLE
                transitionCardView.requestLayout()
                val transitionOverlayView = requireView().findViewById<RelativeLayout>(R.id.transitionOverlayView)
                transitionOverlayView
                    .animate()
                    .alpha(1f).setDuration(animationDuration)
                // Grows the card to the full-size rect (action bar height to root height minus
                // inset, full width) and squares its corners on each frame.
                val animator = ValueAnimator().apply {
                    setValues(
                        PropertyValuesHolder.ofFloat("top", startRect.top.toFloat(), resources.getDimensionPixelSize(R.dimen.browser_action_bar_height).toFloat()),
                        PropertyValuesHolder.ofFloat("bottom", startRect.bottom.toFloat(), rootView.height.toFloat() - transitionBottomInset()),
                        PropertyValuesHolder.ofFloat("left", startRect.left.toFloat(), 0f),
                        PropertyValuesHolder.ofFloat("right", startRect.right.toFloat(), rootView.width.toFloat())
                    )
                    interpolator = LinearInterpolator()
                    duration = animationDuration
                    addUpdateListener { valueAnimator ->
                        if (!isAdded) return@addUpdateListener
                        val animatedRect = RectF(
                            valueAnimator.getAnimatedValue("left") as Float,
                            valueAnimator.getAnimatedValue("top") as Float,
                            valueAnimator.getAnimatedValue("right") as Float,
                            valueAnimator.getAnimatedValue("bottom") as Float
                        )
                        requireView().findViewById<RoundRectView>(R.id.transitionCardView).apply {
                            x = animatedRect.left
                            y = animatedRect.top
                            layoutParams.width = animatedRect.width().toInt()
                            layoutParams.height = animatedRect.height().toInt()
                            setBottomLeftRadiusDp(0f)
                            setBottomRightRadiusDp(0f)
                            setTopLeftRadiusDp(0f)
                            setTopRightRadiusDp(0f)
                            requestLayout()
                        }
                    }
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        // End and cancel both hand over to openTabWithoutTransition, so the tab
                        // opens even when the animation is interrupted.
                        override fun onAnimationEnd(animation: Animator) {
                            openTabWithoutTransition(browserTabId, isNewTab)
                        }
                        override fun onAnimationCancel(animation: Animator) {
                            openTabWithoutTransition(browserTabId, isNewTab)
                        }
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                }
                animator.start()
            }
        }
    }

    /**
     * Puts the transition card at full size with the screenshot before animateCardToTab shrinks
     * it. Nothing happens if there is no activity or view: the return leaves the whole method.
     */
    private fun prepareTransitionCard(
        screenShotFileName: String
    ) {
        activity?.let { act ->
            val rootView = view ?: return
            val overlay = requireView().findViewById<RelativeLayout>(R.id.transitionOverlayView)
            // Overlay starts fully opaque, and animateCardToTab fades it out.
            overlay.alpha = 1f
            overlay.visibility = View.VISIBLE
            requireView().findViewById<RoundRectView>(R.id.transitionCardView).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.transitionImageView).run {
                setBackgroundColor(ContextCompat.getColor(act, R.color.pale_grey))
                setImageBitmap(
                    FileUtils.getInstance(act).loadBitmap(
                        File(
                            FileUtils.getInstance(
                                act
                        ).browserStoragePath,
                            screenShotFileName
                        )
                    )
                )
            }
            // Asigna geometría inicial a la tarjeta de transición.
            requireView().findViewById<RoundRectView>(R.id.transitionCardView).run {
                x = 0f
                // Geometry matches the start rect in animateCardToTab: below the action bar, full
                // width, height reduced by the bar and the bottom inset.
                y = resources.getDimensionPixelSize(R.dimen.browser_action_bar_height)
                    .toFloat()
                layoutParams.width = rootView.width
                layoutParams.height =
                    rootView.height - y.toInt() - transitionBottomInset()
                setBottomLeftRadiusDp(0f)
                setBottomRightRadiusDp(0f)
                setTopLeftRadiusDp(0f)
                setTopRightRadiusDp(0f)
                // The card and the image are invalidated and laid out again so the new layout
                // params and bitmap take effect before the animation's first frame.
                invalidate()
                requestLayout()
                requireView().findViewById<ImageView>(R.id.transitionImageView).run {
                    invalidate()
                    requestLayout()
                }
            }
            // Muestra el campo de búsqueda de la transición.
            requireView().findViewById<EditText>(R.id.searchBarTransitionEditText).visibility = View.VISIBLE
        }
    }

    private fun showSearchBarTransition() {
        // Muestra el campo de búsqueda.
        requireView().findViewById<EditText>(R.id.searchBarTransitionEditText).visibility =
            View.VISIBLE
    }

    /**
     * Uses requireView, so it may run only after the view exists. It is called from onViewCreated.
     */
    private fun setupViews() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setHasFixedSize(true)
        setupListeners()
        observeViewModel()
    }

    private fun setupListeners() {
        // Re-enables item animations before creating a tab so the new cell animates in.
        requireView().findViewById<ImageView>(R.id.newTabImageView).onClick {
            enableItemAnimator()
            viewModel.createNewTab()
        }

        requireView().findViewById<FrameLayout>(R.id.tabsCountContainerLayout).onClick {
            activity?.onBackPressed()
        }

        requireView().findViewById<ImageView>(R.id.burgerMenuImageView).onClick {
            listener?.openMenu()
        }

        val tabsDropDown = requireView().findViewById<MultiTabsDropdownView>(R.id.tabsDropDown)
        val tabsSpinner = tabsDropDown.findViewById<Spinner>(R.id.tabsSpinner)
        // Marks that the next spinner selection comes from the user, see onItemSelected.
        tabsSpinner.onTouch { _, _ -> spinnerTouched = true }

        requireView().findViewById<Button>(R.id.multiTabsReturnButton).onClick {
            listener?.closeView()
        }

        requireView().findViewById<RelativeLayout>(R.id.multiTabsHeaderBarLayout).onClick {
            notifyIfReady()
        }

        val multiTabsGrid = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Overscroll is turned off when the grid can scroll neither up nor down. It is checked
        // only when the scroll state changes.
        multiTabsGrid.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (!recyclerView.canScrollVertically(1) && !recyclerView.canScrollVertically(-1)) {
                    recyclerView.overScrollMode =
                        View.OVER_SCROLL_NEVER
                } else {
                    recyclerView.overScrollMode =
                        View.OVER_SCROLL_ALWAYS
                }
            }
        })

        val appBarLayout = requireView().findViewById<AppBarLayout>(R.id.multiTabsAppBarLayout)
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            onAppBarOffsetChanged(
                verticalOffset
            )
        })

        multiTabsGrid.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val scrollY = recyclerView.computeVerticalScrollOffset()
                updateAppBarOutline(scrollY)
            }
        })

        // The app bar must sit in a CoordinatorLayout and any existing behavior must be an
        // AppBarLayout.Behavior, or these casts throw. A missing behavior is created and attached.
        val lp = appBarLayout.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = (lp.behavior ?: AppBarLayout.Behavior())
        lp.behavior = behavior

        // Impide arrastrar el AppBarLayout directamente.
        (lp.behavior as AppBarLayout.Behavior).apply {
            // With dragging refused, the bar moves only through grid scrolling and
            // applyScrollProgress.
            setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
                override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                    return false
                }
            })
        }

        // Registered last, after the touch flag listener, so onItemSelected only filters after a
        // user touch.
        tabsSpinner.setOnItemSelectedListener(this)
    }

    /**
     * Observers are bound to the view lifecycle, so they stop at onDestroyView and are added again
     * when the view is recreated.
     */
    private fun observeViewModel() {
        viewModel.openMultiTabsEventData.observe(viewLifecycleOwner, { event ->
            openMultiTabsTransition(event.screenShotFileName, event.position)
        })

        viewModel.selectedPositionData.observe(viewLifecycleOwner, { position ->
            onSelectedPositionChanged(position)
        })

        // The same count text goes to the header and to the transition header so they match during
        // animations.
        viewModel.tabCountEvent.observe(viewLifecycleOwner, { tabCount ->
            requireView().findViewById<TextView>(R.id.tabsCountTextView).text = tabCount
            requireView().findViewById<TextView>(R.id.tabsCountTransitionTextView).text = tabCount
        })

        viewModel.titleEvent.observe(viewLifecycleOwner, { title ->
            requireView().findViewById<TextView>(R.id.titleTransitionTextView).text = title
            requireView().findViewById<TextView>(R.id.tabTextView).text = title
        })

        // Each new adapter rebuilds the grid through setupTabsGrid, with a fresh layout manager
        // and empty-view helper.
        viewModel.adapterLive.observe(viewLifecycleOwner, { adapter ->
            setupTabsGrid(adapter)
        })

        viewModel.dropdownAdapterLive.observe(viewLifecycleOwner, { adapter ->
            requireView().findViewById<MultiTabsDropdownView>(R.id.tabsDropDown).setItems(
                adapter
            )
        })

        // Selects the spinner entry from code. spinnerTouched is false then, so no filtering
        // follows.
        viewModel.titlePositionData.observe(viewLifecycleOwner, { position ->
            requireView().findViewById<MultiTabsDropdownView>(R.id.tabsDropDown).selectTab(
                position
            )
        })

        viewModel.tabTitleEventData.observe(viewLifecycleOwner, { tabTitle ->
            showTabTitle(tabTitle)
        })

        viewModel.openTabEventData.observe(viewLifecycleOwner, { event ->
            openExistingTab(event.browserTabId, event.screenShotFileName, event.position)
        })

        viewModel.openNewTabEventData.observe(viewLifecycleOwner, { event ->
            scrollAndOpenTab(event.position, event.tempBrowserTabId)
        })

        // The deleted tab's id is handed to the parent through openUrl.
        viewModel.deletedTabIdData.observe(viewLifecycleOwner, { tabId ->
            listener?.openUrl(tabId)
        })
    }

    /**
     * Attaches the adapter to the grid, links the empty view to it and registers this fragment as
     * its listener.
     */
    private fun setupTabsGrid(adapter: FlexibleAdapter<BrowserTabItem>) {
        // Configura el GridLayoutManager con 2 columnas.
        val gridLayoutManager = GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = gridLayoutManager
            this.adapter = adapter
        }
        // Muestra la vista vacía cuando no hay pestañas.
        EmptyViewHelper.create(
            adapter,
            requireView().findViewById<View>(R.id.tabsEmptyView), null,
            object : EmptyViewHelper.OnEmptyViewListener {
                override fun onUpdateEmptyFilterView(id: Int) {}
                // The value passed in is compared with 0, and the empty view is shown only when it
                // is 0. The added check guards against callbacks after detach.
                override fun onUpdateEmptyDataView(id: Int) {
                    if (!isAdded) return
                    view?.findViewById<View>(R.id.tabsEmptyView)?.let {
                        it.visibility = if (id == 0) View.VISIBLE else View.GONE
                    }
                }
            }
        )
        // Registra este fragmento como listener del adapter.
        adapter.addListener(this)
    }

    // Ajusta la cabecera según el progreso del scroll.
    private fun updateHeaderTransition(
        percent: Float,
        fromBottomSheet: Boolean
    ) {
        requireView().findViewById<AppBarLayout>(R.id.multiTabsAppBarLayout).run {
            // Elevation is 0 when driven from the bottom sheet and 10 otherwise.
            elevation = if (fromBottomSheet) 0f else 10f
            val opacity = 1 - percent
            requireView().findViewById<FrameLayout>(R.id.tabsCountContainerLayout).run {
                alpha = opacity
                isEnabled = opacity == 1F
            }
            requireView().findViewById<ImageView>(R.id.newTabImageView).run {
                alpha = opacity
                isEnabled = opacity == 1F
            }
            requireView().findViewById<RelativeLayout>(R.id.burgerLayout).run {
                alpha = opacity
                isEnabled = opacity == 1F
            }
            requireView().findViewById<MultiTabsDropdownView>(R.id.tabsDropDown).isEnabled =
                opacity == 1F
            if (opacity == 1F) {
                requireView().findViewById<TextView>(R.id.tabTextView).visibility = View.INVISIBLE
                requireView().findViewById<MultiTabsDropdownView>(R.id.tabsDropDown).visibility =
                    View.VISIBLE
            } else {
                // Margin values passed to setMargins: at percent 0.5 they are 7.5 and -11.25, at 1
                // they are 15 and 0.
                val scale1 = 15F * percent
                val scale2 = 22.5F * percent - 22.5F
                requireView().findViewById<MultiTabsDropdownView>(R.id.tabsDropDown).visibility =
                    View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tabTextView).run {
                    // Title size in sp falls from 16 toward 14 as percent reaches 1. At 0.5 it is
                    // 15.
                    textSize = 16F - 2F * percent
                    visibility = View.VISIBLE
                    setMargins(scale2, scale1)
                    requestLayout()
                }
            }
            // The header bar is laid out again so the title's new margins and size take effect.
            requireView().findViewById<RelativeLayout>(R.id.multiTabsHeaderBarLayout).requestLayout()
        }
    }

    private fun refreshListener() {
        listener?.refresh()
    }

    /**
     * Called from outside this fragment to set the status bar colour used while the grid is
     * showing.
     */
    fun setPaleLilacStatusBar() {
        (activity as? BaseActivity)?.applyStatusBarColor(BaseActivity.StatusBarColor.PALE_LILAC)
    }

    /**
     * Returns the view model's selectFromCurrent result unchanged. Only when it is false is the
     * parent asked to refresh.
     */
    override fun isEmpty(): Boolean {
        val backHandled = viewModel.selectFromCurrent()

        if (!backHandled) {
            refreshListener()
        }

        return backHandled
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener is the parent fragment, and it stays null when that parent is not a
        // MultiTabsView.
        listener = parentFragment as? MultiTabsView
        viewModel = ViewModelProvider(this)[MultiTabsViewModel::class.java]
        // The view model is scoped to this fragment. restoreState gets a null bundle on first
        // creation and the bundle written by onSaveInstanceState after recreation.
        viewModel.restoreState(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_multi_tabs, container, false)

    /**
     * Removes both grid scroll listeners added in setupListeners. getView still returns the view
     * while onDestroyView runs.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.clearOnScrollListeners()
    }

    /**
     * Filters only after a user touch. The chosen entry must be a MultiTabsDropdownItem, and its
     * serviceId becomes the filter. The flag is then cleared.
     */
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (spinnerTouched) {
            adapterView?.let { parent ->
                val item = parent.getItemAtPosition(position) as MultiTabsDropdownItem
                viewModel.filterByService(item.serviceId)
            }
            spinnerTouched = false
        }
    }

    override fun onNothingSelected(adapterView: AdapterView<*>?) {}

    /**
     * Lets the view model write its state into the same bundle that onCreate later passes to
     * restoreState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewModel.saveState(outState)
    }

    /**
     * Listeners and observers are wired here because they need the inflated view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

}
