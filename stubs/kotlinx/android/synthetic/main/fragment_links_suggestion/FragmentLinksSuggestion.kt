// Stands in for the Kotlin Android Extensions synthetic properties of the layout
// fragment_links_suggestion (the compiler plugin cannot run here): each finds its view by the
// layout's id in the fragment's view.
package kotlinx.android.synthetic.main.fragment_links_suggestion

import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R

val Fragment.loaderProgressBar: ProgressBar get() = requireView().findViewById(R.id.loaderProgressBar)
val Fragment.recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)
val Fragment.tooltipEditInterestsImageView: ImageView get() = requireView().findViewById(R.id.tooltipEditInterestsImageView)
val Fragment.editTextView: TextView get() = requireView().findViewById(R.id.editTextView)
