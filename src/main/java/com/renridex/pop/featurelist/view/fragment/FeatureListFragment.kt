/*
 * Shows the home features in a three-column grid and sends taps to the activity-scoped
 * FeatureViewModel. When the view model publishes the chosen feature's name, the fragment passes
 * it to the host activity if that activity implements FeatureTitleListener. The view model is
 * taken in onCreate, before observers are set up in onViewCreated. If no activity is attached at
 * onCreate, viewModel stays uninitialized, and later use throws.
 */
package com.renridex.pop.featurelist.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.renridex.pop.R
import com.renridex.pop.featurelist.FeatureItem
import com.renridex.pop.featurelist.viewmodel.FeatureViewModel
import com.renridex.pop.view.base.BaseFragment
import com.google.firebase.perf.FirebasePerformance
import kotlinx.android.synthetic.main.fragment_feature_list.*
import eu.davidea.flexibleadapter.FlexibleAdapter

class FeatureListFragment: BaseFragment(), FlexibleAdapter.OnItemClickListener {

    lateinit var viewModel: FeatureViewModel
    private var listener: FeatureTitleListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Measures how long onCreate takes; the trace is stopped on the last line.
        val trace = FirebasePerformance.startTrace("onCreate|FeatureListFragment")
        super.onCreate(savedInstanceState)
        activity?.let {
            // Scoping the view model to the activity lets the adapter and its items outlive a
            // rebuilt fragment view.
            viewModel = ViewModelProvider(it).get(FeatureViewModel::class.java)
            // The safe cast gives null when the activity lacks the interface, and selections are
            // then dropped.
            listener = it as? FeatureTitleListener
        }
        trace.stop()
    }

    override fun onCreateView(inflater: LayoutInflater, container:ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feature_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupObservers()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onBackPressed() = true

    /**
     * The position is an index into the adapter's current items, which the view model looks up.
     */
    override fun onItemClick(view:View?, position: Int): Boolean {
        viewModel.onFeatureClicked(position)
        return true
    }

    private fun setupObservers() {
        setupViews()
        observeViewModel()
    }

    private fun setupViews() {
    }

    private fun observeViewModel() {
        // These observers are bound to viewLifecycleOwner, so they go away with the view and are
        // added again for each new view.
        viewModel.featureItems.observe(viewLifecycleOwner, Observer { featureItems ->
            setupRecyclerView(featureItems)
        })
        viewModel.featureName.observe(viewLifecycleOwner, Observer { featureName ->
            listener?.onFeatureSelected(featureName)
        })
    }

    /**
     * The same adapter object can arrive again after the view is rebuilt. Removing the listener
     * before adding it keeps this fragment from being registered twice.
     */
    private fun setupRecyclerView(featureItems: FlexibleAdapter<FeatureItem>) {
        val layoutManager = GridLayoutManager(context, 3)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = featureItems
        recyclerView.isNestedScrollingEnabled = false
        featureItems.removeListener(this)
        featureItems.addListener(this)
        featureItems.itemTouchHelper.attachToRecyclerView(recyclerView)
    }

}
