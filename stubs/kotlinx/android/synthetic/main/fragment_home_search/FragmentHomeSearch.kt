// Stands in for the Kotlin Android Extensions synthetic properties of the layout
// fragment_home_search (the compiler plugin cannot run here): each finds its view by the layout's
// id in the fragment's view.
package kotlinx.android.synthetic.main.fragment_home_search

import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import androidx.fragment.app.Fragment
import com.renridex.pop.R

val Fragment.favouriteSearchProviderDropdown: Spinner get() = requireView().findViewById(R.id.favouriteSearchProviderDropdown)
val Fragment.searchBarEditText: EditText get() = requireView().findViewById(R.id.searchBarEditText)
val Fragment.searchBarIncognitoImageView: ImageView get() = requireView().findViewById(R.id.searchBarIncognitoImageView)
val Fragment.searchBarClearImageView: ImageView get() = requireView().findViewById(R.id.searchBarClearImageView)
