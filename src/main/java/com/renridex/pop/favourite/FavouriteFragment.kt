/*
 * Hosts a grid of favourite items whose adapter comes from FavouriteViewModel, and forwards view
 * model events to the hosting activity through the FavouriteView callbacks. onCreate must run
 * first: it binds both activity-scoped view models that onViewCreated then observes. Each emission
 * of itemsSource rebuilds the grid and re-registers the fragment on the new adapter. The
 * organizeMode field, set only by organizeModeEvents, controls the app bar, item clicks and back
 * handling. Drag gestures store a pending position on pickup and apply the move on release.
 */
package com.renridex.pop.favourite

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.pop.favourite.adapter.FavouriteItemBase
import com.renridex.pop.favourite.view.FavouriteView
import com.renridex.pop.favourite.viewmodel.ServicePickerViewModel
import com.renridex.pop.favourite.viewmodel.FavouriteViewModel
import com.renridex.pop.utils.DisplayUtils
import com.renridex.pop.utils.dpToPx
import com.renridex.pop.view.base.BaseFragment
import com.google.firebase.perf.FirebasePerformance
import androidx.core.view.isVisible
import eu.davidea.flexibleadapter.FlexibleAdapter

/**
 * The overrides onItemClick, shouldMoveItem, onItemMove and onActionStateChanged below route list clicks and drag actions to viewModel.
 */
class FavouriteFragment : BaseFragment(),
        FlexibleAdapter.OnItemClickListener,
        FlexibleAdapter.OnItemMoveListener {

    private lateinit var favouriteSharedViewModel: ServicePickerViewModel
    lateinit var viewModel: FavouriteViewModel

    /**
     * Stays null when the activity does not implement FavouriteView, so every callbacks?. call
     * below does nothing.
     */
    private var callbacks: FavouriteView? = null
    /**
     * Kept from drag start so its highlight can be cleared once the item is released.
     */
    private var draggedView: View? = null
    /**
     * Read by updateAppBarVisibility, onItemClick and onBackPressed.
     */
    private var organizeMode = false

    override fun onCreate(savedState: Bundle?) {
        // The trace spans the whole of onCreate and is stopped at its end.
        val trace = FirebasePerformance.startTrace("onCreate|FavouriteFragment")
        super.onCreate(savedState)

        // Both view models are scoped to the activity, so ServicePickerViewModel is shared with
        // anything else using that activity. With no activity, the lateinit fields stay unassigned
        // and any access throws UninitializedPropertyAccessException.
        val owner = activity
        if(owner != null) {
            viewModel = ViewModelProvider(owner).get(FavouriteViewModel::class.java)
            favouriteSharedViewModel = ViewModelProvider(owner).get(ServicePickerViewModel::class.java)

            // A safe cast, so a host of another type leaves callbacks null instead of throwing.
            callbacks = owner as? FavouriteView
        }

        trace.stop()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View? {
        return inflater.inflate(R.layout.fragment_favourite, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).clearOnScrollListeners()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupUi()
    }

    private fun setupUi() {
        setupClickListeners()
        observeViewModel()
    }

    private fun setupClickListeners() {
        requireView().findViewById<Button>(R.id.organizeButton)
            .setOnClickListener {
                viewModel.toggleOrganizeMode()
            }

        requireView().findViewById<TextView>(R.id.addServiceText)
            .setOnClickListener {
                viewModel.onAddClicked()
            }

        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .overScrollMode = View.OVER_SCROLL_NEVER
    }

    private fun observeViewModel() {
        viewModel.itemsSource.observe(viewLifecycleOwner) { adapter ->
            setupRecyclerView(adapter)
        }

        // The fragment's root view is shown only while there are items, and the same flag is
        // passed to setLoading2.
        viewModel.hasItems.observe(viewLifecycleOwner) { hasItems ->
            view?.let { it.isVisible = hasItems }
            callbacks?.setLoading2(hasItems)
        }

        // Each event stream below maps to one helper, for example openServiceEvents goes to
        // showTitle through openUrl.
        viewModel.openServiceEvents.observe(viewLifecycleOwner) { url ->
            openUrl(url)
        }

        viewModel.refreshEvents.observe(viewLifecycleOwner) {
            showAddFragment()
        }

        viewModel.urlEvents.observe(viewLifecycleOwner) { serviceId ->
            openService(serviceId)
        }

        viewModel.showAddEvents.observe(viewLifecycleOwner) {
            closeFavourites()
        }

        // The mode is stored before updating the app bar, because updateAppBarVisibility reads the
        // field.
        viewModel.organizeModeEvents.observe(viewLifecycleOwner) { isOrganizeModeEvent ->
            organizeMode = isOrganizeModeEvent
            updateAppBarVisibility()
        }

        viewModel.pickerEvents.observe(viewLifecycleOwner) {
            showAddServiceTutorial()
        }

        // The shared view model is activity-scoped, so a service id, refresh or navigation emitted
        // elsewhere in the activity reaches this fragment's view model here.
        favouriteSharedViewModel.serviceId.observe(viewLifecycleOwner) { serviceId ->
            viewModel.highlightService(serviceId)
        }

        favouriteSharedViewModel.refreshEvents.observe(viewLifecycleOwner) {
            viewModel.reloadAll()
        }

        favouriteSharedViewModel.navigateEvents.observe(viewLifecycleOwner) {
            viewModel.removeServiceListener()
        }
    }

    private fun updateAppBarVisibility() {
        // The app bar is visible only in organize mode and is removed from layout otherwise.
        requireView().findViewById<RelativeLayout>(R.id.favouriteAppBarLayout)
            .setVisibility(if (organizeMode) View.VISIBLE else View.GONE)
    }

    private fun setupRecyclerView(adapter: FlexibleAdapter<FavouriteItemBase>) {
        // A four-column grid, created again each time a new adapter is emitted.
        val layoutManager = GridLayoutManager(context, 4)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setAdapter(adapter)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).setNestedScrollingEnabled(false)

        // Configure the adapter, register this fragment as its listener and attach it to the list
        adapter.setLongPressDragEnabled(true)
        adapter.setHandleDragEnabled(true)
        // Removing before adding keeps the fragment registered once, even when the same adapter is
        // emitted again.
        adapter.removeListener(this)

        adapter.addListener(this)

        adapter.setDisplayHeadersAtStartUp(true)

        // Attaching the adapter's ItemTouchHelper is what enables the long-press and handle drags
        // turned on above.
        adapter.itemTouchHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.recyclerView))

    }

    private fun showAddFragment() {
        val fragmentTransaction = childFragmentManager.beginTransaction()

        val fragment = FavouriteMenuSheet()
        // The sheet is added with no container id and a null tag, and commit schedules the
        // transaction asynchronously.
        fragmentTransaction.add(fragment, null)
        fragmentTransaction.commit()
    }

    private fun showAddServiceTutorial() {
        val context = context ?: return

        val adapter = requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter ?: return

        // With an empty adapter this is -1, no view holder matches, and the method returns early;
        // it also returns when the last item is not laid out.
        val targetPosition = adapter.itemCount - 1

        val viewHolder = requireView().findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForLayoutPosition(targetPosition) ?: return
        val targetView = viewHolder.itemView ?: return

        val location = IntArray(2)
        targetView.getLocationOnScreen(location)

        val tutorialHeight = context.dpToPx(350f)
        val tutorialWidth = context.dpToPx(200f)
        val padding = context.dpToPx(60f)

        // Place the tutorial beside the last item, keeping it inside the screen
        val xLeft = location[0] - tutorialWidth
        var xRight = location[0] + padding
        // If the tutorial would extend above the screen top, it starts 30 dp above the item;
        // otherwise its bottom ends 30 dp below the item's top.
        val y = if (location[1] - tutorialHeight < 0) {
            location[1] - context.dpToPx(30f)
        } else {
            location[1] - tutorialHeight + context.dpToPx(30f)
        }

        // The left side is used whenever it fits. The right side is used only when the left does
        // not fit and the right does. Otherwise x is 0. In the example, 220 plus 400 fits a 1080
        // px screen, so x is 220.
        val x = if (xLeft < 0 && (xRight + tutorialWidth) <= DisplayUtils.getScreenWidth(context)) {
            xRight
        } else if (xLeft >= 0) {
            xLeft
        } else {
            0
        }

        callbacks?.showTutorial(R.raw.add_service, { viewModel.onAddClicked() }, x.toFloat(), y.toFloat())
    }

    private fun closeFavourites() {
        callbacks?.showEmptyView()
    }

    private fun openUrl(url: String) {
        callbacks?.showTitle(url)
    }

    private fun openService(serviceId: String) {
        callbacks?.showMessage(serviceId)
    }

    override fun onItemClick(view: View?, position: Int): Boolean {
        // In organize mode the click is returned as not handled and never reaches the view model.
        if (organizeMode) return false
        
        viewModel.onItemClick(position)
        return true
    }

    override fun shouldMoveItem(fromPosition: Int, toPosition: Int): Boolean {
        // Moves whose target equals serviceCount are refused; with serviceCount 5, an item cannot
        // be dropped at index 5.
        return toPosition != viewModel.serviceCount
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        viewModel.moveItem(fromPosition, toPosition)
    }

    override fun onActionStateChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // item has been selected
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            // The start position is stored now and applied only on release, so intermediate
            // onItemMove steps and the final move stay in step.
            viewModel.setPendingPosition(viewHolder?.adapterPosition)

            draggedView = viewHolder?.itemView
            draggedView?.setBackgroundColor(Color.parseColor("#F1F1F1"))
        }

        // item released
        else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            // Release applies the stored move and clears the highlight of the view saved at drag
            // start.
            viewModel.applyPendingMove()
            draggedView?.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Returning true consumes the back press only to leave organize mode; false leaves it to the
     * caller.
     */
    override fun onBackPressed(): Boolean {
        if (organizeMode) {
            viewModel.toggleOrganizeMode()
            return true
        }

        return false
    }

}
