package com.renridex.pop.editname

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.renridex.pop.R
import com.renridex.pop.utils.KeyboardUtils
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * A simple edit room name dialog.
 */
class EditRoomNameDialogFragment : DialogFragment() {

    /**
     * The room name is stored in the arguments Bundle so it survives fragment recreation.
     */
    companion object RoomDialogFactory {

        @JvmStatic
        fun newInstance(name: String): EditRoomNameDialogFragment{
            var dialogFragment = EditRoomNameDialogFragment()
            val args = Bundle()
            // The key is read from a throwaway instance's property. It has the same value
            // onViewCreated reads with.
            args.putString(dialogFragment.roomNameKey, name)
            dialogFragment.arguments = args
            return dialogFragment
        }
    }

    /**
     * The same key is used to write and read the argument, so changing it here changes both.
     */
    private val roomNameKey =  "ROOM_NAME"

    /*
     * The activity or target fragment that uses this dialog fragment must
     * implement this interface in order to receive event callbacks.
     */
    interface EditRoomNameListener {
        /**
         * A null result means valid. A non-null result is shown as the field error and blocks OK.
         */
        fun validateRoomName(roomName: String): String?
        fun saveRoomName(roomName: String)
    }

    // Use this instance of the interface to deliver action events
    private lateinit var listener: EditRoomNameListener
    private lateinit var customView: View


    // Override the Fragment.onAttach() method to instantiate the listener
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A local copy allows the smart casts below. A set target fragment takes precedence over
        // the host context.
        val targetFragment = targetFragment
        if (targetFragment == null) {
            if (context is EditRoomNameListener) {
                // Verify that the host activity implements the callback interface
                listener = context
            } else {
                // Throw an exception if the host activity does not implement the interface
                throw RuntimeException("$context must implement EditNameDialogFragmentListener")
            }
        } else {
            if (targetFragment is EditRoomNameListener) {
                // Verify that the target fragment implements the callback interface
                listener = targetFragment
            } else {
                // Throw an exception if the target fragment does not implement the interface
                throw RuntimeException("$context must implement EditNameDialogFragmentListener")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // The view already inflated in onCreateDialog, which runs first, so requireView() returns
        // it.
        return customView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        var roomName = ""

        // A missing argument leaves the name empty. That empty value is the baseline for change
        // detection.
        arguments?.let {
            roomName = it.getString(roomNameKey, "")
        }

        val editName = requireView().findViewById<TextInputEditText>(R.id.textInputEditName)
        editName.setText(roomName)
        editName.setSelection(roomName.length)

        // setText runs before this watcher is attached, so the prefilled name is not validated
        // until edited.
        editName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if(s != null) {
                    val value = listener.validateRoomName(s.toString())
                    val editRoomNameLayout = requireView().findViewById<TextInputLayout>(R.id.textInputLayoutName)
                    editRoomNameLayout.error = value
                }
            }
        })

        // Override the behavior of the button click
        dialog?.setOnShowListener { dialog ->
            val d = dialog as AlertDialog
            // The buttons exist only after show. Overriding their clicks keeps the dialog open on
            // a validation error.
            val positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE)

            positiveButton.setOnClickListener {

                val editName = requireView().findViewById<TextInputEditText>(R.id.textInputEditName)
                // Trimmed before validating and comparing. For example, "Hall " becomes "Hall".
                val editTextRoomName = editName.text.toString().trim()

                /* Perform field validation if needed */
                val editRoomNameLayout = requireView().findViewById<TextInputLayout>(R.id.textInputLayoutName)
                editRoomNameLayout.error = listener.validateRoomName(editTextRoomName)

                if (editRoomNameLayout.error == null) {
                    // If no validation errors or warnings, dismiss dialog
                    if(editTextRoomName != roomName) {
                        // Return input text to activity or fragment
                        listener.saveRoomName(editTextRoomName)
                        // Hide used keyboard to get back user interface
                        KeyboardUtils.hideKeyboard(editName)
                        dialog.dismiss()
                    } else {
                        // Hide used keyboard to get back user interface
                        KeyboardUtils.hideKeyboard(editName)
                        dialog.dismiss()
                    }
                }
            }

            // Override the behavior of the cancel click
            val negativeButton = d.getButton(AlertDialog.BUTTON_NEGATIVE)
            // Cancel closes without notifying the listener.
            negativeButton.setOnClickListener {
                val editName = requireView().findViewById<TextInputEditText>(R.id.textInputEditName)
                // Hide used keyboard to get back user interface
                KeyboardUtils.hideKeyboard(editName)
                dialog.dismiss()
            }
        }

    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        customView = requireActivity().layoutInflater
            .inflate(R.layout.fragment_dialog_edit_room_name, null)

        setShowsDialog(true)

        val builder = AlertDialog.Builder(requireContext())

        // Button clicks are overridden once the dialog is shown
        builder.setView(customView)
            // Add action buttons
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok, null)

        return builder.create().apply {
            // The keyboard is forced visible on show, so both buttons hide it before dismissing.
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }

    }

}
