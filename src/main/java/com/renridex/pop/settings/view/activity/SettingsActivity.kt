/*
 * Shows a settings screen for legal documents, link-suggestion settings, sound muting, language
 * choice and logout. onCreate gets the SettingsViewModel, then initUi sends an analytics event,
 * wires the click handlers, subscribes to three LiveData streams and syncs the mute switch from
 * shared preferences. Login state, the language list and the selected position flow from the view
 * model into the logout row and the language spinner. When the user picks a language, its code is
 * written to preferences and the position goes back to the view model. Results reach the caller
 * through setResult before finish: a NEWS result from link suggestions is passed on, and logout
 * returns code 666 with the tab uids.
 */
package com.renridex.pop.settings.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import com.renridex.pop.R
import com.renridex.pop.legal.LegalDocType
import com.renridex.pop.legalDocument.view.activity.LegalDocumentActivity
import com.renridex.pop.linksSuggestion.view.activity.LinksSuggestionSettingsActivity
import com.renridex.pop.settings.viewmodels.SettingsViewModel
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.poplib.manager.Feature
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPLanguagesManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import org.jetbrains.anko.sdk21.coroutines.onClick

class SettingsActivity : BaseActivity(), AdapterView.OnItemSelectedListener {
    private lateinit var viewModel: SettingsViewModel
    /**
     * Set by the first onItemSelected callback, which comes from the spinner's setup and not from
     * the user; only later callbacks change the language.
     */
    private var isSpinnerPrimed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        viewModel = ViewModelProvider(this).get(SettingsViewModel::class.java)

        initUi()
    }

    override fun finish() {
        super.finish()
        // The close button, the logout confirmation and the NEWS result branch all go through this
        // override, so they all get the slide-out-bottom exit animation.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    // Función para lanzar la configuración de LinksSuggestionSettingsActivity
    private fun openLinksSuggestionSettings() {
        val intent = Intent(this, LinksSuggestionSettingsActivity::class.java)
        // Pasar el feature específico. En este caso, lo pasamos como NEWS.
        intent.putExtra("EXTRA_FEATURE", Feature.NEWS.name)
        // Request code 6001 is the one onActivityResult matches, and the NEWS extra sent here is
        // the value that handler checks to decide whether to close.
        startActivityForResult(intent, 6001)
        overridePendingTransition(R.anim.slide_in_top, R.anim.stay)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result, or one with no intent, is ignored and the screen stays open.
        if (resultCode != Activity.RESULT_OK || data == null) return

        when (requestCode) {
            6001 -> {
                data.getStringExtra("EXTRA_FEATURE")?.let { featureString ->
                    when (Feature.valueOf(featureString)) {
                        Feature.NEWS -> {
                            setResult(Activity.RESULT_OK, data)
                            finish()
                        }
                        else -> Unit
                    }
                }
            }
        }
    }

    private fun initUi() {
        POPAnalyticsManager.getInstance(application).also {
            it.sendOpenDownloadManagerEvent()
        }

        applyStatusBarColor(BaseActivity.StatusBarColor.PALE_LILAC)

        setupClickListeners()
        observeViewModel()
        loadMuteState()
    }

    private fun setupClickListeners() {
        findViewById<ImageView>(R.id.closeImageView).onClick {
            finish()
        }
        findViewById<LinearLayout>(R.id.settingsPrivacy).onClick {
            openPrivacyPolicy()
        }
        findViewById<LinearLayout>(R.id.settingsTerms).onClick {
            openTermsOfService()
        }
        findViewById<LinearLayout>(R.id.settingsInterestsLayout).onClick {
            openLinksSuggestionSettings()
        }
        findViewById<LinearLayout>(R.id.settingsLogout).onClick {
            showLogoutConfirmation()
        }
        // The preference is written first, and loadMuteState then reads it back into the switch,
        // so the switch shows the stored value.
        findViewById<SwitchCompat>(R.id.settingsMuteSwitch).onClick { view ->
            val isChecked = (view as SwitchCompat).isChecked
            POPSharedPreferencesManager.soundsMuted = isChecked
            loadMuteState()
        }
        // Selections are handled by this activity's onItemSelected.
        findViewById<Spinner>(R.id.profileLanguageSpinner).onItemSelectedListener = this
    }

    private fun observeViewModel() {
        with(viewModel) {
            getConnectedLiveData().observe(this@SettingsActivity) { isLogged ->
                setLogoutVisible(isLogged)
            }
            getLanguagesLiveData().observe(this@SettingsActivity) { languages ->
                setLanguageOptions(languages)
            }
            getLanguagePositionLiveData().observe(this@SettingsActivity) { position ->
                setSpinnerSelection(position!!)
            }
        }
    }

    private fun loadMuteState() {
        findViewById<SwitchCompat>(R.id.settingsMuteSwitch).isChecked =
            POPSharedPreferencesManager.soundsMuted
    }

    private fun openPrivacyPolicy() {
        openLegalDocument(LegalDocType.PRIVACY_POLICY.url)
    }

    private fun openTermsOfService() {
        openLegalDocument(LegalDocType.TERMS_OF_SERVICE.url)
    }

    private fun openLegalDocument(url: String) {
        val intent = Intent(this, LegalDocumentActivity::class.java).apply {
            putExtra("EXTRA_LEGAL_DOCUMENT_URL", url)
        }
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_top, R.anim.stay)
    }

    private fun setLogoutVisible(isLogged: Boolean) {
        if (isLogged) {
            findViewById<LinearLayout>(R.id.settingsLogout).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.settingsLogout).visibility = View.GONE
        }
    }

    private fun showLogoutConfirmation() {
        showAlert(
            getString(R.string.nav_menu_logout_confirmation),
            getString(R.string.ok),
            {
                Intent().apply {
                    // The uids are put under the CLEAR_ALL_TABS key with result code 666. The
                    // result is set before logout() and finish() so that the caller receives it
                    // when this screen closes.
                    putStringArrayListExtra("CLEAR_ALL_TABS", viewModel.tabUids)
                }.also {
                    setResult(666, it)
                }
                viewModel.logout()
                finish()
            },
            getString(R.string.cancel),
            {}
        )
    }

    private fun setLanguageOptions(_languages: ArrayList<String>?) {
        // A null list leaves the spinner as it was; each non-null list replaces the adapter with a
        // new one.
        _languages?.apply {
            val adapter = ArrayAdapter(
                this@SettingsActivity,
                R.layout.activity_settings_spinner_item,
                _languages
            )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            findViewById<Spinner>(R.id.profileLanguageSpinner).adapter = adapter
        }
    }

    private fun setSpinnerSelection(languagePosition: Int) {
        findViewById<Spinner>(R.id.profileLanguageSpinner).setSelection(languagePosition)
    }

    /**
     * Example: with languages [A, B, C], the setup callback is skipped. If the user then picks
     * position 2, the name C is looked up and its code stored as currentLanguage, and 2 is sent to
     * the view model. If getByName returns null, nothing is stored.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        parent?.apply {
            // The first selection comes from the spinner's initial setup, not from the user
            if (!isSpinnerPrimed) {
                isSpinnerPrimed = true
                return
            } else {
                POPLanguagesManager.getInstance(this@SettingsActivity)
                    .getByName(parent.getItemAtPosition(position) as String)?.let { language ->
                        POPSharedPreferencesManager.currentLanguage = language.code
                        viewModel.setLanguagePosition(position)
                    }
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
