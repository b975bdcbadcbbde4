/*
 * Shows a bottom sheet listing countries and reports the picked one to the host activity.
 * newInstance passes the starting region code in the arguments. onCreate reads it and finds the
 * listener, onCreateView builds the list and adapter, and onViewCreated hands both to a
 * CountryPicker with the region code, so the lateinit fields must be set in that order. A tap
 * resolves the calling code through that picker, notifies the listener and closes the sheet. The
 * list and the sheet's peek height are both sized to half the screen.
 */
package com.renridex.pop.onboarding.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.pop.onboarding.CountryPicker
import com.renridex.pop.utils.DisplayUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import eu.davidea.flexibleadapter.FlexibleAdapter
import java.util.Locale

class PhoneCountryBottomSheet : BottomSheetDialogFragment(),
    FlexibleAdapter.OnItemClickListener {

    companion object Factory {
        fun newInstance(regionCode: String?): PhoneCountryBottomSheet {
            val bottomSheet = PhoneCountryBottomSheet()
            val args = Bundle()
            args.putString("EXTRA_TOTP_REGION_CODE", regionCode)
            bottomSheet.arguments = args
            return bottomSheet
        }
    }

    private lateinit var recycler: RecyclerView
    private lateinit var adapter: FlexibleAdapter<CountryItem>
    private lateinit var currentCountryCode: String
    /**
     * Null when the host activity does not implement CountrySelectionListener; in that case a pick
     * only closes the sheet.
     */
    private var listener: CountrySelectionListener? = null

    private lateinit var phoneCountryViewModel: CountryPicker

    override fun onItemClick(view: View, position: Int): Boolean {
        adapter.toggleSelection(position)
        // The country's calling code is looked up by its region code.
        val countryIndex = phoneCountryViewModel.getCallingCode(adapter.getItem(position)!!.country.getCode()!!)
        listener?.onCountrySelected(countryIndex, adapter.getItem(position)!!.country.getCode()!!)

        // cancel() rather than dismiss(), so any cancel listener on the dialog also runs.
        dialog?.cancel()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arg = arguments
        if (arg != null) {
            // A missing or null region code falls back to the device locale's country.
            currentCountryCode = arg.getString("EXTRA_TOTP_REGION_CODE", Locale.getDefault().country)
        }

        listener = activity as? CountrySelectionListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_phone_country, container, false)
        recycler = view.findViewById(R.id.recycler)
        // Created with no items, and handed to the CountryPicker in onViewCreated.
        adapter = FlexibleAdapter(null, this)
        recycler.adapter = adapter

        recycler.addOnLayoutChangeListener(object: View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // Removed on its first call, so the height is set only once; for example, a 1920
                // px tall screen gives a 960 px list.
                recycler.removeOnLayoutChangeListener(this)
                val layoutParams = recycler.layoutParams
                layoutParams.height = DisplayUtils.getScreenHeight(requireContext())/2
                recycler.requestLayout()
            }
        })

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        phoneCountryViewModel = CountryPicker(requireContext(), recycler, adapter, currentCountryCode)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setOnShowListener(object: DialogInterface.OnShowListener {
            override fun onShow(di: DialogInterface?) {
                val d = di as BottomSheetDialog
                val bottomSheet =
                    d.findViewById<View>(R.id.design_bottom_sheet)
                if (bottomSheet != null) {
                    val behavior = BottomSheetBehavior.from(bottomSheet)
                    // Uses the same half-screen value as the list height, and is set once the
                    // dialog is shown and its sheet view exists.
                    behavior.peekHeight = DisplayUtils.getScreenHeight(requireContext())/2
                }
            }
        })
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
