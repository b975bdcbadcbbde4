/*
 * Collects app events and user properties and forwards each one to three analytics backends:
 * Amplitude, Firebase Analytics and the Facebook app events logger. Public send methods build a
 * small map from readable keys to values and pass it to sendEvent. sendEvent hands the map to
 * Amplitude as JSON, and to the other two as a Bundle that getBundle builds with spaces turned
 * into underscores. User properties take a similar path through setUserProperty or
 * setUserProperties, while buildUserProperties gathers a full snapshot from the auth, topic,
 * feature, room and preference managers. The instance keeps some state between calls: the session
 * start time, a running order and last domain for service visits, and two flags recorded when
 * suggestion links are shown.
 */
package com.renridex.poplib.manager

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import com.renridex.pop.services.ServiceManager
import com.renridex.poplib.helpers.SingletonHolder
import com.renridex.poplib.model.realmPersisted.ContactR
import com.amplitude.api.Amplitude
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.i18n.phonenumbers.PhoneNumberUtil
import org.json.JSONObject

/**
 * The companion extends SingletonHolder with the private constructor reference, so callers get the
 * instance through it and cannot construct one. The stored context is what every Firebase,
 * Facebook logger and manager lookup below receives.
 */
class POPAnalyticsManager private constructor(val context: Context) {

    companion object : SingletonHolder<POPAnalyticsManager, Context>(::POPAnalyticsManager)

    private val TAG = "POPAnalyticsManager"

    /**
     * Keys and event names below are readable strings with spaces. Amplitude receives them as
     * written, while Firebase and the Bundle path replace each space with an underscore, so
     * renaming one changes the name on every backend.
     */
    private val ORIGIN = "Origin"
    private val CAMPAIGN = "Campaign"
    private val CHANNEL = "Channel"
    private val CITY = "City"
    private val USERNAME = "Username"
    private val FIRSTNAME = "First Name"
    private val LASTNAME = "Last name"
    private val NAME = "Name"
    private val IDENTITY = "Identity"

    private val USER_PHONE_COUNTRY_CODE = "Country Code"
    private val USER_COUNTRY = "Country settings"
    private val PIN_VALID = "Pin valid"
    private val USE_BIOMETRIC_ACCESS = "Use Biometric Access"
    private val AUTO_LOCK_ENABLED = "Auto lock enabled"
    private val AUTO_LOCK_DURATION = "Auto lock duration"
    private val SUCCESS = "Success"

    private val DURATION = "Duration"

    private val HAS_ACCOUNT = "Has account"
    private val FINISHED_ONBOARDING = "Finished Onboarding"
    private val HOME_SEARCH = "Home Search"

    private val WEBSITE = "Website"

    private val SOURCE_CHANNEL = "Source channel"
    private val SOURCE_CAMPAIGN = "Source campaign"
    private val SOURCE_USERNAME = "Source username"

    private val PERMISSON_CONTACT = "Contacts List"
    private val DIRECTORY_CONTACT = "Directory contacts"

    private val ROOM_WITH_USERS_ACTIVE = "Active rooms with users"
    private val DIRECT_ROOM_WITH_USERS_ACTIVE = "direct rooms w users"
    private val GROUP_ROOM_WITH_USERS_ACTIVE = "groups w users"

    private val ROOM_ACTIVE = "Room Active"
    private val TOPIC_ACTIVE = "Topic Active"
    private val SESSION_ACTIVE = "Sessions Active"
    private val PERSONAL_SESSION_ACTIVE = "Personal Sessions Active"

    private val POP_FRIENDS = "POP Friends"

    private val ORDER = "Order"

    private val FREE_SPACE = "Free Space"

    private val CURRENT_VARIATION = "Variation"

    private val DEFAULT_BROWSER = "Default Browser"
    private val DEFAULT_SEARCH_PROVIDER = "Default Search Provider"
    private val ADBLOCKER_ENABLED = "Adblocker Enabled"

    private val CARD_SENT = "Card Sent"
    private val CARD_SAVED = "Card Saved"

    private val FIRST_SESSION = "First Session"
    private val SESSION_EVENT = "Session"
    private val SHARE_LINK_EVENT = "Share Link"
    private val OPEN_SERVICE_PICKER = "Open Service Picker"
    /**
     * The step names are offset by one from the index that sendOnBoardingWelcomeStep receives:
     * index 1 maps to Step 2.
     */
    private val ONBOARDING_WELCOME = "OB Welcome"
    private val ONBOARDING_WELCOME_STEP_2 = "OB Welcome Step 2"
    private val ONBOARDING_WELCOME_STEP_3 = "OB Welcome Step 3"
    private val ONBOARDING_WELCOME_STEP_4 = "OB Welcome Step 4"
    private val ONBOARDING_WELCOME_START = "OB Welcome Start"
    private val ONBOARDING_WELCOME_OPEN_LEGAL_DOCUMENTS = "OB Open Legal Documents"
    private val ONBOARDING_PIN = "OB Pin"
    private val ONBOARDING_PIN_LATER = "OB Pin Later"
    private val ONBOARDING_PIN_SET = "OB Pin Set"
    private val ONBOARDING_PIN_CONFIRM = "OB Pin Confirm"
    private val ONBOARDING_USE_BIOMETRIC = "OB Use Biometric"
    private val ONBOARDING_SETUP_BIOMETRIC = "OB Setup Biometric"
    private val ONBOARDING_PHONE = "OB Phone"
    private val ONBOARDING_ASK_PIN = "OB Ask OTP"
    private val ONBOARDING_OTP = "OB OTP"
    private val ONBOARDING_LOGIN = "OB Login"
    private val ONBOARDING_SIGNUP = "OB Signup"
    private val ONBOARDING_CELEBRATION = "OB Celebration"
    private val ONBOARDING_PROFILE = "OB Profile"
    private val ONBOARDING_ROOM = "OB Room"
    private val ONBOARDING_INVITE = "OB Invite"
    private val ONBOARDING_INVITE_ACTION = "OB Invite Action"
    private val ONBOARDING_INVITE_SKIP = "OB Invite Skip"
    private val ONBOARDING_INVITE_DONE = "OB Invite Done"
    private val ONBOARDING_ENDED = "OB Ended"
    private val ONBOARDING_PERMISSION = "OB Permission"
    private val ONBOARDING_CELEBRATION_SKIP = "OB Celebration Skip"
    private val CREATE_INVITATION_LINK = "Create Invitation Link"

    private var INVITE_FROM_BANNER_FROM_ROOM = "Invite from room banner"
    private val ONBOARDING_FROM_BURGER_MENU = "OB Login/Signup from Burger"
    private val ONBOARDING_FROM_FEATURE_INFO = "OB Login/Signup from Info"
    private val ONBOARDING_FROM_INVITE = "OB Login/Signup from Invite"

    private val CREATE_ROOM_FROM_FEATURE_INFO = "Create room from feature info"
    private val CREATE_ROOM_FROM_INPUT_BUTTON = "Create room from input button"
    private val CREATE_ROOM_FROM_CELEBRATION = "Create room from celebration"
    private val PERFORMANCE_WARNING_POPUP = "Performance warning popup"

    private val TUTORIAL_ROOM_SELECTOR = "Tuto Room Selector"
    private val TUTORIAL_CHAT_INPUT = "Tuto Chat Input"
    private val TUTORIAL_EDIT_INTERESTS = "Tuto Edit Interests"
    private val TUTORIAL_ADD_SERVICE = "Tuto Add Service"
    private val TUTORIAL_SEARCH = "Tuto Search"

    private val SHOW_SUGGESTION_LINKS_EVENT = "Show suggestion links"
    private val SEND_SUGGESTION_EVENT = "Send suggestion link"
    private val OPEN_CHATBOT_LINK_EVENT = "Open chatbot link"

    private val HOME_LINK_LOAD_MORE = "Home link load more"
    private val HOME_LINK_OPEN = "Home link open"
    private val HOME_LINK_SHARE = "Home link share"

    private val CATEGORY = "Category"

    private val FROM_BUTTON = "from button"
    private val FROM_CHATBOT = "from chatbot"
    private val URL = "Url"
    private val DOMAIN = "Domain"
    private val IS_INVITE = "Is invite"
    private val IS_INVITE_SUCCESSFUL = "Is invite successful"
    private val IS_INVITE_EXPIRED = "Is invite expired"
    private val IS_INVITE_ROOM_FULL = "Is invite room full"

    private val DRAGDROP_EVENT = "Drag_Dropped services"
    private val TRANSLATE_PAGE_EVENT = "Translate page"
    private val OPEN_DESKTOP_MODE_EVENT = "Open Desktop Mode"
    private val SHARE_PAGE_EVENT = "Share page"
    private val ADD_FAVOURITE_EVENT = "Add Favourite"
    private val REMOVE_FAVOURITE_EVENT = "Remove Favourite"
    private val PARAM_NUMBER_FAVOURITES = "Number favourites"

    private val CAPTURE_EVENT = "Capture"
    private val CAPTURE_SAVE_EVENT = "Capture And Save"
    private val OPEN_BURGER_MENU_EVENT = "Open Burger Menu"
    private val ADD_USER_EVENT = "Add User"
    private val LOGOUT_EVENT = "Logout"
    private val SERVICE_EVENT = "Service"
    private val EXTERNAL_SHARE = "External Share"

    private val WEBCHAT_NEW_CHAT = "Webchat New Chat"
    private val WEBCHAT_NEW_GROUP = "Webchat New Group"
    private val WEBCHAT_OPEN_ADD_CONTACT = "Webchat Open Add Contact"
    private val WEBCHAT_ADD_CONTACT = "Webchat Add Contact"
    private val OPEN_ADD_CONTACT_TO_WEBCHAT = "Open Add Contact to Webchat"
    private val ADD_CONTACT_TO_WEBCHAT = "Add Contact to Webchat"

    private val VISIT_MULTITAB_EVENT = "Visit MultiTab"
    private val CREATE_TAB_EVENT = "Create Tab"
    private val DELETE_TAB_EVENT = "Delete Tab"
    /**
     * This is the same text as FROM_BURGER_MENU, so both land under one key name on the backends.
     */
    private val CREATE_TAB_FROM_BURGER_MENU = "From Burger Menu"
    private val CREATE_TAB_FROM_MULTITAB = "From MultiTab"
    private val DELETE_ONE_TAB = "One tab"
    private val DELETE_ALL_TABS = "All tabs"

    private val FROM_PICKER = "From Picker"
    private val FROM_SERVICE_SAVER = "From Suggestion"
    private val FROM_SEARCH_WEBAPPS = "From Search Webapp"

    private val START_DOWNLOAD_EVENT = "Start Download"
    private val OPEN_DOWNLOAD_MANAGER_EVENT = "Open Download Manager"

    private val ORGANIZE_SERVICE = "Organize Service"

    private val SEND_CHAT_MESSAGE_EVENT = "Send chat message"

    private val EXPLORE_CHAT_EVENT = "Explore chat"
    private val DISCARD_CHAT_OVERLAY_ITEM_EVENT = "Discard chat overlay item"

    private val OPEN_EMOJI_KEYBOARD_EVENT = "Open Emoji Keyboard"

    private val HAS_POV = "Has Pov"
    private val HAS_STICKER = "Has Sticker"
    private val HAS_GIF = "Has Gif"
    private val ROOM_TYPE = "Room Type"
    private val IS_FORWADED = "Is Forwarded"

    private val HISTORY_VISIT = "Visit History"
    private val HISTORY_REMOVE_ITEM = "Remove History Item"
    private val HISTORY_CLEAR_HISTORY = "Clear History"
    private val HISTORY_CLEAR_LINKS = "Clear Links"
    private val HISTORY_CLEAR_COOKIES = "Clear Cookies"
    private val HISTORY_CLEAR_SUGGESTIONS = "Clear Suggestions"

    /**
     * Start of the current session in wall-clock milliseconds. It is set when the instance is
     * created and again by resetAppStartTime, and sendSessionTime reads it to compute the
     * duration.
     */
    private var appStartTime: Long = System.currentTimeMillis()

    /**
     * Running counter sent as Order with each Service event. It starts at 1, grows only after an
     * event is actually sent, and never resets within this instance.
     */
    private var serviceEventOrder = 1
    /**
     * Domain of the last Service event sent, null until the first one. Since serviceDomain never
     * returns null, the first visit always passes the duplicate check.
     */
    private var lastEventDomain: String? = null

    /**
     * sendShowSuggestionLinksEvent sets these and sendSendSuggestionEvent reads them, so a sent
     * suggestion is tagged with how the most recent suggestion list was opened. Both stay false
     * until the list is first shown.
     */
    private var openedFromButton = false
    private var openedFromChatBot = false

    private val SERVICE_PICKER_WISH = "Service Picker Wish"
    private val SERVICE_WISH_NAME = "Service Wish Name"

    private val MEDIALIBRARY_VISIT = "Visit Media Library"
    private val CATEGORIES_EDIT_VISIT = "Visit Categories Edit"

    private val FEATURE_OPEN_INFO = "Open Feature Info"
    private val FEATURE_INFO_CANCEL = "Feature Info Cancel"
    private val FEATURE_INFO_DISABLE = "Feature Info Disable"

    private val ENABLE_FEATURE = "Enable Feature"
    private val DISABLE_FEATURE = "Disable Feature"

    private val FEATURE_NAME = "Feature"

    private val FROM_BURGER_MENU = "From Burger Menu"

    private val FROM_RULE = "From Rule"

    private val FEATURES_ENABLED = "Features Enabled"
    private val FEATURES_ON_HOME = "Features On Home"
    private val FEATURES_HIDDEN_HOME = "Features Hidden from Home"
    private val BROWSER_FEATURE_ENABLED = "Browser Feature Enabled"
    private val SEARCH_FEATURE_ENABLED = "Search Feature Enabled"
    private val SERVICES_FEATURE_ENABLED = "Services Feature Enabled"
    private val NEWS_FEATURE_ENABLED = "News Feature Enabled"
    private val ADBLOCKER_FEATURE_ENABLED = "AdBlocker Feature Enabled"
    private val SHIELD_FEATURE_ENABLED = "Shield Feature Enabled"
    private val HISTORY_FEATURE_ENABLED = "History Feature Enabled"
    private val CHAT_FEATURE_ENABLED = "Chat Feature Enabled"
    private val APPLOCK_FEATURE_ENABLED = "App Lock Feature Enabled"

    private val BOOKMARKS_VISIT = "Visit Bookmarks"
    private val OPEN_BOOKMARK = "Open Bookmark"
    private val BOOKMARK_SAVE = "Saving Bookmark"

    private val UNLOCK_APP = "Unlock app"
    private val UNLOCK_APP_FAILED = "Unlock app failed"
    private val OPEN_APP_LOCK_SETTINGS = "Open app lock settings"
    private val CHANGE_PIN = "Change pin"
    private val WITH_PIN = "With pin"

    private val PROFILE_VISIT = "Visit Profile"

    /**
     * Builds the full property snapshot that sendUserParams sends, reading every manager at call
     * time. Onboarding, lock, feature, variation, remote config, browser, ad blocker, saved cards,
     * room counts and free space are always included.
     */
    private fun buildUserProperties(): HashMap<String, Any> {
        val authManager = POPAuthManager.getInstance(context)
        val topicManager = POPTopicManager.getInstance(context)
        val featureManager = POPFeatureManager.getInstance(context)

        val params = HashMap<String, Any>()
        params[FINISHED_ONBOARDING] = POPSharedPreferencesManager.didFinishOnboarding

        // Account fields are added only when connected. A disconnected user's map lacks username,
        // names, identity, cards sent and friend count rather than holding empty values.
        if (POPAuthManager.getInstance(context).isConnected()) {
            params[HAS_ACCOUNT] = true
            params[USERNAME] = authManager.usernameString
            params[NAME] = authManager.name
            params[FIRSTNAME] = authManager.firstName
            params[LASTNAME] = authManager.lastName
            params[IDENTITY] = authManager.uid
            params[CARD_SENT] = topicManager.numberTopicSent
            params[POP_FRIENDS] = ContactR.contactCount

            // Country data comes from the stored phone number. Any parse failure is swallowed, so
            // both country keys are left out while the rest of the map is still sent.
            try {
                val pn = PhoneNumberUtil.getInstance().parse(authManager.getPhoneNumberString(), "")
                pn.countryCode
                params[USER_PHONE_COUNTRY_CODE] = pn.countryCode
                // Example: a number parsed with calling code 33 gives Country Code 33 and the
                // region code libphonenumber maps it to, FR.
                params[USER_COUNTRY] = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(pn.countryCode)
            } catch (ex: Exception) {}
        } else {
            params[HAS_ACCOUNT] = false
        }
        // DISABLED and LATER both count as no auto lock, reported as enabled false with duration
        // -1.
        if (POPSharedPreferencesManager.appLockMode == LockMode.DISABLED || POPSharedPreferencesManager.appLockMode == LockMode.LATER) {
            params[AUTO_LOCK_ENABLED] = false
            params[AUTO_LOCK_DURATION] = -1
        } else {
            params[AUTO_LOCK_ENABLED] = true
            // Each timed mode maps to a fixed number, e.g. TIME2 gives 5. Any other mode reports
            // enabled true with duration -1.
            params[AUTO_LOCK_DURATION] = when (POPSharedPreferencesManager.appLockMode) {
                LockMode.TIME1 -> 1
                LockMode.TIME2 -> 5
                LockMode.TIME3 -> 60
                LockMode.TIME4 -> 300
                else -> -1
            }
        }
        params[USE_BIOMETRIC_ACCESS] = POPSharedPreferencesManager.hasFingerPrintActivated
        // Each feature list is flattened into one string of toString forms separated by single
        // spaces, because the backends take scalar values. For example, two features printing as
        // BROWSER and CHAT become "BROWSER CHAT".
        params[FEATURES_ENABLED] = featureManager.enabledFeatures().map { it.toString() }.joinToString(" ")
        params[FEATURES_ON_HOME] = featureManager.featuresDisplayedOnHome().map { it.toString() }.joinToString(" ")
        params[FEATURES_HIDDEN_HOME] = featureManager.featuresHiddenOnHome().map { it.toString() }.joinToString(" ")
        params[BROWSER_FEATURE_ENABLED] = featureManager.isFeatureEnabled(Feature.BROWSER)
        params[SEARCH_FEATURE_ENABLED] = featureManager.isFeatureEnabled(Feature.SEARCH)
        params[SERVICES_FEATURE_ENABLED] = featureManager.isFeatureEnabled(Feature.SERVICES)
        params[NEWS_FEATURE_ENABLED] = featureManager.isFeatureEnabled(Feature.NEWS)
        params[ADBLOCKER_FEATURE_ENABLED] = featureManager.isFeatureEnabled(Feature.ADBLOCKER)
        params[SHIELD_FEATURE_ENABLED] = featureManager.isFeatureEnabled(Feature.SHIELD)
        params[HISTORY_FEATURE_ENABLED] = featureManager.isFeatureEnabled(Feature.HISTORY)
        params[CHAT_FEATURE_ENABLED] = featureManager.isFeatureEnabled(Feature.CHAT)
        params[APPLOCK_FEATURE_ENABLED] = featureManager.isFeatureEnabled(Feature.APPLOCK)
        // The variation key is set only when a variation exists; otherwise it is absent from the
        // map.
        POPVariationManager.getInstance(context).getCurrentVariation()?.let {
            params[CURRENT_VARIATION] = it.toString()
        }
        val newGroupLabel = FirebaseRemoteConfig.getInstance().getString("new_group_label")
        params["New group label"] = newGroupLabel
        val displayInviteBanner = FirebaseRemoteConfig.getInstance().getString("display_invite_banner")
        // Stored as a Boolean via contains, so any remote value that includes the text true, not
        // only exactly true, counts as true.
        params["Display invite banner"] = displayInviteBanner.contains("true")
        params[DEFAULT_BROWSER] = isDefaultBrowser()
        params[DEFAULT_SEARCH_PROVIDER] = ServiceManager.ServiceNameProvider.getInstance(context).getSearchProvider()
        params[ADBLOCKER_ENABLED] = POPAdBlockManager.getInstance(context).isEnabled()
        params[CARD_SAVED] = topicManager.numberTopicSaved

        // Room, topic and session counts all come from one getActiveElements call, so they
        // describe the same moment.
        val activeElements = POPRoomManager.getInstance(context).getActiveElements()
        params[ROOM_WITH_USERS_ACTIVE] = activeElements.activeRooms
        params[DIRECT_ROOM_WITH_USERS_ACTIVE] = activeElements.activeDirectRooms
        params[GROUP_ROOM_WITH_USERS_ACTIVE] = activeElements.activeGroupRooms
        params[ROOM_ACTIVE] = activeElements.rooms
        params[TOPIC_ACTIVE] = activeElements.topics
        params[SESSION_ACTIVE] = activeElements.sessions
        params[PERSONAL_SESSION_ACTIVE] = activeElements.sessionsInPersonalRoom

        // Free space on the data partition in mebibytes, rounded down by integer division:
        // 5,368,709,120 bytes gives 5120. The result is a Long, which getBundle stores as a
        // string.
        params[FREE_SPACE] = Environment.getDataDirectory().freeSpace / 1024 / 1024

        return params
    }

    /**
     * Converts a parameter map to a Bundle for Firebase and the Facebook logger. Every space in a
     * key becomes an underscore, e.g. "Has account" becomes "Has_account", and each value is put
     * with the matching typed setter.
     */
    private fun getBundle(parameters: HashMap<String, Any>): Bundle {

        val bundle = Bundle()

        for (s in parameters.keys) {

            val key = s.replace(" ", "_")
            val value = parameters[s]

            // String is tested before CharSequence, so the CharSequence branch only catches other
            // CharSequence types. There is no Long branch, so values such as session duration or
            // free space fall through to their string form.
            when (value) {
                is String -> {
                    bundle.putString(key, value)
                }
                is Char -> {
                    bundle.putChar(key, value)
                }
                is Int -> {
                    bundle.putInt(key, value)
                }
                is Float -> {
                    bundle.putFloat(key, value)
                }
                is FloatArray -> {
                    bundle.putFloatArray(key, value)
                }
                is Boolean -> {
                    bundle.putBoolean(key, value)
                }
                is CharArray -> {
                    bundle.putCharArray(key, value)
                }
                is CharSequence -> {
                    bundle.putCharSequence(key, value)
                }
                else -> {
                    // any other type is stored as its string form
                    bundle.putString(key, value.toString())
                }
            }

        }

        return bundle
    }

    /**
     * Checks whether this app is the default handler for http links. It resolves a generic VIEW
     * intent with MATCH_DEFAULT_ONLY and compares the resolved package with this app's. If nothing
     * resolves, the null package makes the result false.
     */
    private fun isDefaultBrowser(): Boolean {
        val browserIntent = Intent("android.intent.action.VIEW", Uri.parse("http://"))
        val resolveInfo = context.packageManager.resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY)
        val currentDefaultPackage = resolveInfo?.activityInfo?.packageName
        return currentDefaultPackage == context.packageName
    }

    /**
     * Sends an event without parameters to all three backends. Only the Firebase name has its
     * spaces replaced, e.g. "Open Burger Menu" becomes "Open_Burger_Menu"; Amplitude and the
     * Facebook logger get the name as written.
     */
    private fun sendEvent(name: String) {
        val amplitude = Amplitude.getInstance()
        amplitude.logEvent(name)
        FirebaseAnalytics.getInstance(context).logEvent(name.replace(" ", "_"), null)
        AppEventsLogger.newLogger(context).logEvent(name)
    }

    /**
     * Variant with parameters. Amplitude receives the map as JSON with the original spaced keys
     * and native value types. Firebase and the Facebook logger share one Bundle from getBundle
     * with underscored keys. Only Firebase gets an underscored event name.
     */
    private fun sendEvent(name: String, parameters: HashMap<String, Any>) {
        val amplitude = Amplitude.getInstance()
        amplitude.logEvent(name, JSONObject(parameters))
        val bundle = getBundle(parameters)
        FirebaseAnalytics.getInstance(context).logEvent(name.replace(" ", "_"), bundle)

        AppEventsLogger.newLogger(context).logEvent(name, bundle)
    }

    private fun serviceDomain(url: String): String {
        val uri = Uri.parse(url)
        var domain = uri.host ?: ""
        if(domain.length > 3 && (domain.subSequence(0,4)=="www.")){
            domain = domain.removeRange(0, 4)
        }
        return domain
    }

    /**
     * Initialises the default Amplitude instance with this manager's context and turns on
     * foreground tracking for the application. Amplitude.getInstance in the other methods returns
     * that same default instance.
     */
    fun initAnalytics(application: Application) {
        // Obtain the FirebaseAnalytics instance.
        val firebaseAnalytics = FirebaseAnalytics.getInstance(application)

        // Obtain the Amplitude instance.
        val amplitude = Amplitude.getInstance()
        amplitude.initialize(context, "YOUR_AMPLITUDE_API_KEY")
        amplitude.enableForegroundTracking(application)
    }

    /**
     * This is the only method here that checks sendEventUserPropertyDisabled; all the other
     * property and event methods send regardless of it.
     */
    fun numberOfContacts(value: Int) {
        if (POPSharedPreferencesManager.sendEventUserPropertyDisabled) return
        setUserProperty(DIRECTORY_CONTACT, value)
    }

    /**
     * Sets only the user id on Amplitude and Firebase; the property snapshot is sent separately
     * through sendUserParams.
     */
    fun onUserLogin() {
        setUserIdentity(POPAuthManager.getInstance(context).uid)
    }

    fun permissionContacts(permissionGiven: Boolean) {
        setUserProperty(PERMISSON_CONTACT, permissionGiven)
    }

    private fun removeUserProperty(name: String) {
    }

    /**
     * The identity goes to Amplitude and Firebase only; the Facebook logger is not given a user id
     * here.
     */
    private fun setUserIdentity(uid: String) {
        val amplitude = Amplitude.getInstance()
        amplitude.setUserId(uid)
        FirebaseAnalytics.getInstance(context).setUserId(uid)
    }

    /**
     * Sends a whole map as user properties. Firebase keys are underscored and cut to 24
     * characters, e.g. "Features Hidden from Home" becomes "Features_Hidden_from_Hom". Every
     * Firebase value is sent as its toString form, so true becomes "true". Amplitude gets the full
     * keys and native types.
     */
    private fun setUserProperties(parameters: HashMap<String, Any>) {
        val amplitude = Amplitude.getInstance()
        amplitude.setUserProperties(JSONObject(parameters))
        for (key in parameters.keys) {
            FirebaseAnalytics.getInstance(context).setUserProperty(key.replace(" ", "_").take(24), parameters[key].toString())
        }

        val bundle = getBundle(parameters)
        AppEventsLogger.updateUserProperties(bundle) { }
    }

    /**
     * Single-property version of setUserProperties. Here the Firebase key is underscored but not
     * cut to 24 characters, so longer keys passed to this method reach Firebase at full length.
     */
    private fun setUserProperty(key: String, value: Any) {
        val parameters = HashMap<String, Any>()
        parameters[key] = value
        val amplitude = Amplitude.getInstance()
        amplitude.setUserProperties(JSONObject(parameters))
        FirebaseAnalytics.getInstance(context).setUserProperty(key.replace(" ", "_"), value.toString())

        val bundle = getBundle(parameters)
        AppEventsLogger.updateUserProperties(bundle) { }
    }

    /**
     * Restarts the session clock that sendSessionTime uses. No other method of this class calls
     * it, so the caller decides when a session begins.
     */
    fun resetAppStartTime() {
        appStartTime = System.currentTimeMillis()
    }

    /**
     * trackAdd gates only the Add Favourite event. The favourite count property is refreshed on
     * every call, so silent adds still keep it current. The count is read at call time, so it
     * includes the new favourite only if the caller has already stored it.
     */
    fun addFavourite(
        url: String,
        trackAdd: Boolean,
        isFromPicker: Boolean,
        isFromServiceSaver: Boolean,
        isFromSearchWebApps: Boolean
    ) {
        if (trackAdd) {
            val parameters = HashMap<String, Any>()
            parameters[FROM_PICKER] = isFromPicker
            parameters[FROM_SERVICE_SAVER] = isFromServiceSaver
            parameters[FROM_SEARCH_WEBAPPS] = isFromSearchWebApps
            parameters[WEBSITE] = serviceDomain(url)

            sendEvent(ADD_FAVOURITE_EVENT, parameters)
        }

        setUserProperty(PARAM_NUMBER_FAVOURITES, ServiceManager.ServiceNameProvider.getInstance(context).getFavouriteCount())
    }

    /**
     * Removal always sends the event, then refreshes the favourite count by reading the service
     * name provider at call time.
     */
    fun removeFavourite(url: String) {
        val parameters = HashMap<String, Any>()
        parameters[WEBSITE] = serviceDomain(url)

        sendEvent(REMOVE_FAVOURITE_EVENT, parameters)

        setUserProperty(PARAM_NUMBER_FAVOURITES, ServiceManager.ServiceNameProvider.getInstance(context).getFavouriteCount())
    }

    fun saveBookmarkEvent(url: String) {
        val parameters = HashMap<String, Any>()
        parameters[DOMAIN] = serviceDomain(url)
        sendEvent(BOOKMARK_SAVE, parameters)
    }

    fun sendAddContactToWebchatEvent() {
        sendEvent(ADD_CONTACT_TO_WEBCHAT)
    }

    fun sendAddUserEvent(username: String) {
        val parameters = HashMap<String, Any>()
        parameters[USERNAME] = username

        sendEvent(ADD_USER_EVENT, parameters)
    }

    fun sendCaptureAndSaveEvent() {
        sendEvent(CAPTURE_SAVE_EVENT)
    }

    fun sendCaptureEvent() {
        sendEvent(CAPTURE_EVENT)
    }

    fun sendChangePinEvent() {
        sendEvent(CHANGE_PIN)
    }

    /**
     * Sends one Clear History event whose three flags record which of cookies, links and
     * suggestions were cleared.
     */
    fun sendClearHistoryEvent(clearCookies: Boolean, clearLinks: Boolean, clearSuggestion: Boolean) {
        val parameters = HashMap<String, Any>()
        parameters[HISTORY_CLEAR_COOKIES] = clearCookies
        parameters[HISTORY_CLEAR_LINKS] = clearLinks
        parameters[HISTORY_CLEAR_SUGGESTIONS] = clearSuggestion
        sendEvent(HISTORY_CLEAR_HISTORY, parameters)
    }

    fun sendCreateInvitation() {
        sendEvent(CREATE_INVITATION_LINK)
    }

    fun sendCreateRoomFromCelebration() {
        sendEvent(CREATE_ROOM_FROM_CELEBRATION)
    }

    fun sendCreateRoomFromChatBarButton() {
        sendEvent(CREATE_ROOM_FROM_INPUT_BUTTON)
    }

    fun sendCreateRoomFromFeatureInfo() {
        sendEvent(CREATE_ROOM_FROM_FEATURE_INFO)
    }

    /**
     * Both create-tab methods send the same event name with complementary flags, so exactly one of
     * From Burger Menu and From MultiTab is true.
     */
    fun sendCreateTabFromBurgerMenuEvent() {
        val parameters = HashMap<String, Any>()
        parameters[CREATE_TAB_FROM_MULTITAB] = false
        parameters[CREATE_TAB_FROM_BURGER_MENU] = true

        sendEvent(CREATE_TAB_EVENT, parameters)
    }

    fun sendCreateTabFromMultiTabEvent() {
        val parameters = HashMap<String, Any>()
        parameters[CREATE_TAB_FROM_MULTITAB] = true
        parameters[CREATE_TAB_FROM_BURGER_MENU] = false

        sendEvent(CREATE_TAB_EVENT, parameters)
    }

    /**
     * Delete events likewise share one event name, with complementary One tab and All tabs flags.
     */
    fun sendDeleteAllTabsEvent() {
        val parameters = HashMap<String, Any>()
        parameters[DELETE_ONE_TAB] = false
        parameters[DELETE_ALL_TABS] = true
        sendEvent(DELETE_TAB_EVENT, parameters)
    }

    fun sendDeleteOneTabEvent() {
        val parameters = HashMap<String, Any>()
        parameters[DELETE_ONE_TAB] = true
        parameters[DELETE_ALL_TABS] = false
        sendEvent(DELETE_TAB_EVENT, parameters)
    }

    /**
     * After the event, the full user property snapshot is rebuilt and sent so the feature flag
     * properties follow the change. This works only if the feature manager already shows the
     * disabled state when this runs.
     */
    fun sendDisableFeature(feature: String, fromBurgerMenu: Boolean) {
        val parameters = HashMap<String, Any>()
        parameters[FEATURE_NAME] = feature
        parameters[FROM_BURGER_MENU] = fromBurgerMenu

        sendEvent(DISABLE_FEATURE, parameters)

        sendUserParams()
    }

    fun sendDiscardChatOverlayItemEvent() {
        sendEvent(DISCARD_CHAT_OVERLAY_ITEM_EVENT)
    }

    fun sendDownloadStartEvent(){
        sendEvent(START_DOWNLOAD_EVENT)
    }

    fun sendDragDropEvent() {
        sendEvent(DRAGDROP_EVENT)
    }

    /**
     * Same pattern as sendDisableFeature, with From Rule added. The user params are rebuilt after
     * the event from the current feature manager state.
     */
    fun sendEnableFeature(feature: String, fromBurgerMenu: Boolean, fromRule: Boolean) {
        val parameters = HashMap<String, Any>()
        parameters[FEATURE_NAME] = feature
        parameters[FROM_BURGER_MENU] = fromBurgerMenu
        parameters[FROM_RULE] = fromRule

        sendEvent(ENABLE_FEATURE, parameters)

        sendUserParams()
    }

    fun sendExploreChatEvent() {
        sendEvent(EXPLORE_CHAT_EVENT)
    }

    fun sendExternalShareEvent() {
        sendEvent(EXTERNAL_SHARE)
    }

    fun sendFeatureInfoCancel(feature: String) {
        val parameters = HashMap<String, Any>()
        parameters[FEATURE_NAME] = feature
        sendEvent(FEATURE_INFO_CANCEL, parameters)
    }

    fun sendFeatureInfoDisable(feature: String) {
        val parameters = HashMap<String, Any>()
        parameters[FEATURE_NAME] = feature
        sendEvent(FEATURE_INFO_DISABLE, parameters)
    }

    /**
     * Runs at most once, tracked by the isNotFirstSession flag. A connected user only gets the
     * flag set, with no event. Otherwise the flag is set before anything is sent, so a failure
     * later in this method cannot cause a second First Session event.
     */
    fun sendFirstSession() {
        if (POPSharedPreferencesManager.isNotFirstSession) {
            return
        }

        // check if user is connected
        if (POPAuthManager.getInstance(context).isConnected()) {
            // update sessions
            POPSharedPreferencesManager.isNotFirstSession = true

            return
        }

        POPSharedPreferencesManager.isNotFirstSession = true

        val parameters = HashMap<String, Any>()

        // Attribution values are read from POPBranchManager at call time, so they are recorded
        // only if they were filled in before this runs.
        val origin = POPBranchManager.origin
        parameters[ORIGIN] = origin

        val campaignFromBranch = POPBranchManager.campaign
        // A null or blank campaign is reported as "Standard" in both the event and the Source
        // campaign property, so every first-session event carries a campaign.
        if (campaignFromBranch.isNullOrBlank()) {
            parameters[CAMPAIGN] = "Standard"
            setUserProperty(SOURCE_CAMPAIGN, "Standard")
        } else {
            parameters[CAMPAIGN] = campaignFromBranch
            // Campaign source
            setUserProperty(SOURCE_CAMPAIGN, campaignFromBranch)
        }

        val channelFromBranch = POPBranchManager.channel

        // Channel and username are added to the event and set as source properties only when they
        // are not blank. City goes into the event only and is never set as a property.
        if (!channelFromBranch.isNullOrBlank()) {
            parameters[CHANNEL] = channelFromBranch
            // Channel source
            setUserProperty(SOURCE_CHANNEL, channelFromBranch)
        }

        val cityfromBranch = POPBranchManager.city

        if (!cityfromBranch.isNullOrBlank()) {
            parameters[CITY] = cityfromBranch
        }

        val usernameFromBranch = POPBranchManager.fromUserUserName

        if (!usernameFromBranch.isNullOrBlank()) {
            parameters[USERNAME] = usernameFromBranch
            // Username source

            setUserProperty(SOURCE_USERNAME, usernameFromBranch)
        }

        sendEvent(FIRST_SESSION, parameters)
    }

    fun sendFromInvitationBannerFromRoom() {
        sendEvent(INVITE_FROM_BANNER_FROM_ROOM)
    }

    fun sendHomeLinksLoadMoreEvent() {
        sendEvent(HOME_LINK_LOAD_MORE)
    }

    fun sendHomeLinksOpen(categoryName: String, url: String) {
        val parameters = HashMap<String, Any>()
        parameters[CATEGORY] = categoryName
        parameters[DOMAIN] = serviceDomain(url)
        sendEvent(HOME_LINK_OPEN, parameters)
    }

    fun sendHomeLinksShare(categoryName: String, url: String) {
        val parameters = HashMap<String, Any>()
        parameters[CATEGORY] = categoryName
        parameters[DOMAIN] = serviceDomain(url)
        sendEvent(HOME_LINK_SHARE, parameters)
    }

    fun sendHomeSearchEvent() {
        sendEvent(HOME_SEARCH)
    }

    fun sendLogoutEvent() {
        sendEvent(LOGOUT_EVENT)
    }

    fun sendOnBoardingAskPin() {
        sendEvent(ONBOARDING_ASK_PIN)
    }

    fun sendOnBoardingCelebration(
        isInvite: Boolean,
        isInviteSuccessful: Boolean,
        isExpired: Boolean,
        isRoomFull: Boolean
    ) {
        val parameters = HashMap<String, Any>()
        parameters[IS_INVITE] = isInvite
        parameters[IS_INVITE_SUCCESSFUL] = isInviteSuccessful
        parameters[IS_INVITE_EXPIRED] = isExpired
        parameters[IS_INVITE_ROOM_FULL] = isRoomFull
        sendEvent(ONBOARDING_CELEBRATION, parameters)
    }

    fun sendOnBoardingCelebrationSkip() {
        sendEvent(ONBOARDING_CELEBRATION_SKIP)
    }

    fun sendOnBoardingEnded() {
        sendEvent(ONBOARDING_ENDED)
    }

    fun sendOnBoardingInvite() {
        sendEvent(ONBOARDING_INVITE)
    }

    fun sendOnBoardingInviteAction() {
        sendEvent(ONBOARDING_INVITE_ACTION)
    }

    fun sendOnBoardingInviteDone() {
        sendEvent(ONBOARDING_INVITE_DONE)
    }

    fun sendOnBoardingInviteSkip() {
        sendEvent(ONBOARDING_INVITE_SKIP)
    }

    fun sendOnBoardingLogin() {
        sendEvent(ONBOARDING_LOGIN)
    }

    fun sendOnBoardingOpenLegalDocumentEvent() {
        sendEvent(ONBOARDING_WELCOME_OPEN_LEGAL_DOCUMENTS)
    }

    /**
     * Records the OTP step. The number is parsed with the given region to get a calling code
     * prefixed with "+", e.g. a French number with region FR gives "+33". A parse failure leaves
     * the code empty.
     */
    fun sendOnBoardingOtp(phoneNumber: String, regionCode: String, pinValid: Boolean) {
        var countryCode = ""
        try {
            val pn = PhoneNumberUtil.getInstance().parse(phoneNumber, regionCode)
            countryCode = "+${pn.countryCode}"
        } catch (ex: Exception) {}
        val parameters = HashMap<String, Any>()
        // Pin valid is sent as its string form here, while sendOnBoardingPinConfirm sends the
        // Boolean, so the two events carry different value types under the same key.
        parameters[PIN_VALID] = pinValid.toString()
        parameters[USER_PHONE_COUNTRY_CODE] = countryCode
        sendEvent(ONBOARDING_OTP, parameters)
        // Country settings is set from regionCode on every call. The country code property is set
        // only when parsing produced a code, so a failed parse keeps any earlier value.
        setUserProperty(USER_COUNTRY, regionCode)
        if (countryCode.isNotEmpty())
            setUserProperty(USER_PHONE_COUNTRY_CODE, countryCode)
    }

    fun sendOnBoardingPermission() {
        sendEvent(ONBOARDING_PERMISSION)
    }

    fun sendOnBoardingPhone() {
        sendEvent(ONBOARDING_PHONE)
    }

    fun sendOnBoardingPin() {
        sendEvent(ONBOARDING_PIN)
    }

    fun sendOnBoardingPinConfirm(pinValid: Boolean) {
        val parameters = HashMap<String, Any>()
        parameters[PIN_VALID] = pinValid
        sendEvent(ONBOARDING_PIN_CONFIRM, parameters)
    }

    fun sendOnBoardingPinLater() {
        sendEvent(ONBOARDING_PIN_LATER)
    }

    fun sendOnBoardingPinSet() {
        sendEvent(ONBOARDING_PIN_SET)
    }

    fun sendOnBoardingProfile() {
        sendEvent(ONBOARDING_PROFILE)
    }

    fun sendOnBoardingRoom() {
        sendEvent(ONBOARDING_ROOM)
    }

    fun sendOnBoardingSetupBiometricAccess(success: Boolean) {
        val parameters = HashMap<String, Any>()
        parameters[SUCCESS] = success
        sendEvent(ONBOARDING_SETUP_BIOMETRIC, parameters)
    }

    fun sendOnBoardingSignup() {
        sendEvent(ONBOARDING_SIGNUP)
    }

    fun sendOnBoardingUseBiometricAccess(useBiometricAccess: Boolean) {
        val parameters = HashMap<String, Any>()
        parameters[USE_BIOMETRIC_ACCESS] = useBiometricAccess
        sendEvent(ONBOARDING_USE_BIOMETRIC, parameters)
    }

    fun sendOnBoardingWelcome() {
        sendEvent(ONBOARDING_WELCOME)
    }

    fun sendOnBoardingWelcomeStart() {
        sendEvent(ONBOARDING_WELCOME_START)
    }

    /**
     * Step indexes are offset: 1 sends Step 2, 2 sends Step 3 and 3 sends Step 4. Any other index
     * sends nothing.
     */
    fun sendOnBoardingWelcomeStep(step: Int) {
        when (step) {
            1 -> sendEvent(ONBOARDING_WELCOME_STEP_2)
            2 -> sendEvent(ONBOARDING_WELCOME_STEP_3)
            3 -> sendEvent(ONBOARDING_WELCOME_STEP_4)
        }
    }

    fun sendOnboardingFromBurgerMenu() {
        sendEvent(ONBOARDING_FROM_BURGER_MENU)
    }

    fun sendOnboardingFromFeatureInfo() {
        sendEvent(ONBOARDING_FROM_FEATURE_INFO)
    }

    /**
     * "After intro" is a literal key and becomes After_intro in the Bundle.
     */
    fun sendOnboardingFromInvite(afterIntro: Boolean) {
        val parameters = HashMap<String, Any>()
        parameters["After intro"] = afterIntro
        sendEvent(ONBOARDING_FROM_INVITE, parameters)
    }

    fun sendOpenAddContactToWebchatEvent() {
        sendEvent(OPEN_ADD_CONTACT_TO_WEBCHAT)
    }

    fun sendOpenAppLockSettingsEvent() {
        sendEvent(OPEN_APP_LOCK_SETTINGS)
    }

    fun sendOpenBookmarkEvent() {
        sendEvent(OPEN_BOOKMARK)
    }

    fun sendOpenBookmarksEvent() {
        sendEvent(BOOKMARKS_VISIT)
    }

    fun sendOpenBurgerMenuEvent() {
        sendEvent(OPEN_BURGER_MENU_EVENT)
    }

    fun sendOpenChatbotLinkEvent() {
        sendEvent(OPEN_CHATBOT_LINK_EVENT)
    }

    fun sendOpenDesktopModeEvent() {
        sendEvent(OPEN_DESKTOP_MODE_EVENT)
    }

    fun sendOpenDownloadManagerEvent() {
        sendEvent(OPEN_DOWNLOAD_MANAGER_EVENT)
    }

    fun sendOpenEmojiKeyboardEvent() {
        sendEvent(OPEN_EMOJI_KEYBOARD_EVENT)
    }

    fun sendOpenFeatureInfo(feature: String) {
        val parameters = HashMap<String, Any>()
        parameters[FEATURE_NAME] = feature

        sendEvent(FEATURE_OPEN_INFO, parameters)
    }

    fun sendOpenProfileEvent() {
        sendEvent(PROFILE_VISIT)
    }

    fun sendOpenServicePickerEvent() {
        sendEvent(OPEN_SERVICE_PICKER)
    }

    fun sendOrganizeEvent() {
        sendEvent(ORGANIZE_SERVICE)
    }

    /**
     * Source is AdBlocker when forAdBlock is true and TrackerShield otherwise, under the literal
     * keys Success and Source.
     */
    fun sendPerformanceWarningPopup(success: Boolean, forAdBlock: Boolean) {
        val parameters = HashMap<String, Any>()
        parameters["Success"] = success
        if (forAdBlock)
            parameters["Source"] = "AdBlocker"
        else
            parameters["Source"] = "TrackerShield"
        sendEvent(PERFORMANCE_WARNING_POPUP, parameters)
    }

    fun sendRemoveHistoryEvent() {
        sendEvent(HISTORY_REMOVE_ITEM)
    }

    /**
     * Domain is added only for a url that is not null and not blank, so a message without a link
     * sends the event without a domain.
     */
    fun sendSendChatMessageEvent(
        hasPov: Boolean,
        hasGif: Boolean,
        hasSticker: Boolean,
        isForwarded: Boolean,
        roomType: String,
        url: String?
    ) {
        val parameters = HashMap<String, Any>()
        parameters[HAS_POV] = hasPov
        parameters[HAS_GIF] = hasGif
        parameters[HAS_STICKER] = hasSticker
        parameters[ROOM_TYPE] = roomType
        parameters[IS_FORWADED] = isForwarded
        url?.let {
            if (url.isNotBlank()) {
                parameters[DOMAIN] = serviceDomain(url)
            }
        }

        sendEvent(SEND_CHAT_MESSAGE_EVENT, parameters)
    }

    /**
     * Sends both the full url and its domain, plus the two flags stored by the last
     * sendShowSuggestionLinksEvent call. If the list was never shown in this instance, both flags
     * are false.
     */
    fun sendSendSuggestionEvent(url: String) {
        val parameters = HashMap<String, Any>()
        parameters[URL] = url
        parameters[DOMAIN] = serviceDomain(url)
        parameters[FROM_BUTTON] = openedFromButton
        parameters[FROM_CHATBOT] = openedFromChatBot

        sendEvent(SEND_SUGGESTION_EVENT, parameters)
    }

    /**
     * Counts visits to distinct consecutive domains. Placeholder pages are ignored, and a visit
     * whose domain equals the last one sent is dropped. Only the running Order is sent, not the
     * domain. Example: example.com, then example.com/page, then other.org sends Order 1 and Order
     * 2, skipping the middle visit.
     */
    fun sendServiceEvent(serviceUrl: String) {
        if (serviceUrl == "data:text/html," || serviceUrl == "about:blank") return
        val domain = serviceDomain(serviceUrl)
        if (domain==lastEventDomain) return
        val parameters = HashMap<String, Any>()

        parameters[ORDER] = serviceEventOrder
        sendEvent(SERVICE_EVENT, parameters)
        // The counter and last domain are updated only after sending, so a skipped visit changes
        // neither.
        serviceEventOrder++
        lastEventDomain = domain
    }

    fun sendServicePickerWish(serviceName: String) {
        val parameters = HashMap<String, Any>()

        parameters[SERVICE_WISH_NAME] = serviceName
        sendEvent(SERVICE_PICKER_WISH, parameters)
    }

    /**
     * Computes whole seconds since appStartTime by integer division, e.g. 90,500 ms gives 90.
     * Durations below zero, as after a clock change, or above 7200 seconds are dropped without
     * sending. appStartTime is not reset here, so a second call measures from the same start.
     */
    fun sendSessionTime() {
        val parameters = HashMap<String, Any>()
        val sessionTimeInSeconds = (System.currentTimeMillis() - appStartTime) / 1000
        // session is valid if the time is between 0 sec and 2 hours
        if (sessionTimeInSeconds < 0 || sessionTimeInSeconds > 7200) {
            return
        }

        // Duration is a Long: Amplitude receives a number, while Firebase and the Facebook logger
        // receive its string form via getBundle.
        parameters[DURATION] = sessionTimeInSeconds

        sendEvent(SESSION_EVENT, parameters)
    }

    fun sendShareLinkEvent() {
        sendEvent(SHARE_LINK_EVENT)
    }

    fun sendSharePageEvent() {
        sendEvent(SHARE_PAGE_EVENT)
    }

    /**
     * Besides sending the event, this stores how the list was opened in the instance fields so a
     * later sendSendSuggestionEvent can report it. The parameters shadow those fields, hence the
     * this qualifier.
     */
    fun sendShowSuggestionLinksEvent(openedFromButton: Boolean, openedFromChatBot: Boolean) {
        val parameters = HashMap<String, Any>()
        parameters[FROM_BUTTON] = openedFromButton
        parameters[FROM_CHATBOT] = openedFromChatBot

        this.openedFromButton = openedFromButton
        this.openedFromChatBot = openedFromChatBot

        sendEvent(SHOW_SUGGESTION_LINKS_EVENT, parameters)
    }

    fun sendTranslatePageEvent() {
        sendEvent(TRANSLATE_PAGE_EVENT)
    }

    fun sendTutorialAddService() {
        sendEvent(TUTORIAL_ADD_SERVICE)
    }

    fun sendTutorialChatInput() {
        sendEvent(TUTORIAL_CHAT_INPUT)
    }

    fun sendTutorialEditInterests() {
        sendEvent(TUTORIAL_EDIT_INTERESTS)
    }

    fun sendTutorialRoomSelector() {
        sendEvent(TUTORIAL_ROOM_SELECTOR)
    }

    fun sendTutorialSearch() {
        sendEvent(TUTORIAL_SEARCH)
    }

    fun sendUnlockAppEvent(withPin: Boolean) {
        val parameters = HashMap<String, Any>()
        parameters[WITH_PIN] = withPin
        sendEvent(UNLOCK_APP, parameters)
    }

    fun sendUnlockAppFailedEvent() {
        sendEvent(UNLOCK_APP_FAILED)
    }

    /**
     * Rebuilds the full property snapshot, sends it, then sets the user id. The feature enable and
     * disable methods call it after their events.
     */
    fun sendUserParams() {
        setUserProperties(buildUserProperties())
        setUserIdentity(POPAuthManager.getInstance(context).uid)
    }

    fun sendVisitCategoriesEditEvent() {
        sendEvent(CATEGORIES_EDIT_VISIT)
    }

    fun sendVisitHistoryEvent() {
        sendEvent(HISTORY_VISIT)
    }

    fun sendVisitMediaLibraryEvent() {
        sendEvent(MEDIALIBRARY_VISIT)
    }

    fun sendVisitMultiTabEvent() {
        sendEvent(VISIT_MULTITAB_EVENT)
    }

    fun sendWebChatAddContactEvent() {
        sendEvent(WEBCHAT_ADD_CONTACT)
    }

    fun sendWebChatNewChatEvent() {
        sendEvent(WEBCHAT_NEW_CHAT)
    }

    fun sendWebChatNewGroupEvent() {
        sendEvent(WEBCHAT_NEW_GROUP)
    }

    fun sendWebChatOpenAddContactEvent() {
        sendEvent(WEBCHAT_OPEN_ADD_CONTACT)
    }
}
