/*
 * Shows a full-screen picker with a grid of popular services backed by ServiceViewModel. onCreate
 * gets the view model, sets the screen style and close button, and subscribes to it. Each adapter
 * the model emits is attached to a three-column grid with this activity as click listener, and a
 * click hands the position to saveService. Each value on title is treated as a service URL and
 * produces an added-service toast with a name resolved from Realm or ServiceManager. Closing
 * always returns RESULT_OK with the launching intent.
 */
package com.renridex.pop.servicepicker.view.activity

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.SearchView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.pop.services.ServiceManager
import com.renridex.pop.services.item.ServiceItem
import com.renridex.pop.services.viewmodel.ServiceViewModel
import com.renridex.pop.home.view.custom.ToastType
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.poplib.manager.POPServiceIconManager
import io.realm.Realm
import eu.davidea.flexibleadapter.FlexibleAdapter

class ServicePickerActivity : BaseActivity(), FlexibleAdapter.OnItemClickListener {

    private lateinit var viewModel: ServiceViewModel

    /**
     * The adapter position goes straight to the view model, and every click is reported as handled
     * by returning true.
     */
    override fun onItemClick(view: View?, position: Int): Boolean {
        viewModel.saveService(position)
        return true
    }

    override fun finish() {
        // Setting the result here gives every path that calls finish, including the close button,
        // the same RESULT_OK and original intent.
        setResult(Activity.RESULT_OK, intent)
        // Passes R.anim.stay for the incoming screen and R.anim.slide_out_bottom for this one as
        // it leaves.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_service_picker)
        viewModel = ViewModelProvider(this).get(ServiceViewModel::class.java)
        initViews()

        // Only on API 26 is orientation left unspecified; every other version locks the picker to
        // portrait.
        requestedOrientation = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onStart() {

        super.onStart()
        // Runs on every start, so the view model refreshes each time; views and observers are set
        // up once in onCreate.
        viewModel.refresh()

    }

    /**
     * Runs each time adapterLiveData emits, wiring that adapter into a three-column grid.
     */
    private fun setupPopularList(adapter: FlexibleAdapter<ServiceItem>) {
        val gridLayoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.servicePickerPopularRecyclerView).also { popularRecyclerView ->
            popularRecyclerView.layoutManager = gridLayoutManager
            // Registers this activity so taps reach onItemClick.
            adapter.addListener(this)
            adapter.setDisplayHeadersAtStartUp(true)
            popularRecyclerView.adapter = adapter
        }
    }

    private fun initViews() {
        setupStyle()
        setupCloseButton()
        observeViewModel()
    }

    private fun setupCloseButton() {
        findViewById<ImageView>(R.id.closeButton).setOnClickListener {
            // Drops focus from the search field before the screen closes.
            findViewById<SearchView>(R.id.searchView).clearFocus()
            finish()
        }
    }

    /**
     * Observers are bound to this activity's lifecycle and, being registered in onCreate, attach
     * once per activity instance.
     */
    private fun observeViewModel() {
        viewModel.adapterLiveData.observe(this, Observer { popularAdapter ->
            setupPopularList(popularAdapter)
        })
        viewModel.title.observe(this, Observer {
            addServiceFromUrl(it)
        })
    }

    private fun setupStyle() {
        applyStatusBarColor(StatusBarColor.PALE_VIOLET)
        showPopularView()
    }

    private fun addServiceFromUrl(serviceUrl: String){

        val manager = POPServiceIconManager.getInstance(application)
        // The Realm instance lives only for this lookup and is closed by use; a null title falls
        // back to ServiceManager's display name for the URL.
        val title = Realm.getDefaultInstance().use { realm -> manager.getTitleByUrl(serviceUrl, realm) }
                ?: ServiceManager.getInstance(application).getDisplayName(serviceUrl)

        showCustomToast(ToastType.SERVICE_ADDED, title, 50)
    }

    private fun showPopularView() {
        // Only the popular grid stays visible; the search field, search results and both empty
        // views are INVISIBLE, so they still keep their layout space.
        findViewById<SearchView>(R.id.searchView).visibility = View.INVISIBLE
        findViewById<RecyclerView>(R.id.servicePickerSearchRecyclerView).visibility = View.INVISIBLE
        findViewById<RecyclerView>(R.id.servicePickerPopularRecyclerView).visibility = View.VISIBLE
        findViewById<View>(R.id.pickerEmptyView).visibility = View.INVISIBLE
        findViewById<ScrollView>(R.id.pickerEmptyViewGridFake).visibility = View.INVISIBLE
    }
}
