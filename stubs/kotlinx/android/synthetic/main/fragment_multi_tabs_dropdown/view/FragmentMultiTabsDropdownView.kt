// Stands in for the Kotlin Android Extensions synthetic properties of the layout
// fragment_multi_tabs_dropdown on a view (the compiler plugin cannot run here): each finds its
// view by the layout's id under the view.
package kotlinx.android.synthetic.main.fragment_multi_tabs_dropdown.view

import android.view.View
import android.widget.Spinner
import com.renridex.pop.R

val View.tabsSpinner: Spinner get() = findViewById(R.id.tabsSpinner)
