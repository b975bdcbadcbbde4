// Stands in for the Kotlin Android Extensions synthetic properties of the layout
// fragment_feature_list (the compiler plugin cannot run here): each finds its view by the layout's
// id in the fragment's view.
package kotlinx.android.synthetic.main.fragment_feature_list

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R

val Fragment.recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)
