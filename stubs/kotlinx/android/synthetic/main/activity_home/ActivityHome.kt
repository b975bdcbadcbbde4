// Stands in for the Kotlin Android Extensions synthetic properties of the layout activity_home
// (the compiler plugin cannot run here): each finds its view by the layout's id in the activity.
package kotlinx.android.synthetic.main.activity_home

import android.app.Activity
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.widget.NestedScrollView
import com.google.android.material.appbar.AppBarLayout
import com.renridex.pop.R

val Activity.tabsCountLayout: FrameLayout get() = findViewById(R.id.tabsCountLayout)
val Activity.headerBarLayout: RelativeLayout get() = findViewById(R.id.headerBarLayout)
val Activity.homeAppBarLayout: AppBarLayout get() = findViewById(R.id.homeAppBarLayout)
val Activity.layoutScrollView: NestedScrollView get() = findViewById(R.id.layoutScrollView)
