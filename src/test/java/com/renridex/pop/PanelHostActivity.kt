package com.renridex.pop

import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.renridex.pop.favourite.view.FavouriteView
import com.renridex.pop.featurelist.view.fragment.FeatureTitleListener
import com.renridex.pop.suggestions.callback.SuggestionFeedListener
import com.renridex.poplib.manager.POPAdBlockManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.awaitOnMain
import org.adblockplus.libadblockplus.android.settings.AdblockHelper

/** What PopApp sets up before home's panels run: preferences, the database and the ad-block engine. */
fun startPanels(app: Application) {
    POPSharedPreferencesManager.init(app)
    POPRealmManager.install(app)
    POPAdBlockManager.getInstance(app).initEngine()
    awaitOnMain { AdblockHelper.get().storage.load() != null }
}

/**
 * A plain activity that hosts one of home's panels in place of HomeActivity, which cannot be built
 * yet, and records what the panel asks of its host.
 */
class PanelHostActivity : AppCompatActivity(), FavouriteView, FeatureTitleListener, SuggestionFeedListener {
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
    override fun onFeatureSelected(feature: String) { calls += "feature:$feature" }
    override fun onLinkOpened(message: String, url: String, imageUrl: String?) { calls += "share:$url" }
    override fun onFeedbackSent(url: String, imageUrl: String?) { calls += "open:$url" }
    override fun onReloadRequested() { calls += "editInterests" }
}
