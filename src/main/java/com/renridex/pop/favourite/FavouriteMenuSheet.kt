/*
 * Shows a bottom-sheet menu for the favourite that FavouriteViewModel holds as selectedItem, with
 * that item drawn at the top and organize, delete and cancel buttons below. The view model comes
 * from the activity scope in onCreate, so the sheet shares state with the screen that opened it,
 * and onCreateView relies on that having run first. Each button calls into the view model, if it
 * needs to, and then cancels the dialog. A show listener expands the sheet fully as soon as it
 * appears.
 */
package com.renridex.pop.favourite

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import com.renridex.pop.R
import com.renridex.pop.favourite.adapter.FavouriteViews
import com.renridex.pop.favourite.viewmodel.FavouriteViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class FavouriteMenuSheet : BottomSheetDialogFragment() {

    private lateinit var viewModel: FavouriteViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping to the activity rather than the fragment is what lets this sheet read the
        // selectedItem set by the list screen.
        viewModel = ViewModelProvider(requireActivity())
            .get(FavouriteViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // With no selected item nothing is inflated, so the sheet opens with no content view.
        val icon = viewModel.selectedItem ?: return null

        val view = inflater.inflate(R.layout.fragment_favourite_menu, container, false)
        val root = view.findViewById<View>(R.id.favouriteItemView)
        val favouriteViews = FavouriteViews(root)
        icon.bind(favouriteViews)

        view.findViewById<Button>(R.id.btnOrganize).setOnClickListener {
            viewModel.toggleOrganizeMode()
            // Cancel, unlike dismiss, also fires any cancel listener on the dialog before it
            // closes.
            dialog?.cancel()
        }

        view.findViewById<Button>(R.id.btnDelete).setOnClickListener {
            viewModel.deleteSelected()
            dialog?.cancel()
        }

        view.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dialog?.cancel()
        }

        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog by default.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        dialog.setOnShowListener(BottomSheetShowListener)

        return dialog
    }

    // Opens the sheet fully expanded as soon as it is shown
    object BottomSheetShowListener : DialogInterface.OnShowListener {
        override fun onShow(dialogInterface: DialogInterface) {
            val dialog = dialogInterface as BottomSheetDialog
            // If the sheet container cannot be found, the sheet keeps its default collapsed or
            // peek state.
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet) ?: return
            BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
