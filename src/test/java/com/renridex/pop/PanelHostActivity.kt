package com.renridex.pop

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.renridex.pop.favourite.view.FavouriteView
import com.renridex.pop.suggestions.callback.SuggestionFeedListener

/**
 * A plain activity that hosts one of home's panels and records what the panel asks of its host.
 * The jobs that open a page in the browser use it instead of HomeActivity: there, showing the
 * browser sheet sets off the chat input's endless relayout (ChatInputFragment's onLayoutChange
 * requests a layout each time), so the main looper never idles.
 */
class PanelHostActivity : AppCompatActivity(), FavouriteView, SuggestionFeedListener {
    val calls = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
    }

    override fun showTutorial(animationRes: Int, callback: () -> Unit, x: Float, y: Float) { calls += "tutorial" }
    override fun showMessage(message: String) { calls += "serviceId:$message" }
    override fun showEmptyView() { calls += "servicePicker" }
    override fun setLoading2(loading: Boolean) {}
    override fun showTitle(title: String) { calls += "open:$title" }
    override fun onLinkOpened(message: String, url: String, imageUrl: String?) { calls += "share:$url" }
    override fun onFeedbackSent(url: String, imageUrl: String?) { calls += "open:$url" }
    override fun onReloadRequested() { calls += "editInterests" }
}
