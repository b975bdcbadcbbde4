/*
 * Hosts the browser tabs as child SearchResultData fragments in containerBrowserItemFragment, next
 * to a MultiTabsFragment tab grid in containerMultiTabsFragment, and switches between the two.
 * Requests arrive as LiveData from a fragment-scoped BrowserViewModel and an activity-scoped
 * BrowserUiViewModel, and the observers route them into openBrowserTab, closeTab and the other tab
 * operations. currentTab names the tab on screen. viewModel.browserTabIds keeps tab ids from least
 * to most recently used and is cut to maxBrowserTabs by dropping the oldest fragment. Most
 * remaining methods forward to the hosting activity's BrowserSearchView or to the current tab.
 * FragmentSwapAction and FragmentSwapWrapperAction at the end run a tab swap as a function object.
 */
package com.renridex.pop.g.cache.action

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.renridex.pop.R
import com.renridex.pop.browser.callback.BrowserSearchContract
import com.renridex.pop.browser.callback.BrowserSearchView
import com.renridex.pop.browser.search.item.ChatResultItem
import com.renridex.pop.browser.search.item.PageResultItem
import com.renridex.pop.browser.search.item.WebAppSearchItem
import com.renridex.pop.model.OpenBrowser
import com.renridex.pop.browser.BrowserUiViewModel
import com.renridex.pop.browser.BrowserViewModel
import com.renridex.pop.browser.SearchTabViewModel
import com.renridex.pop.browser.SaveSendAction
import com.renridex.pop.listener.BaseView
import com.renridex.pop.invite.InviteChannel
import com.renridex.pop.multiTabs.view.MultiTabsFragment
import com.renridex.pop.multiTabs.contract.MultiTabsView
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.pop.view.base.BaseFragment
import com.google.firebase.perf.FirebasePerformance
import kotlinx.android.synthetic.main.fragment_browser.*

class SearchFragment : BaseFragment(),
    BrowserSearchContract, BaseView,
    MultiTabsView {

    // Assigned in onCreate; public because FragmentSwapAction reads its currentBrowserTabId.
    lateinit var viewModel: BrowserViewModel

    // Scoped to the activity, so other fragments of the activity share it; it stays null when
    // there was no activity in onCreate, and every tabsViewModel observer is then skipped.
    private var tabsViewModel: BrowserUiViewModel? = null
    // The activity when it implements BrowserSearchView; otherwise null, and every forwarded call
    // does nothing.
    private var listener: BrowserSearchView? = null

    // Set by showBrowserTab and restoreTabState; set to null when its tab is closed or all tabs
    // are cleared.
    private var currentTab: BrowserTabDataView? = null
    // Keeps showInputContainer and hideInputContainer from starting while either slide is still
    // running.
    private var isInputAnimating = false
    // Bundle key for the current tab id, written in onSaveInstanceState and read in
    // restoreTabState.
    private val restoreTabIdKey = "restoreCurrentBrowserTabIdKey"
    private var animationDuration = 300L

    // browserTabId is a var because updateTabIdAndService renames the current tab. inPool is true
    // when the fragment already existed as a child, and loadUrlInTab then skips pausing it.
    data class BrowserTabDataView(
        var browserTabId: String,
        val fragment: SearchResultData,
        val inPool: Boolean
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        /**
         * The performance trace covers the whole of onCreate and is stopped at its end.
         */
        val trace = FirebasePerformance.startTrace("onCreate|BrowserFragment")
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(BrowserViewModel::class.java)
        viewModel.restoreState(savedInstanceState)
        listener = activity as? BrowserSearchView
        activity?.let {
            tabsViewModel = ViewModelProvider(it).get(BrowserUiViewModel::class.java)
            tabsViewModel?.restoreState(savedInstanceState)
        }
        trace.stop()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_browser, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // currentTab is restored before the observers are added, because LiveData delivers its
        // latest value on observe and those handlers read currentTab.
        restoreTabState(savedInstanceState)
        setupFragmentsAndObservers(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the id is saved; the fragment manager restores the tab fragments themselves.
        currentTab?.browserTabId?.let { outState.putString(restoreTabIdKey, it) }
        tabsViewModel?.saveState(outState)
        viewModel.saveState(outState)
    }

    private fun setupFragmentsAndObservers(savedInstanceState: Bundle?) {
        addMultiTabsFragmentIfNeeded(savedInstanceState)
        observeViewModel()
    }

    /**
     * Gizli bir MultiTabsFragment ekler.
     */
    private fun addMultiTabsFragmentIfNeeded(savedInstanceState: Bundle?) {
        // After recreation the fragment manager restores the grid fragment, so it is added only on
        // first creation to avoid a second copy.
        if (savedInstanceState == null) {
            val multiTabsFragment = MultiTabsFragment()
            childFragmentManager.beginTransaction()
                .replace(R.id.containerMultiTabsFragment, multiTabsFragment)
                .hide(multiTabsFragment)
                .commit()
        }
    }

    private fun observeViewModel() {
        viewModel.browserOpened.observe(viewLifecycleOwner) { openMultiTabsView() }

        viewModel.loadUrlFromSession.observe(viewLifecycleOwner) {
            openBrowserTabAt(
                it.url, it.originUrl, it.browserTabId, it.sessionUId, it.serviceId, it.showLoader
            )
        }

        viewModel.loadUrlFromSuggestion.observe(viewLifecycleOwner) {
            openBrowserTabWithPageData(
                it.url, it.originUrl, it.browserTabId, it.thumbUrl, it.serviceId, it.showLoader
            )
        }

        // loadUrl carries every option, including whether to load, slide, bounce and desktop mode.
        viewModel.loadUrl.observe(viewLifecycleOwner) {
            openBrowserTab(
                it.url, it.originUrl, it.browserTabId, it.serviceId, it.load,
                it.playSlideAnimation, it.showLoader, it.playBounceAnimation, it.desktopMode
            )
        }

        // restoreUrl passes load as null, so only a newly created tab is paused on its URL, with
        // no slide and no desktop mode.
        viewModel.restoreUrl.observe(viewLifecycleOwner) {
            openBrowserTab(
                it.url, it.originUrl, it.browserTabId, it.serviceId, null, false,
                it.showLoader, it.playBounceAnimation, false
            )
        }

        // A page capture puts the current tab into its loading state.
        viewModel.capturePage.observe(viewLifecycleOwner) { dismissTabSearchUi() }

        viewModel.tutorialRequest.observe(viewLifecycleOwner) {
            stopCurrentTabLoading()
        }

        viewModel.tutorialType.observe(viewLifecycleOwner) {
            onInputTypeChanged(it)
        }

        viewModel.searchMode.observe(viewLifecycleOwner) {
            applySearchMode(it)
        }

        viewModel.pageReload.observe(viewLifecycleOwner) { resumeCurrentTab() }

        viewModel.reset.observe(viewLifecycleOwner) { stopTabPlayback() }

        viewModel.updateTab.observe(viewLifecycleOwner) {
            updateTabIdAndService(it.browserTabId, it.serviceId)
        }

        viewModel.closedTabId.observe(viewLifecycleOwner) {
            closeTab(it)
        }

        viewModel.tabIds.observe(viewLifecycleOwner) {
            closeTabs(it)
        }

        viewModel.drawerOpened.observe(viewLifecycleOwner) { isBrowserOpened ->
            clearAllTabs(isBrowserOpened)
        }

        tabsViewModel?.typeLiveData?.observe(viewLifecycleOwner) {
            viewModel.startTutorial(it)
        }

        // When the grid closes a page capture is requested. When it opens and the flag says the
        // grid is open the grid is initialized; otherwise the tutorial check runs.
        tabsViewModel?.multiTabsVisibleLiveData?.observe(viewLifecycleOwner) { open ->
            if (!open) {
                viewModel.requestPageCapture()
                return@observe
            }
            if (tabsViewModel?.isMultiTabsOpened() == true) {
                findMultiTabsFragment()?.viewModel?.initialize()
            } else {
                viewModel.checkTutorialForTab()
            }
        }

        tabsViewModel?.eventLiveData?.observe(viewLifecycleOwner) {
            viewModel.loadTabFromEvent(it)
        }

        tabsViewModel?.reloadLiveData?.observe(viewLifecycleOwner) { viewModel.refreshHomeTab() }

        tabsViewModel?.closeTabsLiveData?.observe(viewLifecycleOwner) { viewModel.openBrowser() }

        tabsViewModel?.searchModeLiveData?.observe(viewLifecycleOwner) {
            viewModel.startSearch(it)
        }

        tabsViewModel?.loadUrlLiveData?.observe(viewLifecycleOwner) {
            viewModel.loadUrlInBrowserTab(it.url, false, it.desktopMode)
        }

        tabsViewModel?.sessionUidLiveData?.observe(viewLifecycleOwner) {
            viewModel.loadSession(it)
        }

        tabsViewModel?.suggestionLiveData?.observe(viewLifecycleOwner) {
            viewModel.loadSuggestion(it)
        }

        tabsViewModel?.urlLiveData?.observe(viewLifecycleOwner) { url ->
            viewModel.restoreTab(url)
        }

        tabsViewModel?.serviceIdLiveData?.observe(viewLifecycleOwner) {
            viewModel.closeTabsForService(it)
        }

        tabsViewModel?.openedLiveData?.observe(viewLifecycleOwner) { isOpened ->
            viewModel.setDrawerOpened(isOpened)
        }

        tabsViewModel?.countLiveData?.observe(viewLifecycleOwner) {
            currentTab?.fragment?.showNewPopAnimation(it)
        }

        // The current tab resizes for the keyboard's bottom offset.
        tabsViewModel?.offsetsLiveData?.observe(viewLifecycleOwner) { offsets ->
            currentTab?.fragment?.resizeForKeyboard(offsets.bottomOffset)
        }

        // The collapse progress only updates while the grid is hidden.
        tabsViewModel?.clearLiveData?.observe(viewLifecycleOwner) {
            if (!isMultiTabsVisible()) {
                currentTab?.fragment?.updateCollapseProgress()
            }
        }

        tabsViewModel?.visibleState?.observe(viewLifecycleOwner) {
            currentTab?.fragment?.onTabShown()
        }
    }

    fun isMultiTabsVisible(): Boolean {
        // Reads the grid container's visibility, so it needs the fragment's view to exist.
        return containerMultiTabsFragment.visibility == View.VISIBLE
    }

    fun resetTabInput() {
        currentTab?.fragment?.clearSearchFocus()
    }

    private fun findMultiTabsFragment(): MultiTabsFragment? {
        return childFragmentManager.fragments.filterIsInstance<MultiTabsFragment>().firstOrNull()
    }

    private fun findTabFragmentById(browserTabId: String): SearchResultData? {
        // Tabs are matched by their view model's tab id, not by fragment tag.
        return childFragmentManager.fragments.filterIsInstance<SearchResultData>()
            .firstOrNull { it.browserTabViewModel.browserTabId == browserTabId }
    }

    private fun createBrowserTabFragment(browserTabId: String, originUrl: String): SearchResultData {
        // A top-level tab: no parent, not explore, no pause on load, and desktop mode off.
        val openBrowser = OpenBrowser(browserTabId, false, false, originUrl, null, false)
        return SearchResultData.newInstance(openBrowser)
    }

    private fun createChildBrowserTabFragment(
        browserTabId: String,
        originUrl: String,
        parentBrowserTabId: String,
        message: Message
    ): SearchResultData {
        // A child tab records its parent id and gets the message for a window its parent page
        // opened.
        val openBrowser = OpenBrowser(browserTabId, false, false, originUrl, parentBrowserTabId, false)
        return SearchResultData.newInstanceWithMessage(openBrowser, message)
    }

    private fun showBrowserTab(
        browserTabDataView: BrowserTabDataView,
        showLoader: Boolean,
        desktopMode: Boolean,
    ) {
        val ft = childFragmentManager.beginTransaction()
        // A tab that was hidden earlier had its view set invisible by hidePreviousTab, so both the
        // view and the fragment are shown again; a new tab is added to the tab container.
        if (browserTabDataView.fragment.isAdded) {
            browserTabDataView.fragment.view?.let { it.isVisible = true }
            ft.show(browserTabDataView.fragment)
        } else {
            ft.add(R.id.containerBrowserItemFragment, browserTabDataView.fragment)
        }

        // The transaction also hides the grid, and it shows the tab that is still currentTab at
        // this point; callers hide that old tab afterwards.
        switchToBrowserView(ft)
        // This commit is synchronous, so the fragment is added and has a view before onTabResume
        // and the browserTabViewModel calls below run, and before openBrowserTab reads newTab.fragment.view
        // for the slide.
        ft.commitNowAllowingStateLoss()

        // These run after the synchronous commit, so the fragment and its view model are ready.
        browserTabDataView.fragment.onTabShown()

        currentTab = browserTabDataView
        
        browserTabDataView.fragment.browserTabViewModel.hideLoading()
        // Desktop mode is only switched on here, never off.
        if (desktopMode) {
            browserTabDataView.fragment.browserTabViewModel.desktopMode = desktopMode
        }
        // Without a loader the tab skips its loading screen.
        if (!showLoader) {
            browserTabDataView.fragment.browserTabViewModel.skipLoader()
        }
        // The view model learns the new current tab id last.
        viewModel.setCurrentBrowserTab(browserTabDataView.fragment.browserTabViewModel.browserTabId)
    }

    private fun updateTabIdAndService(browserTabId: String, serviceId: String) {
        // The current tab takes the new id, the view model closes the old id, and the new id moves
        // to the end of the history. Without a current tab only the query is set.
        currentTab?.let { curr ->
            val oldId = curr.browserTabId
            curr.browserTabId = browserTabId
            viewModel.closeTab(oldId)
            recordTabHistory()
        }
        // The service id becomes the listener's query either way.
        listener?.setQuery(serviceId)
    }

    fun hideInputPanel() {
        // Hiding the input panel calls the listener's onResume2, and showInputPanel calls its
        // onPause2.
        listener?.onResume2()
    }

    fun showInputPanel() {
        listener?.onPause2()
    }

    private fun showInputContainer() {
        if (isInputAnimating) return

        val height = inputFragmentContainerLayout.height.toFloat()
        // A container that has not been laid out has height 0 and is left as it is.
        if (height == 0f) return

        isInputAnimating = true

        inputFragmentContainerLayout.apply {
            // It starts one full height below its place and slides up to 0; end and cancel both
            // clear the flag.
            translationY = height
            visibility = View.VISIBLE
            animate()
                .translationY(0f)
                .setDuration(animationDuration)
                .setListener(object : android.animation.Animator.AnimatorListener {
                    override fun onAnimationStart(animation: android.animation.Animator?) {}
                    override fun onAnimationEnd(animation: android.animation.Animator?) {
                        finishShowInputContainer()
                    }
                    override fun onAnimationCancel(animation: android.animation.Animator?) {
                        finishShowInputContainer()
                    }
                    override fun onAnimationRepeat(animation: android.animation.Animator?) {}
                })
        }
    }

    private fun finishShowInputContainer() {
        // The animation can finish after the fragment is detached, when the layout view is gone;
        // the flag is reset either way.
        if (isAdded) {
            inputFragmentContainerLayout.apply {
                translationY = 0f
            }
        }
        isInputAnimating = false
    }

    private fun slideBrowserTabViews(
        browserTabView: View,
        previousBrowserTab: View,
        completion: () -> Unit
    ) {
        // The new tab is placed just right of the old one; for a width of 1080 it sits at x =
        // 1080.
        previousBrowserTab.x = 0f
        browserTabView.x = previousBrowserTab.width.toFloat()
        view?.refreshDrawableState()
        // Both animations move left by the old tab's width: the old tab goes from 0 to -1080 and
        // the new one from 1080 to 0 on screen.
        val outAnimation = TranslateAnimation(
            0f, -previousBrowserTab.width.toFloat(), 0f, 0f
        ).apply {
            duration = 500
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    // TranslateAnimation moves only the drawing, so x is set back once it ends.
                    if (isAdded) previousBrowserTab.x = 0f
                }
            })
        }
        val inAnimation = TranslateAnimation(
            0f, -previousBrowserTab.width.toFloat(), 0f, 0f
        ).apply {
            duration = 500
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    // The new tab's x is set to 0 so it stays where the animation left it, and
                    // only this animation runs the completion.
                    if (isAdded) browserTabView.x = 0f
                    completion()
                }
            })
        }
        previousBrowserTab.startAnimation(outAnimation)
        browserTabView.startAnimation(inAnimation)
    }

    private fun openBrowserTabAt(
        url: String,
        originUrl: String,
        browserTabId: String,
        sessionUId: String,
        serviceId: String,
        showLoader: Boolean
    ) {
        // load false means the URL is not loaded; the tab instead restores the session once it is
        // shown.
        openBrowserTab(url, originUrl, browserTabId, serviceId, false, false, showLoader, false, false) {
            currentTab?.fragment?.browserTabViewModel?.restoreSession(sessionUId)
        }
    }

    private fun openBrowserTabWithPageData(
        url: String,
        originUrl: String,
        browserTabId: String,
        thumbUrl: String,
        serviceId: String,
        showLoader: Boolean
    ) {
        // Same as openBrowserTabAt but with the bounce flag, and it applies the suggestion's URL
        // and thumbnail after the tab is shown.
        openBrowserTab(url, originUrl, browserTabId, serviceId, false, false, showLoader, true, false) {
            currentTab?.fragment?.browserTabViewModel?.applySuggestion(url, thumbUrl)
        }
    }

    private fun openBrowserTab(
        url: String,
        originUrl: String,
        browserTabId: String,
        serviceId: String,
        load: Boolean? = null,
        playSlideAnimation: Boolean,
        showLoader: Boolean,
        playBounceAnimation: Boolean,
        desktopMode: Boolean,
        completion: (() -> Unit)? = null
    ) {
        // The progress shows unless tutorial steps are running, and the old tab goes to its
        // loading state when a different tab is opened.
        if (!viewModel.hasBrowseTutorialSteps()) {
            listener?.showProgress()
        }
        if (browserTabId != currentTab?.fragment?.browserTabViewModel?.browserTabId) {
            currentTab?.fragment?.browserTabViewModel?.showLoading()
        }
        // The previous tab is captured before showBrowserTab replaces currentTab.
        val newTab = getOrCreateTabData(originUrl, browserTabId)
        val previousTab = currentTab?.fragment
        var loadUrlAfterAnimation = true

        // showBrowserTab commits at once, so the new tab exists before the URL is loaded and the
        // history is updated.
        showBrowserTab(newTab, showLoader, desktopMode)
        loadUrlInTab(url, load, newTab)
        recordTabHistory()
        // Runs once the new tab is shown: hides the previous tab and notifies the caller
        val action: () -> Unit = {
            previousTab?.let {
                val ft = childFragmentManager.beginTransaction()
                hidePreviousTab(it, newTab, ft)
                ft.commitAllowingStateLoss()
            }
            completion?.invoke()
        }

        // The slide runs only when both tabs have views; then action waits for the slide to end,
        // otherwise it runs at once below.
        if (playSlideAnimation && previousTab != null) {
            val previousTabView = previousTab.view
            if (previousTabView != null) {
                val newTabView = newTab.fragment.view
                if (newTabView != null) {
                    loadUrlAfterAnimation = false
                    slideBrowserTabViews(newTabView, previousTabView) { action() }
                }
            }
        }

        if (loadUrlAfterAnimation) {
            action()
        }

        listener?.setQuery(serviceId)
        (activity as BaseActivity).hideLoading()
    }

    private fun getOrCreateTabData(url: String, browserTabId: String): BrowserTabDataView {
        // An existing fragment is reused and marked inPool. Otherwise any stale id is dropped from
        // the history, and recordTabHistory adds it back at the end.
        findTabFragmentById(browserTabId)?.let { return BrowserTabDataView(browserTabId, it, true) }
        if (viewModel.browserTabIds.contains(browserTabId)) viewModel.browserTabIds.remove(
            browserTabId
        )
        return BrowserTabDataView(browserTabId, createBrowserTabFragment(browserTabId, url), false)
    }

    private fun hidePreviousTab(
        previousFragment: SearchResultData,
        newBrowserTabDataView: BrowserTabDataView?,
        fragmentTransaction: androidx.fragment.app.FragmentTransaction
    ) {
        // The view is made invisible along with the fragment, and showBrowserTab makes it visible
        // again.
        if (previousFragment.isAdded && previousFragment.isVisible) {
            // Reopening the tab that is already current must not hide the tab that showBrowserTab
            // just showed. A null new tab always hides.
            if (newBrowserTabDataView != null &&
                previousFragment.browserTabViewModel.browserTabId == newBrowserTabDataView.browserTabId
            ) return
            previousFragment.view?.let { it.isVisible = false }
            fragmentTransaction.hide(previousFragment)
        }
    }

    private fun closeOldestTab() {
        // The oldest tab is the first id; recordTabHistory calls this only when the list is over
        // its limit, so it is not empty.
        findTabFragmentById(viewModel.browserTabIds.first())?.let {
            childFragmentManager.beginTransaction().remove(it).commit()
        }
    }

    private fun closeTab(browserTabId: String) {
        // Only the fragment is removed here; the history list is left to the view model.
        if (currentTab?.browserTabId == browserTabId) currentTab = null
        findTabFragmentById(browserTabId)?.let {
            childFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
    }

    private fun closeTabs(browserTabIds: List<String>) {
        // All matching tabs are removed in one transaction.
        if (currentTab?.browserTabId in browserTabIds) currentTab = null
        val ft = childFragmentManager.beginTransaction()
        childFragmentManager.fragments
            .filterIsInstance<SearchResultData>()
            .forEach { fragment ->
                if (fragment.browserTabViewModel.browserTabId in browserTabIds) ft.remove(fragment)
            }
        ft.commitAllowingStateLoss()
    }

    private fun recordTabHistory() {
        // The history is kept least recent first. With maxBrowserTabs 3 and [a, b, c], opening d
        // gives [a, b, c, d]; a's fragment is removed and the list becomes [b, c, d]. Reopening b
        // then gives [c, d, b].
        currentTab?.let { tab ->
            val id = tab.browserTabId
            viewModel.browserTabIds.remove(id)
            viewModel.browserTabIds.add(id)
            if (viewModel.browserTabIds.size > viewModel.maxBrowserTabs) {
                // The oldest fragment is found while its id is still first, before removeAt(0)
                // drops it.
                closeOldestTab()
                viewModel.browserTabIds.removeAt(0)
            }
        }
    }

    private fun clearAllTabs(isBrowserOpened: Boolean) {
        currentTab = null
        val ft = childFragmentManager.beginTransaction()
        childFragmentManager.fragments.filterIsInstance<SearchResultData>()
            .forEach { ft.remove(it) }
        // The removal is committed synchronously so no tab is left before the view model resets to
        // home.
        ft.commitNow()
        if (isBrowserOpened) viewModel.resetToHome()
    }

    private fun dismissTabSearchUi() {
        currentTab?.fragment?.browserTabViewModel?.showLoading()
    }

    private fun stopCurrentTabLoading() {
        currentTab?.fragment?.browserTabViewModel?.hideLoading()
    }

    private fun resumeCurrentTab() {
        currentTab?.fragment?.browserTabViewModel?.reloadCurrent()
    }

    private fun stopTabPlayback() {
        currentTab?.fragment?.browserTabViewModel?.stopPlayback()
    }

    private fun loadUrlInTab(
        url: String,
        load: Boolean?,
        browserTabDataView: BrowserTabDataView
    ) {
        val viewModel = browserTabDataView.fragment.browserTabViewModel
        // load null on a tab that was just created pauses it on the URL; load true loads and saves
        // it. load false, or null on a reused tab, leaves the tab as it is.
        if (load == null && !browserTabDataView.inPool) {
            stopCurrentTabLoading()
            viewModel.pauseWebView(url)
        } else if (load == true) {
            stopCurrentTabLoading()
            viewModel.loadAndSave(url)
        }
    }

    private fun hideInputContainer() {
        if (isInputAnimating) return

        val height = inputFragmentContainerLayout.height.toFloat()
        if (height == 0f) return

        isInputAnimating = true

        // It starts in place, slides down by its height, and is set GONE when the slide ends or is
        // cancelled.
        inputFragmentContainerLayout.apply {
            translationY = 0f
            visibility = View.VISIBLE
            animate()
                .translationY(height)
                .setDuration(animationDuration)
                .setListener(object : android.animation.Animator.AnimatorListener {
                    override fun onAnimationStart(animation: android.animation.Animator?) {}
                    override fun onAnimationEnd(animation: android.animation.Animator?) {
                        finishHideInputContainer()
                    }

                    override fun onAnimationCancel(animation: android.animation.Animator?) {
                        finishHideInputContainer()
                    }

                    override fun onAnimationRepeat(animation: android.animation.Animator?) {}
                })
        }
    }

    private fun finishHideInputContainer() {
        if (isAdded) {
            inputFragmentContainerLayout.apply {
                // Translation goes back to 0 so a later show starts from a known place.
                translationY = 0f
                visibility = View.GONE
            }
        }
        isInputAnimating = false
    }

    private fun openMultiTabsView() {
        // Opening the grid hides the input panel, refreshes the grid, puts the current tab into
        // loading, and then switches views.
        hideInputPanel()
        childFragmentManager.fragments.filterIsInstance<MultiTabsFragment>().firstOrNull()
            ?.viewModel?.refreshTabs()
        dismissTabSearchUi()
        switchToMultiTabsView()
    }

    private fun switchToMultiTabsView() {
        // The grid is shown and the current tab hidden in one synchronous commit, then the
        // containers swap visibility.
        tabsViewModel?.setMultiTabsOpened(true)
        childFragmentManager.beginTransaction().apply {
            findMultiTabsFragment()?.let { show(it) }
            currentTab?.let { hide(it.fragment) }
            commitNowAllowingStateLoss()
        }
        containerMultiTabsFragment.apply {
            visibility = View.VISIBLE
        }
        containerBrowserItemFragment.apply {
            visibility = View.GONE
        }
        (activity as? BaseActivity)?.applyStatusBarColor(BaseActivity.StatusBarColor.PALE_LILAC)
    }

    // Unlike switchToMultiTabsView, this leaves the tab container and the current tab untouched
    // and keeps the status bar color.
    private fun showMultiTabsContainer() {
        tabsViewModel?.setMultiTabsOpened(true)
        val ft = childFragmentManager.beginTransaction()
        findMultiTabsFragment()?.let { ft.show(it) }
        ft.commitNowAllowingStateLoss()
        containerMultiTabsFragment.apply {
            visibility = View.VISIBLE
        }
    }

    // This runs before the observers are set up. It rebuilds currentTab from the restored child
    // fragment whose browserTabViewModel id matches the id saved in onSaveInstanceState.
    private fun restoreTabState(savedInstanceState: Bundle?) {
        savedInstanceState?.let { state ->
            state.getString(restoreTabIdKey)?.let { savedId ->
                childFragmentManager.fragments
                    .filterIsInstance<SearchResultData>()
                    .find { it.browserTabViewModel.browserTabId == savedId }
                    ?.let { cf ->
                        currentTab = BrowserTabDataView(savedId, cf, false)
                    }
            }
        }
        // After recreation the view that was open before is shown again, chosen by the saved flag,
        // and the home tab is refreshed.
        savedInstanceState?.let {
            if (tabsViewModel?.isMultiTabsOpened() == true) {
                switchToMultiTabsView()
            } else {
                switchToBrowserView()
            }
            viewModel.refreshHomeTab()
        }
    }

    override fun refresh() {
        showInputPanel()
        // The view model resets to home only when a tab was current.
        if (viewModel.currentBrowserTabId != null) {
            viewModel.resetToHome()
        }
        switchToBrowserView()
        listener?.refreshResults()
    }

    override fun onPageSelected(url: String, from: SearchResultData?) {
        // Only events from the current tab are passed on, with the source dropped to null; the
        // other callbacks follow the same rule.
        if (from != null && currentTab?.fragment == from)
            listener?.onPageSelected(url, null)
    }

    override fun setItemEnabled(url: String, animated: Boolean) {
        // Enabling an item loads its URL, animated as asked.
        viewModel.loadUrl(url, animated)
    }

    fun navigateForward() {
        currentTab?.fragment?.let { 
            if (it.isAdded) it.goForward()
        }
    }

    fun refreshSearchResults() {
        currentTab?.fragment?.let { 
            if (it.isAdded) it.refreshSearchResults()
        }
    }

    override fun onScaleChanged(percent: Float, from: SearchResultData?) {
        listener?.onScaleChanged(percent, from)
        // The input panels only follow the panel slide while the grid is hidden.
        if (!isMultiTabsVisible()) {
            onPanelSlide(percent, from)
        }
    }

    private fun onPanelSlide(percent: Float, from: SearchResultData?) {
        // Only the current tab counts, and only when it shows no search results.
        if (from != null && currentTab?.fragment == from
            && !from.hasSearchResultsVisible()
        ) {
            // Only exactly 1 or exactly 0 acts: at 1 the input container slides away when visible,
            // otherwise the input panel is hidden; at 0 it slides in when not visible, otherwise
            // the panel is shown. Other values change nothing.
            when (percent) {
                1f -> {
                    if (inputFragmentContainerLayout.visibility == View.VISIBLE) {
                        hideInputContainer()
                    } else {
                        hideInputPanel()
                    }
                }

                0f -> {
                    if (inputFragmentContainerLayout.visibility != View.VISIBLE) {
                        showInputContainer()
                    } else {
                        showInputPanel()
                    }
                }
            }
        }
    }

    fun showAddFavouriteDialog() {
        currentTab?.fragment?.let {
            if (it.isAdded) it.addFavouriteDialog()
        }
    }

    private fun onInputTypeChanged(type: SaveSendAction) {
        // The tab's Boolean answer is ignored.
        currentTab?.fragment?.canHandle(type)
    }

    private fun applySearchMode(searchMode: SearchTabViewModel.SearchMode) {
        currentTab?.fragment?.browserTabViewModel?.setSearchMode(searchMode)
    }

    fun navigateBack() {
        currentTab?.fragment?.let {
            if (it.isAdded) it.goBack()
        }
    }

    fun requestStopLoading() {
        currentTab?.fragment?.let { 
            if (it.isAdded) it.webView.stopLoading()
        }
    }

    override fun onHeaderToggled(state: Boolean, from: SearchResultData?) {
        if (from != null && currentTab?.fragment == from) {
            listener?.onHeaderToggled(state, null)
        }
    }

    override fun onIconLoaded(bitmap: Bitmap, from: SearchResultData?) {
        if (from != null && currentTab?.fragment == from) {
            listener?.onIconLoaded(bitmap, null)
        }
    }

    override fun onChatToggled(state: Boolean, from: SearchResultData?) {
        if (from != null && currentTab?.fragment == from) {
            listener?.onChatToggled(state, null)
        }
    }

    fun refreshSearchData() {
        currentTab?.fragment?.let {
            if (it.isAdded) it.refreshSearchResults()
        }
    }

    // Uses the listener's value, or true when there is no listener.
    override val isReady: Boolean
        get() = listener?.isReady ?: true

    fun reloadPage() {
        currentTab?.fragment?.let { 
            if (it.isAdded) it.reloadPage()
        }
    }

    override fun onPreviewRemoved(from: SearchResultData?) {
        if (from != null && currentTab?.fragment == from) {
            listener?.onPreviewRemoved(from)
        }
    }

    override fun showEmpty() {
        // An empty state closes every tab with the flag set.
        viewModel.closeAllTabs(true)
    }

    override fun closeView() {
        listener?.clearSearch()
    }

    override fun onHistoryCleared() {
        listener?.refreshResults()
    }

    override fun onSearchClosed() {
        listener?.clearSearch()
    }

    override fun openMenu() {
        listener?.openMenu()
    }

    fun onTabUpdated() {
        currentTab?.fragment?.onTabShown()
    }

    fun onTabReset() {
        currentTab?.fragment?.onTabHidden()
    }

    fun clearFocusMode() {
        currentTab?.fragment?.browserTabViewModel?.setFocusMode(false)
    }

    fun updateTabIds(browserTabIds: ArrayList<String>, isBrowserOpened: Boolean) {
        viewModel.closeTabs(browserTabIds, isBrowserOpened)
    }

    fun setBrowserOpened(isBrowserOpened: Boolean) {
        viewModel.closeAllTabs(isBrowserOpened)
    }

    fun setPanelPercent(percent: Float) {
        // While the grid is visible only its scroll progress changes. Otherwise the status bar
        // turns LIGHT_PURPLE_CARTRIDGE at exactly 1 and PALE_GREY at any other value, and the
        // current tab's toolbar fades with the percent.
        if (isMultiTabsVisible()) {
            findMultiTabsFragment()?.applyScrollProgress(percent)
        } else {
            val statusBarColor = if (percent == 1f) {
                BaseActivity.StatusBarColor.LIGHT_PURPLE_CARTRIDGE
            } else {
                BaseActivity.StatusBarColor.PALE_GREY
            }
            (activity as? BaseActivity)?.applyStatusBarColor(statusBarColor)
            findMultiTabsFragment()?.applyScrollProgress(percent)

            currentTab?.fragment?.updateToolbarAlpha(percent)
        }
    }

    // When a caller passes its transaction, the caller commits it; otherwise the hide and show are
    // committed here at once.
    private fun switchToBrowserView(existingFragmentTransaction: androidx.fragment.app.FragmentTransaction? = null) {
        tabsViewModel?.setMultiTabsOpened(false)
        val ft = existingFragmentTransaction ?: childFragmentManager.beginTransaction()
        findMultiTabsFragment()?.let { multiTabsFragment ->
            ft.hide(multiTabsFragment)
        }
        currentTab?.let { tab ->
            ft.show(tab.fragment)
        }
        if (existingFragmentTransaction == null) {
            ft.commitNowAllowingStateLoss()
        }
        containerMultiTabsFragment.apply {
            visibility = View.GONE
        }
        containerBrowserItemFragment.apply {
            visibility = View.VISIBLE
        }
        // The current tab's toolbar is fully shown when isReady is true and transparent otherwise.
        val isSearchMode = isReady
        if (!isSearchMode) {
            currentTab?.fragment?.updateToolbarAlpha(0f)
        } else {
            currentTab?.fragment?.updateToolbarAlpha(1f)
        }
        val statusBarColor = if (isSearchMode) {
            BaseActivity.StatusBarColor.PALE_GREY
        }
        else {
            BaseActivity.StatusBarColor.PALE_GREY
        }
        (activity as? BaseActivity)?.applyStatusBarColor(statusBarColor)
    }

    fun setInputState(isOpen: Boolean, isChatInput: Boolean) {
        currentTab?.fragment?.setKeyboardOverlayVisible(isOpen, isChatInput)
    }

    override fun sendMessage(parentBrowserTabId: String, originUrl: String, message: Message) {
        val oldTab = currentTab?.fragment
        // The view model creates the child tab id; a null id means no tab is opened.
        val browserTabId = viewModel.createChildTab(parentBrowserTabId)
        if (browserTabId != null) {
            val newTab = BrowserTabDataView(
                browserTabId, createChildBrowserTabFragment(
                    browserTabId, originUrl,
                    parentBrowserTabId, message
                ), false
            )
            showBrowserTab(newTab, false, false)
            // showBrowserTab shows the tab that was current as well, so the old tab is hidden
            // once the child tab is shown, as openBrowserTab does.
            if (oldTab != null) {
                val ft = childFragmentManager.beginTransaction()
                hidePreviousTab(oldTab, newTab, ft)
                ft.commitNow()
            }
            // The child tab joins the history, the old tab shows its loading state, and the child
            // gets focus.
            recordTabHistory()
            oldTab?.browserTabViewModel?.showLoading()
            newTab.fragment.browserTabViewModel.onFocusChanged()
        }
    }

    override fun onPageSelected(resultPageItem: PageResultItem) {
        listener?.onPageSelected(resultPageItem)
    }

    override fun openPage(url: String, message: String, screenshotUri: Uri?) {
        listener?.openPage(url, message, screenshotUri)
    }

    override fun onEmptyState() {
        listener?.onEmptyState()
    }

    override fun onServiceSelected(resultServiceItem: WebAppSearchItem) {
        listener?.onServiceSelected(resultServiceItem)
    }

    override fun onChatSelected(resultChatItem: ChatResultItem) {
        listener?.onChatSelected(resultChatItem)
    }

    override fun isEmpty(): Boolean {
        // In the grid the grid decides. In the browser view the current tab decides, false when
        // there is none, and the result is also reported to the view model as back-navigation
        // state.
        val isMultiTabsOpen = containerMultiTabsFragment.visibility == View.VISIBLE
        return if (isMultiTabsOpen) {
            findMultiTabsFragment()?.isEmpty() ?: false
        } else {
            val isEmpty = currentTab?.fragment?.isEmpty() ?: false
            viewModel.onBackNavigationChanged(isEmpty)
            isEmpty
        }
    }

    override fun onTitleChanged(serviceId: String) {
        // Opens the last active tab of that service, then tells the listener.
        viewModel.openLastActiveTab(serviceId)
        listener?.onTitleChanged(serviceId)
    }

    override fun showDialog(parentBrowserTabId: String, currentBrowserTabId: String) {
        // Closes the current tab and selects its parent, as the view model does it.
        viewModel.closeTabAndSelectParent(parentBrowserTabId, currentBrowserTabId)
    }

    fun openBrowserTabById(browserTabId: String) {
        showInputPanel()
        switchToBrowserView()
        // The browser view is shown first, then the tab is restored by id.
        viewModel.restoreTabById(browserTabId)
    }

    override fun showTitle(browserTabId: String) {
        viewModel.setCurrentBrowserTab(browserTabId)
    }

    override fun onPreviewAdded(from: SearchResultData?) {
        if (from != null && currentTab?.fragment == from) {
            listener?.onPreviewAdded(from)
        }
    }

    fun reloadWebPage() {
        currentTab?.fragment?.let { 
            if (it.isAdded) it.reloadPage()
        }
    }

    override fun onQueryChanged(browserTabId: String) {
        // Shows the grid without hiding the browser view, opens the tab from the grid, and stops
        // the progress.
        showMultiTabsContainer()
        hideInputPanel()
        childFragmentManager.fragments.filterIsInstance<MultiTabsFragment>().firstOrNull()
            ?.viewModel?.openBrowserTab(browserTabId)
        dismissTabSearchUi()
        listener?.hideProgress()
    }

    override fun openChat(phone: String, inviteMode: InviteChannel) {
        listener?.openChat(phone, inviteMode)
    }

    override fun setSearchMode(count: Int) {
        listener?.setSearchMode(count)
    }

    override fun onMuteToggled(state: Boolean, from: SearchResultData?) {
        if (from != null && currentTab?.fragment == from) {
            listener?.onMuteToggled(state, null)
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // On low memory every tab fragment except the current one is dropped.
        removeOtherTabs()
    }

    private fun removeOtherTabs() {
        val tab = currentTab
        val currentBrowserTabId = tab?.browserTabId
        // removeAll keeps only the current tab's id and removes each other tab's fragment in its
        // own transaction; with no current tab, every id and fragment goes.
        viewModel.browserTabIds.removeAll { 
            if (it != currentBrowserTabId) {
                val cf = findTabFragmentById(it)
                if (cf != null) {
                    val ft = childFragmentManager.beginTransaction()
                    ft.remove(cf)
                    ft.commitAllowingStateLoss()
                }
                true
            } else {
                false
            }
        }
    }

    override fun onPageRemoved(resultPageItem: PageResultItem) {
        listener?.onPageRemoved(resultPageItem)
    }

    override fun showEmptyState() {
        // The tab container is hidden and the current tab hidden at once; the grid is not shown.
        containerBrowserItemFragment.apply {
            visibility = View.GONE
        }
        val ft = childFragmentManager.beginTransaction()
        currentTab?.let { tab ->
            ft.hide(tab.fragment)
        }
        ft.commitNowAllowingStateLoss()
    }

    override fun hideLoading() {
        showInputPanel()
    }

    override fun updateHeader(browserTabId: String?, isNewTab: Boolean) {
        // Nothing happens once the fragment is detached.
        if (!isAdded) {
            return
        }
        // A new tab, or no tab id, starts a service search; otherwise the tab is restored by id,
        // and the browser view is shown either way.
        if (isNewTab) {
            viewModel.startSearch(SearchTabViewModel.SearchMode.SERVICE)
        } else if (browserTabId != null) {
            viewModel.restoreTabById(browserTabId)
        } else {
            viewModel.startSearch(SearchTabViewModel.SearchMode.SERVICE)
        }
        switchToBrowserView()
        listener?.refreshResults()
    }

    override fun onLocationPicked(
        url: String, positionY: Double, positionX: Double, htmlData: String?,
        payload: String?, image: Bitmap
    ) {
        listener?.onLocationPicked(url, positionY, positionX, htmlData, payload, image)
    }

    /**
     * Deletes a tab closed in the tab grid.
     */
    override fun openUrl(url: String) {
        viewModel.closeTab(url)
    }

    /**
     * Loads the service page the current tab was opened on.
     */
    fun goHome() {
        currentTab?.fragment?.let {
            // Loads the origin URL the tab was created with, taken from its OpenBrowser arguments.
            if (it.isAdded) it.browserTabViewModel.loadAndSave(it.openBrowser.url)
        }
    }

    fun translatePage() {
        currentTab?.fragment?.let {
            // The current URL becomes the u query parameter of a translation page, and
            // appendQueryParameter encodes it.
            if (it.isAdded) it.browserTabViewModel.loadAndSave(
                Uri.parse("https://translate.google.com/translate").buildUpon()
                    .appendQueryParameter("u", it.browserTabViewModel.url).build().toString()
            )
        }
    }

    fun openDesktopMode() {
        currentTab?.fragment?.let {
            if (it.isAdded) {
                // The flag is set before the current URL is loaded again, so the reload uses the
                // desktop setting.
                it.browserTabViewModel.desktopMode = true
                it.browserTabViewModel.loadPage(it.browserTabViewModel.url)
            }
        }
    }

    fun sharePage() {
        currentTab?.fragment?.let {
            if (it.isAdded) it.updateSearchContextHelper()
        }
    }

    // False when there is no current tab.
    fun isResultsShown(): Boolean = currentTab?.fragment?.hasSearchResultsVisible() == true

    override fun clearSearch() {
        listener?.clearSearch()
    }

    override fun dismiss2() {
        listener?.dismiss2()
    }

    override fun refresh2() {
        listener?.refresh2()
    }

    override fun notifyReady() {
        listener?.notifyReady()
    }

    override fun onStart2() {
        listener?.onStart2()
    }

    override fun onStop2() {
        listener?.onStop2()
    }

    override fun onResume2() {
        listener?.onResume2()
    }

    override fun onPause2() {
        listener?.onPause2()
    }

    companion object {
        /**
         * These give FragmentSwapAction access to the private hidePreviousTab and currentTab.
         */
        fun forwardHidePreviousTab(
            searchFragment: SearchFragment,
            previousFragment: SearchResultData,
            newBrowserTabDataView: BrowserTabDataView?,
            fragmentTransaction: androidx.fragment.app.FragmentTransaction
        ) {
            searchFragment.hidePreviousTab(previousFragment, newBrowserTabDataView, fragmentTransaction)
        }

        fun getCurrentTab(searchFragment: SearchFragment): BrowserTabDataView? = searchFragment.currentTab
    }
}

/**
 * Called as a function, it hides resultData unless it is browserTab's own fragment, and commits at
 * once. It hides the input panel when browserTab is the view model's current tab and can close the
 * current tab's view model, then runs onDone.
 */
class FragmentSwapAction(private val resultData: SearchResultData?, private val browserTab: SearchFragment.BrowserTabDataView, private val searchFragment: SearchFragment, private val closeTabOnDone: Boolean, private val onDone: (() -> Unit)?) : () -> Unit {

    override fun invoke() {
        if (resultData != null) {
            val transaction = searchFragment.childFragmentManager.beginTransaction()

            SearchFragment.forwardHidePreviousTab(searchFragment, resultData, browserTab, transaction)
            // The hide is committed synchronously, before the checks below run.
            transaction.commitNow()
        }

        // The input panel is hidden only when the swapped tab is the view model's current one.
        if (searchFragment.viewModel.currentBrowserTabId == browserTab.browserTabId) {
            searchFragment.hideInputPanel()
        }

        // With closeTabOnDone, whatever tab is current at this moment has its view model closed.
        if (closeTabOnDone) {
            val currentTab = SearchFragment.getCurrentTab(searchFragment)
            if (currentTab != null) {
                val fragment = currentTab.fragment
                if (fragment != null) {
                    fragment.browserTabViewModel.closeTab()
                }
            }
        }

        onDone?.invoke()
    }

}

// Runs the wrapped swap action; onDone is kept but not called here.
class FragmentSwapWrapperAction(private val action: FragmentSwapAction, private val onDone: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        action.invoke()
    }
}
