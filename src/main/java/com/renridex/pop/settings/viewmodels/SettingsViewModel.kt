/*
 * Feeds the settings screen with connection state, the language list and the selected language
 * position, all seeded at construction from manager singletons. The screen can move the selected
 * position and read the uids of open browser tabs. logout clears shortcuts first. It then logs out
 * and republishes the connection state on the main thread. Finally it records analytics and
 * preference flags on a background thread.
 */
package com.renridex.pop.settings.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPAuthManager
import com.renridex.poplib.manager.POPBrowserTabManager
import com.renridex.poplib.manager.POPLanguagesManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.POPShortcutsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * All three are written with setValue, which LiveData permits only on the main thread, and the
     * getters below hand them out as mutable.
     */
    private val connectedLiveData: MutableLiveData<Boolean> = MutableLiveData()
    private val languagesLiveData: MutableLiveData<ArrayList<String>> = MutableLiveData()
    private val languagePositionLiveData: MutableLiveData<Int> = MutableLiveData()

    /**
     * Values are set synchronously here, so observers receive them as soon as they subscribe.
     */
    init {
        publishConnectionState()
        loadLanguages()
    }

    private fun publishConnectionState() {
        connectedLiveData.value = isConnected
    }

    private fun loadLanguages() {
        languagesLiveData.value = POPLanguagesManager.getInstance(getApplication()).getLanguagesList()
        languagePositionLiveData.value = POPLanguagesManager.getInstance(getApplication()).getCurrentLanguagePosition()
    }

    fun setLanguagePosition(position: Int) {
        // This only changes the published position; nothing here saves it to POPLanguagesManager.
        languagePositionLiveData.value = position
    }

    val tabUids: ArrayList<String>
        get() {
            val tabUids = ArrayList<String>()
            // A new list is built on every read from the tabs in POPRealmManager's Realm, and no
            // tabs yields an empty list.
            for (browserTab in POPBrowserTabManager.getInstance(getApplication()).tabs(POPRealmManager.getRealm())) {
                tabUids.add(browserTab.uid)
            }
            return tabUids
        }

    fun getConnectedLiveData(): MutableLiveData<Boolean> {
        return connectedLiveData
    }

    fun getLanguagesLiveData(): MutableLiveData<ArrayList<String>> {
        return languagesLiveData
    }

    fun getLanguagePositionLiveData(): MutableLiveData<Int> {
        return languagePositionLiveData
    }

    val isConnected: Boolean
        get() = POPAuthManager.getInstance(getApplication()).isConnected()

    fun logout() {

        // This runs synchronously on the caller's thread, before either coroutine starts.
        POPShortcutsManager.getInstance(getApplication()).clearShortcuts()
        // GlobalScope is not cancelled when this ViewModel is cleared, so logout continues even
        // after the screen closes.
        GlobalScope.launch(Dispatchers.Main) {

            POPAuthManager.getInstance(getApplication()).logout()
            // LiveData is set here on Main: setValue throws on the IO thread below.
            publishConnectionState()
            // This is launched only after the logout and state update, and moves the analytics
            // call and preference writes off the main thread.
            GlobalScope.launch(Dispatchers.IO) {

                POPAnalyticsManager.getInstance(getApplication()).sendLogoutEvent()
                POPSharedPreferencesManager.sendEventUserPropertyDisabled = true
                POPSharedPreferencesManager.isNotFirstSession = false
            }
        }
    }

}
