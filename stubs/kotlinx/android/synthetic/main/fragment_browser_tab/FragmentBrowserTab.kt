// Stands in for the Kotlin Android Extensions synthetic properties of the layout
// fragment_browser_tab (the compiler plugin cannot run here): each finds its view by the layout's
// id in the fragment's view.
package kotlinx.android.synthetic.main.fragment_browser_tab

import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.renridex.pop.R

/**
 * Unlike the synthetic properties of Kotlin Android Extensions, which cache each view they find
 * per fragment and give null when the fragment has no view, every property here searches the view
 * tree again on each read. Through requireView() it throws IllegalStateException while the
 * fragment's view is not yet created or already destroyed.
 */
val Fragment.tabAppBarLayout: AppBarLayout get() = requireView().findViewById(R.id.tabAppBarLayout)
val Fragment.collapsingToolbarLayout: CollapsingToolbarLayout get() = requireView().findViewById(R.id.collapsingToolbarLayout)
val Fragment.homeLayout: FrameLayout get() = requireView().findViewById(R.id.homeLayout)
val Fragment.homeImageView: ImageView get() = requireView().findViewById(R.id.homeImageView)
val Fragment.burgerLayout: FrameLayout get() = requireView().findViewById(R.id.burgerLayout)
val Fragment.burgerImageView: ImageView get() = requireView().findViewById(R.id.burgerImageView)
val Fragment.multiTabsIconLayout: FrameLayout get() = requireView().findViewById(R.id.multiTabsIconLayout)
val Fragment.tabsCountTextView: TextView get() = requireView().findViewById(R.id.tabsCountTextView)
val Fragment.searchBarEditText: EditText get() = requireView().findViewById(R.id.searchBarEditText)
val Fragment.searchBarTextView: TextView get() = requireView().findViewById(R.id.searchBarTextView)
val Fragment.toolbarOverlayLayout: View get() = requireView().findViewById(R.id.toolbarOverlayLayout)
val Fragment.progressBar: ProgressBar get() = requireView().findViewById(R.id.progressBar)
val Fragment.webViewContainerLayout: FrameLayout get() = requireView().findViewById(R.id.webViewContainerLayout)
val Fragment.overlayWebView: View get() = requireView().findViewById(R.id.overlayWebView)
val Fragment.overlayLayout: View get() = requireView().findViewById(R.id.overlayLayout)
val Fragment.overlayKeyboardView: View get() = requireView().findViewById(R.id.overlayKeyboardView)
val Fragment.nestedScrollView: NestedScrollView get() = requireView().findViewById(R.id.nestedScrollView)
val Fragment.searchResultsRecyclerView: RecyclerView get() = requireView().findViewById(R.id.searchResultsRecyclerView)
val Fragment.searchResultsEmptyView: View get() = requireView().findViewById(R.id.searchResultsEmptyView)
val Fragment.exploreAnimationView: View get() = requireView().findViewById(R.id.exploreAnimationView)
val Fragment.exploreImageView: ImageView get() = requireView().findViewById(R.id.exploreImageView)
val Fragment.popCardAnimationView: View get() = requireView().findViewById(R.id.popCardAnimationView)
val Fragment.newPopCardCountTextView: TextView get() = requireView().findViewById(R.id.newPopCardCountTextView)
val Fragment.loadingView: View get() = requireView().findViewById(R.id.loadingView)
val Fragment.spinnerProgressBar: ProgressBar get() = requireView().findViewById(R.id.spinnerProgressBar)
val Fragment.loadingServiceIconImageView: ImageView get() = requireView().findViewById(R.id.loadingServiceIconImageView)
