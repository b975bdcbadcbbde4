package com.renridex.pop.addcontact2

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.renridex.pop.R
import com.renridex.pop.feature.tabs.HomeViewModel
import com.renridex.pop.utils.KeyboardUtils
import com.google.android.material.textfield.TextInputEditText

/**
 * Dialog to add a contact by username.
 */
class AddContactDialogFragment : DialogFragment() {

  private lateinit var viewModel: HomeViewModel

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Scoped to the activity, so addContact reaches the same HomeViewModel instance the activity
    // and its other fragments share.
    viewModel = ViewModelProvider(requireActivity()).get(HomeViewModel::class.java)
  }

  /**
   * The button listeners are set in the show listener so that the
   * positive button only dismisses the dialog when a username was entered.
   */
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val builder = AlertDialog.Builder(requireContext())
    // Get the layout inflater
    val inflater = requireActivity().layoutInflater
    // Inflate and set the layout for the dialog
    // Pass null as the parent view because its going in the dialog layout
    val dialog = inflater.inflate(R.layout.fragment_add_contact, null)
    builder.setView(dialog)
    val editUsername = dialog.findViewById<TextInputEditText>(R.id.editUsername)
    editUsername.requestFocus()
    // Show the keyboard once the dialog is on screen
    Handler().postDelayed({
      context?.let { KeyboardUtils.showKeyboard(it) }
    }, 250)
    isCancelable = true
    // Add action buttons
    builder.setNegativeButton(R.string.cancel, null)
    // The listener is null here and set in the show listener instead. A listener set through the
    // builder would dismiss the dialog on every click.
    builder.setPositiveButton(R.string.ok, null)
    // Create the AlertDialog object and return it
    val dlg = builder.create()
    dlg.setOnShowListener { dialogInterface ->
      val ad = dialogInterface as AlertDialog
      // getButton only returns the buttons after the dialog is shown, which is why this is done
      // inside the show listener.
      val button = ad.getButton(AlertDialog.BUTTON_POSITIVE)
      button.setOnClickListener {
        val text = editUsername.text.toString()
        // Surrounding spaces are dropped, so " bob " is added as "bob".
        val trimmed = text.trim()
        // Blank or whitespace-only input leaves the dialog open with nothing added.
        if (!trimmed.isBlank()) {
          KeyboardUtils.hideKeyboard(editUsername)
          viewModel.addContact(trimmed)
          dlg.dismiss()
        }
      }
      val btYes = ad.getButton(AlertDialog.BUTTON_NEGATIVE)
      // The keyboard is hidden before dismissing, as on the positive path.
      btYes.setOnClickListener {
        KeyboardUtils.hideKeyboard(editUsername)
        dlg.dismiss()
      }
    }
    return dlg
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  companion object {

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment [AddContactDialogFragment].
     */
    @JvmStatic
    fun newInstance(): AddContactDialogFragment {
      val fragment = AddContactDialogFragment()
      val args = Bundle()
      fragment.arguments = args
      return fragment
    }
  }
}
