// Stands in for the Kotlin Android Extensions synthetic properties of the layout fragment_browser
// (the compiler plugin cannot run here): each finds its view by the layout's id in the fragment's
// view.
package kotlinx.android.synthetic.main.fragment_browser

import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.renridex.pop.R

val Fragment.containerBrowserItemFragment: FrameLayout get() = requireView().findViewById(R.id.containerBrowserItemFragment)
val Fragment.containerMultiTabsFragment: FrameLayout get() = requireView().findViewById(R.id.containerMultiTabsFragment)
val Fragment.inputFragmentContainerLayout: FrameLayout get() = requireView().findViewById(R.id.inputFragmentContainerLayout)
