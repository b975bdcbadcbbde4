// Stands in for the Kotlin Android Extensions synthetic properties of the layout
// activity_onboarding_steps (the compiler plugin cannot run here): each finds its view by the layout's id.
package kotlinx.android.synthetic.main.activity_onboarding_steps

import android.app.Activity
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.renridex.pop.R

val Activity.viewPager: ViewPager2 get() = findViewById(R.id.viewPager)
val Activity.tabLayout: TabLayout get() = findViewById(R.id.tabLayout)
