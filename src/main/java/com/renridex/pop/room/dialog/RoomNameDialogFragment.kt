/*
 * Asks for a room name in a dialog that also shows the already chosen contacts, and reports the
 * outcome to a Listener. onCreateDialog inflates the layout and builds the AlertDialog,
 * onCreateView hands that same view back, and onViewCreated wires live validation and both button
 * handlers. Listener.validateName decides validity: a non-null return is shown as the field error
 * and keeps the dialog open. The listener property must be assigned before the dialog is shown,
 * because typing and both buttons call it.
 */
package com.renridex.pop.room.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.renridex.pop.R
import com.renridex.pop.utils.KeyboardUtils
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class RoomNameDialogFragment : DialogFragment() {

    /**
     * Callbacks from the host; validateName returns an error message to show, or null when the
     * name is acceptable.
     */
    interface Listener {
        fun onNameSubmitted(name: String)
        fun validateName(name: String): String?
        fun onCancel()
    }

    /**
     * Set in onCreateDialog, which a DialogFragment runs before onCreateView, so it is initialized
     * by the time onCreateView returns it.
     */
    private lateinit var customView: View
    lateinit var listener: Listener
    /**
     * Bundle key for the contacts text; newInstance reads it from a fresh instance, so writer and
     * reader use the same string.
     */
    private val selectedContactsKey = "SELECTED_CONTACTS"

    companion object {
        @JvmStatic
        fun newInstance(contactsString: String): RoomNameDialogFragment {
            val fragment = RoomNameDialogFragment()
            val args = Bundle()
            args.putString(fragment.selectedContactsKey, contactsString)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return customView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments or key fall back to an empty string, leaving the TextView blank.
        val selectedContactsString = arguments?.getString(selectedContactsKey, "") ?: ""
        val tv: TextView = requireView().findViewById(R.id.selectedContactsTextView)
        tv.text = selectedContactsString

        requireView().findViewById<TextInputEditText>(R.id.textInputEditName).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Validates the untrimmed text on every edit, so leading or trailing spaces reach
            // validateName here although submission trims them first.
            override fun afterTextChanged(editable: Editable?) {
                editable?.let {
                    val error = listener.validateName(it.toString())
                    if (error != null) {
                        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutName).error = error
                    } else {
                        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutName).error = null
                    }
                }
            }
        })

        // An AlertDialog's buttons can only be fetched once it is shown, so their click handlers
        // are replaced here rather than in the builder.
        dialog?.setOnShowListener { dialogInterface ->
            val dialog = dialogInterface as AlertDialog
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                val nameOfRoom = requireView().findViewById<TextInputEditText>(R.id.textInputEditName).text.toString().trim()
                // Checks the trimmed name, e.g. "  Team  " is validated and submitted as "Team";
                // while an error is set, nothing is submitted and the dialog stays open.
                requireView().findViewById<TextInputLayout>(R.id.textInputLayoutName).error = listener.validateName(nameOfRoom)
                if (requireView().findViewById<TextInputLayout>(R.id.textInputLayoutName).error == null) {
                    listener.onNameSubmitted(nameOfRoom)
                    KeyboardUtils.hideKeyboard(requireView().findViewById<TextInputEditText>(R.id.textInputEditName))
                    dialog.dismiss()
                }
            }
            // This replaces the builder's negative handler, so listener.onCancel() is called here
            // as well.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener {
                listener.onCancel()
                KeyboardUtils.hideKeyboard(requireView().findViewById<TextInputEditText>(R.id.textInputEditName))
                dialog.dismiss()
            }
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater
        customView = inflater.inflate(R.layout.fragment_dialog_room_name, null)
        // Closing by back press or outside touch runs none of the handlers here, so
        // Listener.onCancel is only called from the Cancel button.
        isCancelable = true
        val builder = AlertDialog.Builder(requireContext())
        builder.setView(customView)
        builder.setNegativeButton(R.string.cancel) { dialog, _ ->
            listener.onCancel()
            dialog.dismiss()
        }
        builder.setPositiveButton(R.string.ok, null) // Click handling is set in the show listener so invalid names keep the dialog open
        val dialog = builder.create()
        // Keeps the soft keyboard visible while the dialog has focus, so the name can be typed
        // straight away.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
