/*
 * Runs one browser tab with a collapsing search bar, search suggestions and page-level animations,
 * and reports its state to a parent BrowserSearchContract host. onCreate builds a
 * SearchTabViewModel for the tab ID. initViews and setupListeners then wire the views, and
 * observeViewModel turns LiveData events into UI updates. Typed text goes from the TextWatcher to
 * viewModel.search, and the results come back as searchResultsEvents and autoCompleteEvents. The
 * suppressTextEvents flag keeps edits made by code from being searched again. App bar offsets, and
 * fractions pushed in through updateToolbarAlpha, both end in applyCollapseProgress, which fades
 * the toolbar controls and reports the collapse fraction to the host. Pausing saves the WebView
 * state along with a screenshot.
 */
package com.renridex.pop.g.cache.action

import android.animation.Animator
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.ContextMenu
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.renridex.pop.R
import com.renridex.pop.browser.callback.BrowserSearchContract
import com.renridex.pop.browser.callback.SearchItemSelectionListener
import com.renridex.pop.browser.search.item.ChatResultItem
import com.renridex.pop.browser.search.item.HeaderItem
import com.renridex.pop.browser.search.item.ItemClickListener
import com.renridex.pop.browser.search.item.PageResultItem
import com.renridex.pop.browser.search.item.SearchAdapter
import com.renridex.pop.browser.search.item.SearchResultItem
import com.renridex.pop.browser.search.item.WebAppSearchItem
import com.renridex.pop.model.OpenBrowser
import com.renridex.pop.browser.SearchTabViewModel
import com.renridex.pop.browser.SaveSendAction
import com.renridex.pop.browser.TabViewModelFactory
import com.renridex.pop.invite.InviteChannel
import com.renridex.pop.r.b.dialog.HistoryDialog
import com.renridex.pop.utils.DisplayUtils
import com.renridex.pop.utils.KeyboardUtils
import com.renridex.pop.utils.dpToPx
import com.renridex.pop.utils.setMargins
import com.renridex.pop.view.DrawableSide
import com.renridex.pop.view.onDrawableClicked
import com.renridex.poplib.helpers.ImageLoader
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPServiceIconManager
import com.google.android.material.appbar.AppBarLayout


import kotlinx.android.synthetic.main.fragment_browser_tab.*

import org.jetbrains.anko.sdk21.coroutines.onClick
import org.jetbrains.anko.sdk21.coroutines.onEditorAction
import org.jetbrains.anko.sdk21.coroutines.onFocusChange

import kotlin.math.abs
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.helpers.EmptyViewHelper

class SearchResultData : BaseWebFragment(), ItemClickListener, SearchItemSelectionListener {

    companion object {
        fun newInstance(openBrowser: OpenBrowser): SearchResultData {
            return SearchResultData().apply {
                arguments = Bundle().apply {
                    putParcelable("EXTRA_OPEN_BROWSER", openBrowser)
                }
            }
        }

        fun newInstanceWithMessage(openBrowser: OpenBrowser, resultMessage: Message): SearchResultData {
            return SearchResultData().apply {
                arguments = Bundle().apply {
                    putParcelable("EXTRA_OPEN_BROWSER", openBrowser)
                }

                // Kept in a plain field rather than in arguments, so it does not survive
                // recreation from saved state.
                pendingResultMessage = resultMessage
            }
        }
    }

    /**
     * Created in setupSearchResults. showSearchResults must not run before that, or the lateinit
     * access throws.
     */
    private lateinit var googleSearchSection: HeaderItem
    private lateinit var historySection: HeaderItem
    private var pendingResultMessage: Message? = null

    /**
     * The app bar y at the previous touch event, or null between gestures. Together with the
     * inherited lastScrollY, it clears touchStartedAtTop once a gesture scrolls the page down or
     * moves the bar up.
     */
    private var lastPositions: Float? = null
    private var host: BrowserSearchContract? = null

    private var leftIcon: Drawable? = null
    /**
     * The current right-hand drawable of the search field. Together with clearReloadMode, it
     * decides what a tap on that icon does.
     */
    private var rightIcon: Drawable? = null

    /**
     * True while code edits the search text or its spans, so handleSearchTextChange does not send
     * that edit back to the view model as typing.
     */
    private var suppressTextEvents: Boolean = false
    /**
     * Set on focus gain or when the text becomes blank. While it is set, the query is cut at the
     * cursor, and the next click on the field recolours the whole text.
     */
    private var shouldResetHighlight: Boolean = true
    /**
     * The last offset applied by applyCollapseProgress, used to place the snackbar below the bar.
     */
    private var appBarVerticalOffset: Int = 0
    /**
     * While true, offset changes are ignored and the collapsing toolbar gets no scroll flags.
     */
    private var isLock: Boolean = false
    /**
     * -1 means no offset has been seen yet. A repeated offset only re-reports the scale to the
     * host.
     */
    private var lastVerticalOffset = -1
    /**
     * The last collapse fraction from updateToolbarAlpha, from 0 to 1. A nonzero value selects the
     * 30dp minimum height and the larger gap factor.
     */
    private var percentage = 0f
    private val adapter = SearchAdapter(null)

    val browserTabViewModel: SearchTabViewModel
        get() = viewModel as SearchTabViewModel

    private fun onServiceEventIgnored(service: String?, positionY: Double, htmlData: String?, payloadData: String?, url: String?) {}

    private fun onPageFinishedIgnored() {}

    /**
     * Each load also tells the host that a preview was added.
     */
    override fun loadUrl(url: String) {
        super.loadUrl(url)
        host?.onPreviewAdded(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.let {
            // Without a tab ID, neither the view model nor the host is set.
            val browserTabId = openBrowser.browserTabId ?: return@let
            val factory = TabViewModelFactory(browserTabId, openBrowser.url, openBrowser.parentBrowserTabId, it.application)
            viewModel = ViewModelProvider(this, factory).get(SearchTabViewModel::class.java)

            browserTabViewModel.restoreState(savedInstanceState)

            host = parentFragment as? BrowserSearchContract
        }
    }

    /**
     * A close request always hides the overlay. An open request shows it only for chat input.
     */
    fun setKeyboardOverlayVisible(isOpen: Boolean, isChatInput: Boolean) {
        if (!isChatInput && isOpen) {
            return // Nunca mostrar en web
        }

        overlayKeyboardView.visibility = if (isOpen) View.VISIBLE else View.GONE
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.buildContextMenu(menu, v, menuInfo, true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_browser_tab, container, false)
    }

    /**
     * The search bar and results list are configured before the listeners attach. Tapping the
     * keyboard overlay hides both the overlay and the keyboard.
     */
    override fun initViews(view: View, savedInstanceState: Bundle?) {
        super.initViews(view, savedInstanceState)

        configureSearchBar()
        setupSearchResults()

        overlayKeyboardView.onClick {
            overlayKeyboardView.visibility = View.GONE
            KeyboardUtils.hideKeyboard(activity)
        }
    }

    override fun setupListeners() {
        super.setupListeners()

        setupSearchListeners()
        attachWebViewListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        host = null
    }

    /**
     * The container height is the screen height minus the top of the visible window frame. For
     * example, a 2400px screen with the frame starting at 80 gives a 2320px container.
     */
    override fun setupWebView(view: View, savedInstanceState: Bundle?) {
        super.setupWebView(view, savedInstanceState)

        webView.isNestedScrollingEnabled = true

        activity?.let {
            val rect = Rect()
            val window = it.window
            window.decorView.getWindowVisibleDisplayFrame(rect)

            val height = DisplayUtils.getScreenHeight(it) - rect.top
            webViewContainerLayout.layoutParams.height = height

            webViewContainerLayout.requestLayout()
            webViewContainerLayout.invalidate()

            webView.requestLayout()
            webView.invalidate()
        }
    }

    /**
     * Resends the icon, header state, back and forward availability, and the current URL, so the
     * host reflects this tab when it resumes.
     */
    override fun resumeWebView() {
        super.resumeWebView()

        host?.onIconLoaded(browserTabViewModel.siteIcon, this)
        host?.onHeaderToggled(isRealPageLoaded(), this)
        host?.onChatToggled(webView.canGoBack(), this)
        host?.onMuteToggled(webView.canGoForward(), this)
        host?.onPageSelected(browserTabViewModel.currentUrlLive.value.orEmpty(), this)

        webView.requestFocus()
        webView.refreshDrawableState()
    }

    /**
     * All observers are bound to viewLifecycleOwner, so they are removed with the view and added
     * again for a new view.
     */
    override fun observeViewModel() {
        super.observeViewModel()

        with(browserTabViewModel) {
            goLiveData.observe(viewLifecycleOwner, Observer { event ->
                onServiceEventIgnored(event.service, event.positionY, event.htmlData, event.payloadData, event.url)
            })

            focusResetData.observe(viewLifecycleOwner, Observer { onPageFinishedIgnored() })
            loadingState.observe(viewLifecycleOwner, Observer { setLoadingVisible(it) })
            tabsIndicatorData.observe(viewLifecycleOwner, Observer { updateTabsCount(it) })
            searchResultsEvents.observe(viewLifecycleOwner, Observer { showSearchResults(it) })
            autoCompleteEvents.observe(viewLifecycleOwner, Observer { applyAutocomplete(it.search, it.autoComplete, it.editable) })
            openParentData.observe(viewLifecycleOwner, Observer { host?.showDialog(it.parentBrowserTabId, it.currentBrowserTabId) })
            iconData.observe(viewLifecycleOwner, Observer { onPageIconReceived(it) })
            urlData.observe(viewLifecycleOwner, Observer { openUrlIfNotRestored(it) })
            currentUrlLive.observe(viewLifecycleOwner, Observer { updateSearchBarUrl(it) })
            unitLive.observe(viewLifecycleOwner, Observer { dispatchHostEvent() })
            loadUrlData.observe(viewLifecycleOwner, Observer { loadUrlInHost(it.url, it.animated) })
            titleData.observe(viewLifecycleOwner, Observer { openUrlInNewTabAnimatedHost(it) })
            suggestionUrlData.observe(viewLifecycleOwner, Observer { openUrlInNewTab(it) })
            resetData.observe(viewLifecycleOwner, Observer { clearAndFocusSearch() })
            refreshData.observe(viewLifecycleOwner, Observer { updateSearchAlignment() })
            showSearchBarData.observe(viewLifecycleOwner, Observer { setToolbarIconsVisible(it) })
            parsedData.observe(viewLifecycleOwner, Observer { updateUrlDisplay(it) })
            sessionVisibleData.observe(viewLifecycleOwner, Observer { setAppBarExpanded(it) })
            exploreData.observe(viewLifecycleOwner, Observer { host?.onEmptyState() })
            startExploreData.observe(viewLifecycleOwner, Observer { showPovAnimation(it.sessionUid, it.thumbUid) })
            tabCountData.observe(viewLifecycleOwner, Observer { animateTabsCount() })
            fullScreenData.observe(viewLifecycleOwner, Observer { setPopLocked(it) })
        }
    }

    /**
     * Starts the card 180px below its place, hides the progress bar, and loads the image by thumb
     * UID. animateExploreOverlay then slides the card up and finishes the sequence.
     */
    private fun showPovAnimation(sessionUid: String, povImageUid: String) {
        overlayWebView.visibility = View.VISIBLE
        exploreAnimationView.translationY = 180f
        exploreAnimationView.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        ImageLoader.load(povImageUid).into(exploreImageView)
        animateExploreOverlay()
    }

    /**
     * Removing the animator listener keeps a second end or cancel callback from running this
     * again.
     */
    private fun finishPovAnimation() {
        if (!isAdded) {
            return
        }

        exploreAnimationView.animate().setListener(null)

        val anim = AnimationUtils.loadAnimation(activity, R.anim.anim_tabs_count_scale)

        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                animation?.setAnimationListener(null)

                if (!isAdded) {
                    return
                }

                exploreAnimationView.visibility = View.GONE
                overlayWebView.visibility = View.GONE
                // The progress bar comes back only if the page is still loading, meaning progress
                // is below 100.
                progressBar.visibility = if (progressBar.progress < 100) View.VISIBLE else View.GONE

                browserTabViewModel.refreshTabs()
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })

        multiTabsIconLayout.startAnimation(anim)
    }

    private fun hideKeyboardAndFocusWebView() {
        KeyboardUtils.hideKeyboard(activity)
        webView.requestFocus()
        host?.openMenu()
    }

    private fun animateExploreOverlay() {
        // The slide waits 300 ms and lasts 300 ms. Both end and cancel run finishPovAnimation, so
        // the overlay is hidden even when the animation is interrupted.
        exploreAnimationView.animate().setStartDelay(300L).setDuration(300L).translationY(-200f).setListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}

            override fun onAnimationEnd(animator: Animator) {
                finishPovAnimation()
            }

            override fun onAnimationCancel(animator: Animator) {
                finishPovAnimation()
            }

            override fun onAnimationRepeat(animator: Animator) {}
        })
    }

    private fun onPageIconReceived(icon: Bitmap?) {
        icon?.let {
            host?.onIconLoaded(it, this)
        }
    }

    private fun openUrlIfNotRestored(targetUrl: String) {
        // The URL is loaded only when nothing was restored, so a restored page is not replaced.
        if (!restoreWebViewState(null)) {
            browserTabViewModel.loadAndSave(targetUrl)
        }
    }

    /**
     * Differs from openUrlInNewTabAnimatedHost only in the last OpenBrowser argument.
     */
    private fun openUrlInNewTab(targetUrl: String) {
        openChildBrowser(OpenBrowser(null, false, false, targetUrl, null, false), null)
    }

    /**
     * Called from onResume. If the search bar has focus, the cursor goes after the last searched
     * value when the text still starts with it: with lastValue "pizza" and the text "pizza hut",
     * it lands at 5. The keyboard is shown 100 ms later. Otherwise, a non-home tab gives focus to
     * the WebView.
     */
    private fun focusSearchBar() {
        if (searchBarEditText.isFocused) {
            val lastValue = browserTabViewModel.lastSearchValue
            if (lastValue != null && searchBarEditText.text.toString().startsWith(lastValue)) {
                searchBarEditText.setSelection(lastValue.length, lastValue.length)
            }

            Handler().postDelayed({
                searchBarEditText?.let { KeyboardUtils.showKeyboard(it) }
            }, 100L)
        } else if (!browserTabViewModel.isHomeTab) {
            webView.requestFocus()
        }
    }

    private fun loadUrlInHost(targetUrl: String, forceUrl: Boolean) {
        host?.onPreviewAdded(this)
        host?.setItemEnabled(targetUrl, forceUrl)
    }

    private fun openUrlInNewTabAnimatedHost(targetUrl: String) {
        openChildBrowser(OpenBrowser(null, false, false, targetUrl, null, true), null)
    }

    private fun dispatchHostEvent() {
        host?.onStop2()
    }

    private fun handleSearchIconAction(editText1: EditText, side: DrawableSide) {
        if (!isAdded) {
            return
        }

        // The right icon runs the clear, reload or popup action. A tap on the text of an unfocused
        // field clears the parsed flag.
        if (side == DrawableSide.RIGHT) {
            handleRightIconAction(editText1)
        } else if (side == DrawableSide.NONE && !searchBarEditText.hasFocus()) {
            browserTabViewModel.parsed = false
        }
    }

    /**
     * Gaining focus re-arms highlight reset, removes this tab's preview from the host, and opens
     * the keyboard. Losing focus adds the preview back. The view model is told in both cases.
     */
    private fun updateSearchFocus(hasFocus: Boolean) {
        if (!isAdded) {
            return
        }

        if (hasFocus) {
            shouldResetHighlight = true
            host?.onPreviewRemoved(this)
            KeyboardUtils.showKeyboard(searchBarEditText)
            webView.refreshDrawableState()
        } else {
            host?.onPreviewAdded(this)
            webView.refreshDrawableState()
        }

        browserTabViewModel.onFocusChanged(hasFocus)
    }

    /**
     * Runs when the collapsed title is tapped. The host is notified only once it reports ready.
     */
    private fun expandAppBarForSearch() {
        setAppBarExpanded(true)

        if (host?.isReady == true) {
            host?.notifyReady()
        }
    }

    /**
     * On the first click after a reset, the whole text gets a transparent background span and a
     * purple foreground span, covering autocomplete colouring. The suggestion selection is cleared
     * on every click.
     */
    private fun applySearchHighlight() {
        val ctx = context ?: return
        val editable = searchBarEditText.text
        val length = editable.length
        if (shouldResetHighlight) {
            suppressTextEvents = true
            editable.setSpan(BackgroundColorSpan(0), 0, length, 0)
            editable.setSpan(ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.main_purple)), 0, length, 0)
            suppressTextEvents = false
            shouldResetHighlight = false
        }
        browserTabViewModel.clearSuggestionSelection()
    }

    /**
     * setAppBarExpanded(false) still expands the bar, just without animation.
     */
    private fun clearAndFocusSearch(clearText: Boolean = true) {
        searchBarEditText.requestFocus()
        if (clearText) {
            searchBarEditText.text.clear()
        }
        setAppBarExpanded(false)
        KeyboardUtils.showKeyboard(searchBarEditText)
    }

    /**
     * Ignored while detached, locked, scroll-locked or on the home tab.
     */
    private fun onAppBarOffsetChanged(verticalOffset: Int) {
        if (!isAdded) {
            return
        }

        if (isLock) {
            return
        }

        if (isScrollLocked()) {
            return
        }

        if (browserTabViewModel.isHomeTab) return

        val ctx = context ?: return

        tabAppBarLayout.elevation = 10f

        if (percentage != 0.0f) {
            if (collapsingToolbarLayout.minimumHeight != ctx.dpToPx(30f)) {
                collapsingToolbarLayout.minimumHeight = ctx.dpToPx(30f)
            }
        } else {
            if (collapsingToolbarLayout.minimumHeight != ctx.dpToPx(20f)) {
                collapsingToolbarLayout.minimumHeight = ctx.dpToPx(20f)
            }
        }

        // The first offset after the host is ready is only recorded, and the toolbar is reset to
        // full alpha.
        if (lastVerticalOffset == -1 && host?.isReady == true) {
            lastVerticalOffset = verticalOffset
            updateToolbarAlpha(1f)
            return
        }

        // AppBarLayout offsets run from 0 down to minus the scroll range. With total 200 and
        // offset -50, the fraction is 0.25. If both the scroll range and the height are 0, the
        // fraction is NaN, and applyCollapseProgress drops it.
        val total: Int
        if (tabAppBarLayout.totalScrollRange > 0) {
            total = tabAppBarLayout.totalScrollRange
        } else {
            total = tabAppBarLayout.height
        }

        val positionPercent = abs(verticalOffset.toFloat() / total)

        if (lastVerticalOffset == verticalOffset) {
            host?.onScaleChanged(positionPercent, this)
            return
        }

        lastVerticalOffset = verticalOffset
        applyCollapseProgress(positionPercent, verticalOffset, percentage != 0.0f)
    }

    /**
     * An alpha of 1 minus the fraction fades the controls, and they stay enabled only when fully
     * expanded. The overlay fades in by the fraction.
     */
    private fun applyCollapseProgress(positionPercent: Float, verticalOffset: Int, fromBottomSheet: Boolean) {
        if (positionPercent.isNaN()) return

        tabAppBarLayout.elevation = 10f

        val appBarAlpha = 1 - positionPercent

        multiTabsIconLayout.alpha = appBarAlpha
        multiTabsIconLayout.isEnabled = appBarAlpha == 1.0f

        homeLayout.alpha = appBarAlpha
        homeLayout.isEnabled = appBarAlpha == 1.0f

        burgerLayout.alpha = appBarAlpha
        burgerLayout.isEnabled = appBarAlpha == 1.0f

        searchBarEditText.alpha = appBarAlpha
        searchBarEditText.isEnabled = appBarAlpha == 1.0f

        toolbarOverlayLayout.alpha = positionPercent

        // When fully expanded, the URL and hint return to the edit field and the collapsed label
        // is hidden. Otherwise the field is emptied and the label is shown instead.
        if (appBarAlpha == 1.0f) {
            updateUrlDisplay(true)

            searchBarEditText.hint = resources.getString(R.string.browser_search)

            searchBarTextView.visibility = View.GONE
        } else {
            searchBarEditText.setText("")
            searchBarEditText.hint = null

            // With a fraction of 0.5 and no bottom sheet, gap = 20 × 0.5 − 0.5 = 9.5 and diff = 13
            // − 26 = −13. At a fraction of 1, diff reaches 0.
            val gap = (if (fromBottomSheet) 25f else 20f) * positionPercent - 0.5f
            val diff = positionPercent * 26f - 26f

            searchBarTextView.visibility = View.VISIBLE
            searchBarTextView.setMargins(diff, gap)
            searchBarTextView.requestLayout()
        }

        host?.onScaleChanged(positionPercent, this)
        appBarVerticalOffset = verticalOffset

        setSnackbarMargins()
    }

    /**
     * The keyboard is hidden whenever the WebView is touched without focus, and also when the
     * search field has focus.
     */
    override fun trackTouchScroll(event: MotionEvent) {
        if (!isAdded) return

        if (!webView.hasFocus()) {
            activity?.let { KeyboardUtils.hideKeyboard(it) }
        }

        val appBar1 = tabAppBarLayout ?: return

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // touchStartedAtTop is true only if the gesture starts with the bar at y 0 and the
                // page at scroll 0.
                touchStartedAtTop = appBar1.y == 0.0f && webView.scrollY == 0

                lastScrollY = webView.scrollY

                lastPositions = appBar1.y
            }

            MotionEvent.ACTION_UP -> {
                lastScrollY = null
                lastPositions = null
            }

            MotionEvent.ACTION_MOVE -> {
                if (lastScrollY != null && lastScrollY!! < webView.scrollY) {
                    touchStartedAtTop = false
                }

                if (lastPositions != null && lastPositions!! > appBar1.y) {
                    touchStartedAtTop = false
                }

                lastScrollY = webView.scrollY

                lastPositions = appBar1.y
            }
        }

        if (searchBarEditText.hasFocus()) {
            KeyboardUtils.hideKeyboard(activity)
        }
    }

    private fun configureSearchBar() {
        // Select-all on focus means typing replaces the displayed address.
        searchBarEditText.setSelectAllOnFocus(true)
        searchBarEditText.showSoftInputOnFocus = true
        searchBarEditText.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
    }

    private fun setupSearchListeners() {
        searchBarEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                handleSearchTextChange(s)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        searchBarEditText.onFocusChange { _, hasFocus ->
            updateSearchFocus(hasFocus)
        }
        searchBarEditText.onClick { applySearchHighlight() }
        searchBarEditText.onDrawableClicked { side ->
            handleSearchIconAction(this, side)
        }

        homeImageView.onClick { closeSearchAndHideKeyboard() }
        multiTabsIconLayout.onClick { closeSearchOverlay() }
        burgerLayout.onClick { hideKeyboardAndFocusWebView() }
        searchBarTextView.onClick { expandAppBarForSearch() }
        searchBarEditText.onEditorAction { editText, actionId, _ ->
            handleSearchSubmit(editText, actionId)
        }

        tabAppBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            onAppBarOffsetChanged(verticalOffset)
        })

        val appBarParams = tabAppBarLayout.layoutParams as CoordinatorLayout.LayoutParams
        // A default Behavior is created if the layout has none, so the drag callback has somewhere
        // to go. NoDragBehavior stops the bar being dragged directly.
        appBarParams.behavior = appBarParams.behavior ?: AppBarLayout.Behavior()

        val behavior = appBarParams.behavior as AppBarLayout.Behavior
        behavior.setDragCallback(NoDragBehavior())

        adapter.addListener(object : FlexibleAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, layoutPosition: Int): Boolean {
                return handleSuggestionClick(layoutPosition)
            }
        })
    }

    /**
     * The listener removes itself, so this runs on the first layout change only. The value sent on
     * is the WebView height minus both bar dimensions; for example, 2000 − 168 − 140 = 1692.
     */
    private fun applyWebViewHeights(resize: View.OnLayoutChangeListener) {
        webView.removeOnLayoutChangeListener(resize)

        browserTabViewModel.setCurrentTabIndex(webView.height)

        val paddingBottom = browserTabViewModel.getCurrentTabIndex() - resources.getDimensionPixelSize(R.dimen.action_bar_height) - resources.getDimensionPixelSize(R.dimen.browser_action_bar_height)

        browserTabViewModel.onTabsCountChanged(paddingBottom)
    }

    private fun setupSearchResults() {
        googleSearchSection = HeaderItem(getString(R.string.search_suggestions), false)
        historySection = HeaderItem(getString(R.string.history_suggestion), true)

        adapter.itemClickListener = this

        searchResultsRecyclerView.adapter = adapter
        searchResultsRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // The empty view shows only when the list has no items and the tab is the home tab.
        EmptyViewHelper.create(adapter, searchResultsEmptyView, null, object : EmptyViewHelper.OnEmptyViewListener {
            override fun onUpdateEmptyDataView(itemCount: Int) {
                if (isAdded && searchResultsEmptyView != null) {
                    searchResultsEmptyView.visibility = if (itemCount == 0 && browserTabViewModel.isHomeTab) View.VISIBLE else View.GONE
                }
            }

            override fun onUpdateEmptyFilterView(removedCount: Int) {}
        })
    }

    private fun applyCompoundDrawables() {
        searchBarEditText.setCompoundDrawables(leftIcon, null, rightIcon, null)
    }

    private fun handleRightIconAction(view: EditText) {
        // Any mode other than RELOAD or CLEAR, such as the NONE set by resetSearchIcon, opens the
        // incognito popup.
        when (browserTabViewModel.clearReloadMode) {
            SearchTabViewModel.ClearReloadMode.RELOAD -> browserTabViewModel.reloadCurrent()
            SearchTabViewModel.ClearReloadMode.CLEAR -> {
                view.text.clear()
                updateSearchAlignment()
            }
            else -> showIncognitoPopup()
        }
    }

    /**
     * setCompoundDrawables uses the drawable bounds, so they are set to the intrinsic size first.
     * The NONE mode pairs with this icon.
     */
    private fun resetSearchIcon() {
        val ctx = context ?: return
        // search bar browser icon
        ctx.getDrawable(2131233323)?.let { d ->
            d.setBounds(0, 0, d.intrinsicWidth, d.intrinsicHeight)
            rightIcon = d
            browserTabViewModel.clearReloadMode = SearchTabViewModel.ClearReloadMode.NONE
            applyCompoundDrawables()
        }
    }

    override fun onItemClick(position: Int) {
        openSearchDialog(position)
    }

    /**
     * Pairs the clear icon with CLEAR mode, so a tap on it empties the field.
     */
    private fun showClearIcon() {
        val ctx = context ?: return
        // erase-address icon
        ctx.getDrawable(2131233280)?.let { d ->
            d.setBounds(0, 0, d.intrinsicWidth, d.intrinsicHeight)
            rightIcon = d
            browserTabViewModel.clearReloadMode = SearchTabViewModel.ClearReloadMode.CLEAR
            applyCompoundDrawables()
        }
    }

    /**
     * Unfocused text is centred, and a non-empty unfocused field gets the browser icon. Focused
     * text is start-aligned, with the clear icon when there is text and the browser icon when
     * there is none. An empty unfocused field also sets parsed to true.
     */
    private fun updateSearchAlignment() {
        val isFocused = searchBarEditText.hasFocus()

        if (!isFocused && searchBarEditText.text.isEmpty()) {
            browserTabViewModel.parsed = true
        }

        if (!isFocused && searchBarEditText.text.isNotEmpty()) {
            resetSearchIcon()
            searchBarEditText.textAlignment = View.TEXT_ALIGNMENT_CENTER
        } else if (!isFocused && searchBarEditText.text.isEmpty()) {
            searchBarEditText.textAlignment = View.TEXT_ALIGNMENT_CENTER
            searchBarEditText.gravity = Gravity.CENTER
        } else {
            searchBarEditText.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
            searchBarEditText.gravity = Gravity.CENTER
        }

        if (isFocused && searchBarEditText.text.isNotEmpty()) {
            showClearIcon()
        }
        if (isFocused && searchBarEditText.text.isEmpty()) {
            resetSearchIcon()
        }
        host?.onHeaderToggled(isRealPageLoaded(), this)
    }

    private fun handleSearchTextChange(editable: Editable?) {
        if (!isAdded) {
            return
        }

        // Only edits made while the field is focused count as typing.
        if (!searchBarEditText.hasFocus()) return

        if (editable.isNullOrBlank()) {
            shouldResetHighlight = true
        }

        if (!suppressTextEvents) {
            // Normally the whole text is the query. After a reset, only the text before the cursor
            // is used: "facebook.com" with the cursor at 4 searches "face".
            val q =
                    if (!shouldResetHighlight) editable.toString()
                    else editable?.subSequence(0, searchBarEditText.selectionStart)?.toString().orEmpty()
            browserTabViewModel.search(q, editable, shouldResetHighlight)
        }

        // Called even when the edit came from code.
        browserTabViewModel.onReady()
    }

    private fun submitSearchValue(value: String) {
        browserTabViewModel.submitValue(value)
    }

    /**
     * Only the IME search action is consumed. Other actions return false so the editor's default
     * handling runs.
     */
    private fun handleSearchSubmit(v: TextView?, actionId: Int): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH && v != null) {
            KeyboardUtils.hideKeyboard(activity)
            submitSearchValue(v.text.toString())
            return true
        }
        return false
    }

    /**
     * Suggestion rows are consumed. A row showing web apps submits nothing here, because its
     * services go through onServiceSelected. Headers and other items return false.
     */
    private fun handleSuggestionClick(position: Int): Boolean {
        val item = adapter.getItem(position)
        if (item is SearchResultItem) {
            if (!item.isShowingWebApps()) {
                KeyboardUtils.hideKeyboard(activity)
                item.model?.let { browserTabViewModel.submitValue(it.value) }
            }
            return true
        }
        return false
    }

    override fun openPage(url: String, message: String, screenshotUri: Uri?) {
        host?.openPage(url, message, screenshotUri)
    }

    override fun openChat(phone: String, inviteMode: InviteChannel) {
        host?.openChat(phone, inviteMode)
    }

    /**
     * Confirm clears data only when at least one box is checked. The host hears about it only when
     * suggestions were among them.
     */
    private fun openSearchDialog(position: Int) {
        val ctx = context ?: return
        val historyDialog = HistoryDialog(ctx, true)
        val builder = AlertDialog.Builder(ctx)
        builder.setTitle(getString(R.string.history_confirm_title))
        builder.setView(historyDialog)
        builder.setPositiveButton(R.string.confirm) { dialog, _ ->
            if (historyDialog.isSuggestionChecked() || historyDialog.isCookiesChecked() || historyDialog.isLinksChecked()) {
                browserTabViewModel.clearBrowsingData(historyDialog.isSuggestionChecked(), historyDialog.isCookiesChecked(), historyDialog.isLinksChecked())
                dialog.cancel()
                if (historyDialog.isSuggestionChecked()) {
                    KeyboardUtils.hideKeyboard(activity)
                    host?.onHistoryCleared()
                }
            }
        }
        builder.setNegativeButton(R.string.cancel, CancelDialogListener())
        builder.show()
    }

    private fun showIncognitoPopup() {
        val act = activity ?: return
        val builder = AlertDialog.Builder(act)
        builder.setMessage(getString(R.string.home_search_incognito_popup))
        builder.setPositiveButton(R.string.ok, ClosePromptListener())
        builder.show()
    }

    override fun closeWindow(window: WebView) {
        browserTabViewModel.openParentTab()
    }

    /**
     * Returning true tells the WebView a window will be supplied through resultMsg. The host
     * receives this tab's ID, URL and the message to do so.
     */
    override fun onCreateNewWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        setAppBarExpanded(false)

        if (resultMsg.obj is WebView.WebViewTransport) {
            val ownerId = browserTabViewModel.browserTabId
            host?.sendMessage(ownerId, viewModel.url, resultMsg)
            return true
        } else {
            return false
        }
    }

    override fun onPageSelected(item: PageResultItem) {
        KeyboardUtils.hideKeyboard(activity)
        host?.onPageSelected(item)
    }

    override fun onPageRemoved(item: PageResultItem) {
        KeyboardUtils.hideKeyboard(activity)
        host?.onPageRemoved(item)
    }

    override fun onChatSelected(item: ChatResultItem) {
        KeyboardUtils.hideKeyboard(activity)
        host?.onChatSelected(item)
    }

    override fun onServiceSelected(item: WebAppSearchItem) {
        KeyboardUtils.hideKeyboard(activity)
        browserTabViewModel.submitValue(item.url)
        host?.onServiceSelected(item)
    }

    /**
     * The argument only controls animation; the bar is always expanded.
     */
    fun setAppBarExpanded(animated: Boolean) {
        tabAppBarLayout.setExpanded(true, animated)
    }

    /**
     * Tried in order: WebView history, the parent tab, then leaving a focused search on a non-home
     * tab. With none of these, the bar is expanded and false reports nothing handled. A child
     * browser fragment, when present, decides instead.
     */
    override fun isEmpty(): Boolean {
        if (findChildBrowserFragment() == null) {
            return if (webView.canGoBack()) {
                webView.goBack()
                true
            } else if (browserTabViewModel.openParentTab()) {
                true
            } else if (!browserTabViewModel.isHomeTab && searchBarEditText.isFocused) {
                browserTabViewModel.clearSearchState()
                browserTabViewModel.resetPageState()
                webView.requestFocus()
                true
            } else {
                setAppBarExpanded(false)
                false
            }
        }

        return findChildBrowserFragment()?.isEmpty() ?: false
    }

    override fun clearResults() {
        closeActionMode()
        viewModel.resetPageState()
        KeyboardUtils.hideKeyboard(activity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 5001 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getBooleanExtra("EXTRA_SHARE", false)) {
                shareLink()
            } else if (data.getBooleanExtra("EXTRA_INVITE", false)) {
                val inviteUid = data.getStringExtra("EXTRA_LOCAL_CONTACT_UID") ?: return
                inviteLocalContact(inviteUid)
            } else {
                // Unlike the overlay, a single room UID is read here.
                val roomUid = data.getStringExtra("EXTRA_SELECTED_ROOM_UID") ?: return
                shareWithRoom(roomUid)
            }
        }
    }

    override fun pauseWebView() {
        // Saving, which includes the screenshot, happens before the base class pauses the WebView.
        saveWebViewState()

        super.pauseWebView()
    }

    private fun updateTabsCount(event: SearchTabViewModel.TabsIndicatorDataEvent) {
        tabsCountTextView.text = event.currentTabs.toString()
        searchBarEditText.visibility = View.VISIBLE
    }

    override fun captureIfLoaded(type: SaveSendAction): Boolean {
        // Blank or about:blank pages report false without starting a capture.
        if (!webView.url.isNullOrBlank() && webView.url != "about:blank") {
            return super.captureIfLoaded(type)
        }

        return false
    }

    override fun onImageCaptured(url: String, positionY: Double, positionX: Double, htmlData: String?, payload: String?, image: Pair<Bitmap, Float>, captureType: SaveSendAction) {
        if (!isAdded) return

        host?.onLocationPicked(url, positionY, positionX, htmlData, payload, image.first)
    }

    override fun setSnackbarMargins() {
        if (!isAdded) {
            return
        }

        // Pins the snackbar to the top, just under the bar. An offset of -100 with a toolbar
        // height of 300 gives a margin of 200.
        downloadSnackbar?.view?.let { snackBarView ->
            val params = snackBarView.layoutParams as CoordinatorLayout.LayoutParams

            params.gravity = Gravity.TOP
            params.topMargin =
                    appBarVerticalOffset + collapsingToolbarLayout.measuredHeight

            snackBarView.layoutParams = params
        }
    }

    /**
     * Shows "+3" for 3, lifts the card after 300 ms over 800 ms, then hides and repositions it and
     * plays a scale animation on the home icon.
     */
    fun showNewPopAnimation(addedCount: Int) {
        newPopCardCountTextView.text = "+$addedCount"
        popCardAnimationView.y = 300f
        popCardAnimationView.alpha = 1.0f

        popCardAnimationView.animate().setStartDelay(300L).setDuration(800L).translationY(-180f)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        animation.removeAllListeners()

                        popCardAnimationView.alpha = 0.0f
                        popCardAnimationView.y = 300f

                        val anim = AnimationUtils.loadAnimation(activity, R.anim.anim_scale)
                        homeImageView.startAnimation(anim)
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                })
    }

    private fun animateTabsCount() {
        if (!isAdded) {
            return
        }

        val anim = AnimationUtils.loadAnimation(activity, R.anim.anim_tabs_count_scale)
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            // The tab refresh waits for the animation to end and is skipped if the fragment was
            // detached by then.
            override fun onAnimationEnd(animation: Animation?) {
                animation?.setAnimationListener(null)

                if (!isAdded) {
                    return
                }

                browserTabViewModel.refreshTabs()
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })

        multiTabsIconLayout.startAnimation(anim)
    }

    override fun onUrlVisited(url: String, title: String) {
        super.onUrlVisited(url, title)

        host?.onChatToggled(webView.canGoBack(), this)
        host?.onMuteToggled(webView.canGoForward(), this)
    }

    fun setPopLocked(isLock: Boolean) {
        // The lock holds only while the host is not ready. A locked bar is driven to a fraction of
        // 0, which is fully expanded.
        this.isLock = if (host?.isReady != true) isLock else false

        if (this.isLock) updateToolbarAlpha(0f)

        updateCollapsingToolbarFlags()
    }

    /**
     * percent is a collapse fraction from 0 to 1. The offset is truncated to whole pixels and the
     * fraction is recomputed from it: total 200 and 0.333 give 66 and 0.33.
     */
    fun updateToolbarAlpha(percent: Float) {
        if (!isAdded) return

        if (tabAppBarLayout == null) return

        if (browserTabViewModel.isHomeTab) return

        // height minus bottom equals minus top, so this equals totalScrollRange when the bar is
        // fully collapsed in layout.
        val trueOffsetY =
                tabAppBarLayout.height - tabAppBarLayout.bottom

        val total: Int
        if (tabAppBarLayout.totalScrollRange > 0) {
            total = tabAppBarLayout.totalScrollRange
        } else {
            total = tabAppBarLayout.height
        }

        val totalScrollRange = total.toFloat()

        val verticalOffset = (totalScrollRange * percent).toInt()

        val positionPercent = abs(verticalOffset / totalScrollRange)

        toolbarOverlayLayout.alpha = percent

        overlayLayout.alpha = percent

        if (verticalOffset == 0 && percentage > 0f) {
            onAppBarExpanded()
        }

        // Once the bar is fully collapsed, a growing fraction is only recorded and nothing moves.
        if (trueOffsetY == tabAppBarLayout.totalScrollRange && positionPercent > percentage) {
            percentage = positionPercent

            return
        }

        percentage = positionPercent

        val params = tabAppBarLayout.layoutParams as? CoordinatorLayout.LayoutParams
        val behavior = params?.behavior as? AppBarLayout.Behavior

        // Moves the bar through its Behavior so the layout matches the fraction.
        behavior?.setTopAndBottomOffset(-verticalOffset)

        applyCollapseProgress(positionPercent, verticalOffset, fromBottomSheet = true)
    }

    /**
     * Once moved back to a zero fraction, the bar is expanded for the layout too, so later scrolls
     * collapse it from the top.
     */
    private fun onAppBarExpanded() {
        setAppBarExpanded(false)
    }

    fun updateCollapsingToolbarFlags() {
        val params = collapsingToolbarLayout.layoutParams as AppBarLayout.LayoutParams

        // Without scroll flags, the toolbar no longer scrolls with the content.
        if (!isLock) {
            params.scrollFlags =
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                            AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED or
                            AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
        } else {
            params.scrollFlags = 0
        }

        // The params are assigned back so the new flags take effect.
        collapsingToolbarLayout.layoutParams = params
    }

    override fun hideKeyboard() {
        closeActionMode()
        viewModel.resetPageState()
        KeyboardUtils.hideKeyboard(activity)
    }

    private fun closeSearchAndHideKeyboard() {
        KeyboardUtils.hideKeyboard(activity)
        webView.requestFocus()
        // Runs the unfocus path directly, then tells the host that search was closed.
        updateSearchFocus(false)

        host?.onSearchClosed()
    }

    private fun setToolbarIconsVisible(isVisible: Boolean) {
        val state = if (isVisible) View.VISIBLE else View.GONE
        multiTabsIconLayout.visibility = state
        burgerImageView.visibility = state
        homeImageView.visibility = state
    }

    fun updateSearchContextHelper() {
        val ctx = context ?: return
        browserTabViewModel.shareCurrentPage(ctx)
    }

    override fun restoreWebViewState(restoreWebViewState: Bundle?): Boolean {
        val restored = super.restoreWebViewState(restoreWebViewState)
        val currentUrl = webView.url
        if (currentUrl != null) {
            // Tells the view model which page the WebView now shows.
            browserTabViewModel.onPageStarted(currentUrl)
        }
        return restored
    }

    fun hasSearchResultsVisible(): Boolean = searchResultsRecyclerView.visibility == View.VISIBLE

    fun refreshSearchResults() {
        browserTabViewModel.reloadCurrent()
    }

    fun goBack() {
        webView.goBack()
    }

    fun goForward() {
        webView.goForward()
    }

    fun onTabShown() {
        browserTabViewModel.onTabShown()
    }

    fun onTabHidden() {
        browserTabViewModel.onTabHidden()
    }

    override fun onPageCaptured(url: String, positionY: Double, positionX: Double, htmlData: String?, payload: String?, image: Bitmap) {
        host?.onLocationPicked(url, positionY, positionX, htmlData, payload, image)
    }

    fun updateCollapseProgress() {
        if (!isAdded) return
        if (isScrollLocked()) return
        if (browserTabViewModel.isHomeTab) return
        val total: Int
        if (tabAppBarLayout.totalScrollRange > 0) {
            total = tabAppBarLayout.totalScrollRange
        } else {
            total = tabAppBarLayout.height
        }
        // A zero height would divide by zero. Otherwise y -60 with total 120 reports 0.5.
        if (total == 0) return
        val positionPercent = abs(tabAppBarLayout.y / total)
        host?.onScaleChanged(positionPercent, this)
    }

    class DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Returning true consumes every touch, so the view it is attached to never handles touches
     * itself.
     */
    class ConsumeTouchListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return true
        }
    }

    class NoDragBehavior : AppBarLayout.Behavior.DragCallback() {
        override fun canDrag(appBarLayout: AppBarLayout) = false
    }

    class CancelDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }
    }

    class ClosePromptListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    override fun onRefresh() {
        browserTabViewModel.reloadCurrent()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The transport receives this WebView before the message is sent, so the opener's new
        // window loads here.
        pendingResultMessage?.let {
            (it.obj as WebView.WebViewTransport).setWebView(webView)

            it.sendToTarget()
        }

        // Loading is hidden after the view model's animation duration.
        Handler().postDelayed({ browserTabViewModel.hideLoading() }, browserTabViewModel.animationDuration)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        browserTabViewModel.saveState(outState)
    }

    override fun onPause() {
        super.onPause()

        saveWebViewState()
    }

    override fun onResume() {
        super.onResume()

        focusSearchBar()
    }

    override fun saveWebViewState() {
        super.saveWebViewState()

        captureWebViewSnapshot()
    }

    /**
     * Any Exception or Error raised while measuring or drawing is caught and dropped.
     */
    private fun captureWebViewSnapshot() {
        try {
            val act = activity ?: return
            val view = view ?: return
            // Skipped until the container has been laid out.
            if (webViewContainerLayout.width <= 0 || webViewContainerLayout.height <= 0) return
            val r = Rect(); act.window?.decorView?.getWindowVisibleDisplayFrame(r)
            val h = view.rootView?.let { it as? ViewGroup }?.getChildAt(0)?.height?.minus(r.top)
                ?: view.height
            val barPx = act.dpToPx(75f)
            val actionH = resources.getDimensionPixelSize(R.dimen.browser_action_bar_height)
            val width = webViewContainerLayout.width
            // The root's first child height minus the frame top, or the fragment view height, less
            // the action bar and 75dp. For example, 2200 − 150 − 225 = 1825.
            val height = h - actionH - barPx
            // RGB_565 has no alpha channel, so the canvas is filled white before the snapshot is
            // drawn at the origin.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            val snapshot = KeyboardUtils.captureView(webViewContainerLayout)
            canvas.drawBitmap(snapshot, 0f, 0f, null)
            browserTabViewModel.saveScreenshot(bitmap)
        } catch (e: Exception) {
        } catch (e: Error) {
        }
    }

    private fun setTextInner(text: String) {
        searchBarEditText.setText(text)
        searchBarTextView.text = text
    }

    private fun isRealPageLoaded(): Boolean {
        val originalUrl = webView.originalUrl ?: ""

        // Pages whose original URL contains data:text/html do not count.
        return !originalUrl.contains("data:text/html") && browserTabViewModel.canBookmark()
    }

    private fun closeSearchOverlay() {
        updateSearchFocus(false)
        openSearchTabFromHome()
    }

    private fun setLoadingVisible(visible: Boolean) {
        loadingView.visibility = if (visible) View.VISIBLE else View.GONE
        // The spinner shows exactly when the loading view is hidden.
        spinnerProgressBar.visibility = if (!visible) View.VISIBLE else View.GONE
        loadingServiceIconImageView.visibility = if (!visible) View.GONE else View.VISIBLE
        if (visible) {
            POPServiceIconManager.getInstance(requireContext())
                    .getIcon(browserTabViewModel.url, true, POPRealmManager.realm) { loadedIcon ->
                        if (!isAdded) {
                            return@getIcon
                        }

                        loadingServiceIconImageView.setImageBitmap(loadedIcon)
                    }
        }
    }

    fun addFavouriteDialog() {
        val favouriteView =
                layoutInflater.inflate(R.layout.item_favourite, null).apply {
                    setPadding(0, 0, 0, 0)
                    findViewById<ImageView>(R.id.iconImageView).setImageBitmap(browserTabViewModel.siteIcon)
                    findViewById<TextView>(R.id.nameTextView).visibility = View.GONE
                }

        val builder = AlertDialog.Builder(context)
        builder.setView(favouriteView)
        builder.setMessage(context?.getString(R.string.alert_msg_add_fav, browserTabViewModel.currentPageTitle))
        builder.setNegativeButton(R.string.cancel, DismissDialogListener())
        builder.setPositiveButton(R.string.confirm, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                val tabId = browserTabViewModel.createTabForCurrentPage()
                if (tabId != null) {
                    // The arguments are rewritten so a recreated fragment opens the current page,
                    // not the original URL.
                    openBrowser.url = browserTabViewModel.url
                    arguments = Bundle().apply { putParcelable("EXTRA_OPEN_BROWSER", openBrowser) }
                    host?.onTitleChanged(tabId)
                }

                dialog.dismiss()
            }
        })
        builder.show()
    }

    override fun updateProgress(view: WebView?, newProgress: Int) {
        if (!isAdded) {
            return
        }

        val isBlankScreen = webView.url == "about:blank"

        if (isBlankScreen) {
            progressBar.visibility = View.GONE
        } else {
            progressBar.progress = newProgress
            // The bar stays hidden while the explore overlay is shown.
            progressBar.visibility = if (overlayWebView.visibility == View.VISIBLE) View.GONE else View.VISIBLE

            if (newProgress == 100) {
                // Hidden 800 ms later only if progress is still 100, so a new load that restarts
                // progress keeps the bar visible.
                Handler().postDelayed({
                    if (!isAdded || progressBar?.progress != 100) return@postDelayed
                    progressBar?.visibility = View.GONE
                }, 800L)
            }
        }

        if (webView.url == "about:blank") browserTabViewModel.hideLoading() else if (newProgress == 100) browserTabViewModel.hideLoading()
    }

    /**
     * Container height is the root height minus the offset and the bar's bottom edge, plus 10dp
     * when an offset is given. Root 2000, offset 800, bar height 150 at y -50, plus 30px gives
     * 1130.
     */
    fun resizeForKeyboard(bottomOffset: Int) {
        val act = activity ?: return
        val rootView = this.view ?: return
        if (rootView.height <= 0) return
        val r = Rect()
        act.window.decorView.getWindowVisibleDisplayFrame(r)
        val extra = 10f
        val yOff = if (bottomOffset != 0) rootView.dpToPx(extra) else 0
        val ll = webViewContainerLayout.layoutParams
        val bar = tabAppBarLayout
        ll.height = rootView.height - bottomOffset - (bar.height + bar.y.toInt()) + yOff
        webViewContainerLayout.invalidate()
        webView.invalidate()
        webViewContainerLayout.requestLayout()
        webView.requestLayout()
    }

    private fun openSearchTabFromHome() {
        KeyboardUtils.hideKeyboard(activity)
        webView.requestFocus()
        // Saving before notifying the host stores the current state and screenshot.
        saveWebViewState()
        host?.onQueryChanged(browserTabViewModel.browserTabId)
    }

    private fun updateSearchBarUrl(currentUrl: String) {
        if (overlayWebView.visibility == View.VISIBLE) return
        // The host is told about every URL, even when the field keeps its text.
        host?.onPageSelected(currentUrl, this)
        if (currentUrl == "about:blank" && !searchBarEditText.hasFocus()) {
            setTextInner("")
        } else {
            // Focused fields are never overwritten.
            if (searchBarEditText.text.toString() != browserTabViewModel.getServiceNameForUrl(currentUrl) && !searchBarEditText.hasFocus()) {
                showSecureUrl(currentUrl)
            }
        }
    }

    private fun showSecureUrl(url: String) {
        if (overlayWebView.visibility == View.VISIBLE) return
        val ctx = context ?: return
        // secure / insecure connection icon
        val lockId =
                if (url.startsWith("https")) 2131233225
                else 2131233224
        // The three leading spaces leave room for the icon, whose span replaces the first
        // character.
        val str = SpannableString("   ${browserTabViewModel.getServiceNameForUrl(url)}")
        val lockDrw = ctx.resources.getDrawable(lockId, null).apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }
        str.setSpan(ImageSpan(lockDrw, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        searchBarEditText.setText(str)
        searchBarTextView.text = str
    }

    private fun updateUrlDisplay(parsed: Boolean) {
        if (overlayWebView.visibility == View.VISIBLE) return

        val url = webView.url
        if (url == null || url == "about:blank" || url.contains("data:text/html")) return

        // Parsed shows the lock icon and service name; otherwise the raw URL is shown.
        if (parsed) {
            showSecureUrl(url)
        } else {
            setTextInner(url)
        }
    }

    private fun applyAutocomplete(search: String, autocomplete: String?, editable: Editable?) {
        if (overlayWebView.visibility == View.VISIBLE) return
        val ctx = context ?: return

        if (editable != null) {
            suppressTextEvents = true
            // With search "fa" and autocomplete "facebook.com", "fa" is black, "cebook.com" is
            // highlighted, and the cursor sits at 2, so typing continues after the typed part.
            if (autocomplete != null) {
                editable.replace(0, editable.length, autocomplete)
                editable.setSpan(BackgroundColorSpan(0), 0, editable.length, 0)
                editable.setSpan(BackgroundColorSpan(ContextCompat.getColor(ctx, R.color.main_purple_11)), search.length, autocomplete.length, 0)
                editable.setSpan(ForegroundColorSpan(Color.BLACK), 0, search.length, 0)
                searchBarEditText.setSelection(search.length, search.length)
            } else if (search != editable.toString()) {
                val color = ContextCompat.getColor(ctx, R.color.main_purple)
                editable.setSpan(BackgroundColorSpan(0), 0, editable.length, 0)
                editable.setSpan(ForegroundColorSpan(color), 0, editable.length, 0)
                editable.replace(0, editable.length, search)
                searchBarEditText.setSelection(search.length)
            }
            suppressTextEvents = false
        } else if (searchBarEditText.text.toString() != search) {
            suppressTextEvents = true
            searchBarEditText.setText(search)
            searchBarTextView.text = search
            suppressTextEvents = false
        }
    }

    override fun onFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            browserTabViewModel.parsed = true
        }
    }

    fun clearSearchFocus() {
        searchBarEditText.clearFocus()
    }

    fun reloadPage() {
        webView.reload()
    }

    override fun setSearchMode(count: Int) {
        host?.setSearchMode(count)
    }

    override fun attachWebViewListeners() {
        super.attachWebViewListeners()

        webView.onFocusChange { _, hasFocus ->
            onFocusChanged(hasFocus)
        }

        // The listener passes itself so applyWebViewHeights can remove it after the first layout
        // change.
        webView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                applyWebViewHeights(this)
            }
        })

        nestedScrollView.setOnTouchListener(ConsumeTouchListener())
    }

    private fun showSearchResults(event: SearchTabViewModel.SearchResultsDataEvent) {
        val ctx = context ?: return

        // History comes first, then search suggestions. Each item's index counts from 0 within its
        // section.
        adapter.clear()

        event.histories?.let { histories ->
            adapter.addSection(historySection)
            var index = 0
            histories.forEach { model ->
                adapter.addItemToSection(SearchResultItem(model, historySection, ctx), historySection, index++)
            }
        }

        event.googleSearches?.let { searches ->
            adapter.addSection(googleSearchSection)
            var index = 0

            searches.forEach { model ->
                adapter.addItemToSection(SearchResultItem(model, googleSearchSection, ctx), googleSearchSection, index++)
            }
        }

        event.webApps?.let { result ->
            if (!result.isEmpty()) {
                // The web-apps row is inserted at position 0, above both headers.
                adapter.addItem(0, SearchResultItem(result, ctx, this))
            }
        }

        adapter.notifyDataSetChanged()

        // The list is visible unless all three groups are null. An empty but non-null list still
        // adds its header and shows the list.
        setSearchResultsVisible(!(event.histories == null && event.googleSearches == null && event.webApps == null))
    }

    private fun setSearchResultsVisible(isVisible: Boolean) {
        if (isVisible) {
            searchResultsRecyclerView.visibility = View.VISIBLE
            // The progress bar is made transparent, not hidden, while results are shown.
            progressBar.alpha = 0f
        } else {
            searchResultsRecyclerView.visibility = View.GONE
            progressBar.alpha = 1f
        }
    }

}
