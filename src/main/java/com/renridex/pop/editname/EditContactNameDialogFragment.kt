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
 * A simple edit contact name dialog.
 */
class EditContactNameDialogFragment : DialogFragment() {
    /**
     * The names travel in the arguments Bundle, which the fragment framework restores when it
     * recreates the fragment. The keys must match the ones read in onViewCreated.
     */
    companion object ContactDialogFactory {

        @JvmStatic
        fun newInstance(firstName: String, lastName: String): EditContactNameDialogFragment {
            val  fragment = EditContactNameDialogFragment()
            val args = Bundle()
            args.putString("FIRST_NAME", firstName)
            args.putString("LAST_NAME", lastName)
            fragment.arguments = args
            return fragment
        }
    }

    /*
    * The activity or target fragment that uses this dialog fragment must
    * implement this interface in order to receive event callbacks.
    */
    interface EditContactNameListener {
        /**
         * A null result means the value is valid. Any other string is shown as the field's error,
         * and while either field has an error the OK button will not save or dismiss.
         */
        fun validateFirstName(fName: String): String?
        fun validateLastName(lName: String): String?
        fun saveNames(fname: String, lname: String)
    }

    // Use this instance of the interface to deliver action events
    private lateinit var listener: EditContactNameListener

    private lateinit var customView: View


    // Override the Fragment.onAttach() method to instantiate the listener
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Copied to a local val so the `is` checks below smart-cast it. When a target fragment is
        // set, only it can be the listener, and the host context is ignored.
        val targetFragment = targetFragment
        if (targetFragment == null) {
            if (context is EditContactNameListener) {
                // Verify that the host activity implements the callback interface
                listener = context
            } else {
                // Throw an exception if the host activity does not implement the interface
                throw RuntimeException("$context must implement EditNameDialogFragmentListener")
            }
        } else {
            if (targetFragment is EditContactNameListener) {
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

        // DialogFragment calls onCreateDialog before onCreateView, so customView is already
        // inflated here. Returning it lets onViewCreated and requireView() reach the dialog's
        // fields.
        return customView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        var firstName = ""
        var lastName = ""

         // If the arguments or a key are missing, the names stay empty. These untrimmed values are
         // the baseline the OK click compares against.
         arguments?.let {
            firstName = it.getString("FIRST_NAME", "")
            lastName = it.getString("LAST_NAME", "")
        }

        val editName = requireView().findViewById<TextInputEditText>(R.id.textInputEditFirstName)
        editName.setText(firstName)
        editName.setSelection(firstName.length)

        // The watcher is added after setText, so the prefilled name is not validated until the
        // user edits it. It also validates the untrimmed text.
        editName.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    val value = listener.validateFirstName(s.toString())
                    val editFirstNameLayout =
                        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutFirstName)
                    editFirstNameLayout.error = value
                }
            }
        })

        val editLastName = requireView().findViewById<TextInputEditText>(R.id.textInputEditLastName)
        editLastName.setText(lastName)
        // As with the first name, setText runs before the watcher is attached, so the initial
        // value raises no error.
        editLastName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    val value = listener.validateLastName(s.toString())
                    val editLastNameLayout = requireView().findViewById<TextInputLayout>(R.id.textInputLayoutLastName)
                    editLastNameLayout.error = value
                }
            }
        })

        // Override the behavior of the button click
        dialog?.setOnShowListener { dialog ->
            val d = dialog as AlertDialog
            // The buttons exist only once the dialog is shown. Replacing their click listeners
            // keeps the dialog open when validation fails, which the builder's default handling
            // would not.
            val positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE)

            positiveButton.setOnClickListener {

                val editName = requireView().findViewById<TextInputEditText>(R.id.textInputEditFirstName)
                // Values are trimmed before validation and saving. For example, "  Ann " is
                // validated and saved as "Ann".
                val editTextFirstName = editName.text.toString().trim()
                val editLastName = requireView().findViewById<TextInputEditText>(R.id.textInputEditLastName)
                val editTextLastName = editLastName.text.toString().trim()

                /* Perform field validation if needed */
                val editFirstNameLayout = requireView().findViewById<TextInputLayout>(R.id.textInputLayoutFirstName)
                // Both fields are re-validated here, so an invalid prefilled value that was never
                // edited still blocks OK.
                editFirstNameLayout.error = listener.validateFirstName(editTextFirstName)
                val editLastNameLayout = requireView().findViewById<TextInputLayout>(R.id.textInputLayoutLastName)
                editLastNameLayout.error = listener.validateLastName(editTextLastName)

                // saveNames runs only if a trimmed value differs from its original. For example,
                // original "Ann" and typed "Ann " compare equal, so the dialog just closes.
                if (editFirstNameLayout.error == null && editLastNameLayout.error == null) {
                    // If no validation errors or warnings, dismiss dialog
                    if (editTextFirstName != firstName || editTextLastName != lastName) {
                        // Return input text to activity or fragment
                        listener.saveNames(editTextFirstName, editTextLastName)
                        // Hide the keyboard to avoid stay with no user interface
                        KeyboardUtils.hideKeyboard(editName)
                        // Dismiss dialog
                        dialog.dismiss()
                    } else {
                        // Hide the keyboard to avoid stay with no user interface
                        KeyboardUtils.hideKeyboard(editName)
                        // Dismiss dialog
                        dialog.dismiss()
                    }
                }
            }

            // Override the behavior of the cancel click
            val negativeButton = d.getButton(AlertDialog.BUTTON_NEGATIVE)
            // Cancel closes without calling the listener.
            negativeButton.setOnClickListener {
                val editName = requireView().findViewById<TextInputEditText>(R.id.textInputEditFirstName)
                // Hide the keyboard to avoid stay with no user interface
                KeyboardUtils.hideKeyboard(editName)
                // Dismiss dialog
                dialog.dismiss()
            }
        }

    }

    /**
     * Inflating with a null parent is intended here, because AlertDialog.setView supplies the
     * container.
     */
    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        customView = requireActivity().layoutInflater
            .inflate(R.layout.fragment_dialog_edit_contact_name, null)

        setShowsDialog(true)

        // The null button listeners still create the buttons, and their clicks are replaced in the
        // show listener.
        val builder = AlertDialog.Builder(requireContext())

        // Button clicks are overridden once the dialog is shown
        builder.setView(customView)
            // Add action buttons
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok, null)

        return builder.create().apply {
            // The keyboard is forced visible on show, which is why each button hides it before
            // dismissing.
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }


}
