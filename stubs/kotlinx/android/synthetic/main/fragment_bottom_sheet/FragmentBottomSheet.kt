// Stands in for the Kotlin Android Extensions synthetic properties of the layout
// fragment_bottom_sheet (the compiler plugin cannot run here): each finds its view by the layout's
// id in the fragment's view.
package kotlinx.android.synthetic.main.fragment_bottom_sheet

import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.renridex.pop.R

val Fragment.backgroundOverlayView: View get() = requireView().findViewById(R.id.backgroundOverlayView)
val Fragment.bottomSheetLayout: FrameLayout get() = requireView().findViewById(R.id.bottomSheetLayout)
val Fragment.bottomSheetMainLayout: RelativeLayout get() = requireView().findViewById(R.id.bottomSheetMainLayout)
val Fragment.dragView: View get() = requireView().findViewById(R.id.dragView)
val Fragment.inputFragmentContainerLayout: FrameLayout get() = requireView().findViewById(R.id.inputFragmentContainerLayout)
val Fragment.chatOverlayFragmentContainer: FrameLayout get() = requireView().findViewById(R.id.chatOverlayFragmentContainer)
