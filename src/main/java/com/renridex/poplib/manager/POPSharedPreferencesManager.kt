/*
 * Keeps the app's small persistent settings in one private SharedPreferences file and exposes each
 * as a typed property or function keyed by a string constant. init must run once with a Context
 * before anything else, because every accessor goes through the lateinit sharedPrefs and would
 * throw UninitializedPropertyAccessException otherwise. Setters write through edit().apply(), so
 * the in-memory preference map changes at once while the disk write happens in the background. A
 * few values are also cached in fields of the object: the API token, the parsed Account and the
 * three notification lists, each kept in step only by its own save and retrieve members. Migration
 * progress is recorded as boolean keys built from a key name and a version string.
 */
package com.renridex.poplib.manager

import android.content.Context
import android.content.SharedPreferences

import com.renridex.poplib.helpers.LogDebug
import com.renridex.poplib.model.Account
import com.google.gson.JsonArray

import java.util.Date
import java.util.UUID

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * As a Kotlin object there is one instance per process, so its cached fields are shared by every
 * caller.
 */
object POPSharedPreferencesManager {
    /**
     * Assigned only by init; JvmStatic exposes static accessors so Java callers can reach it
     * without the INSTANCE reference.
     */
    @JvmStatic
    lateinit var sharedPrefs: SharedPreferences

    /**
     * Name of the preferences file opened in init; every key below lives in this single file.
     */
    val SHARED_PREF = "SHARED_PREF"
    /**
     * Each constant's string value is the key actually stored on the device, so changing a value
     * makes data saved under the old string unreachable even if the constant name stays the same.
     */
    val OAUTH_TOKEN = "OAUTH_TOKEN"
    val USER_NAME = "USER_NAME"
    val PASSWORD = "PASSWORD"
    val EXPIRY = "EXPIRY"
    val LAST_REJOIN = "LAST_REJOIN"
    val FCM_ID = "FCM_ID"
    val API_TOKEN = "API_TOKEN"
    val ACCOUNT = "ACCOUNT"
    val ACCOUNT_SAVE_POINT = "ACCOUNT_SAVE_POINT"
    val POP_THEME = "POP_THEME"
    val POP_DEFAULT_COLOR = "POP_DEFAULT_COLOR"
    val POP_LOGIN_PHONE = "POP_LOGIN_PHONE"
    val LICENSE_ACCEPTED = "LICENSE_ACCEPTED"
    val MAX_MEMORY = "MAX_MEMORY_1"
    val NotificationTexts = "NotificationTexts"
    val NotificationSessions = "NotificationSessions"
    val NotificationTopics = "NotificationTopics"
    val FIRST_LAUNCH = "first_launch"
    val IS_MAKE_FIRST_POP_ACTIVE = "IS_MAKE_FIRST_POP_ACTIVE"
    val LAST_APP_CHECK_TIME = "LAST_APP_CHECK_TIME"
    val LAST_APP_CHECK_VERSION = "LAST_APP_CHECK_VERSION"
    val FIRST_TIME_SERVICE_MIGRATION = "FIRST_TIME_SERVICE_MIGRATION"
    val SESSION_UNREAD = "SESSION_UNREAD"
    val UPDATE_APP_TO_NEW_DIRECTORY_PATH = "UPDATE_APP_TO_NEW_DIRECTORY_PATH"
    val LAST_CONTACT_SYNC_TIME = "LAST_CONTACT_SYNC_TIME"
    val LAST_CONTACT_SYNC_PHONE_NUMBERS = "LAST_CONTACT_SYNC_PHONE_NUMBERS"
    val LAST_CONTACT_SYNC_EMAIL = "LAST_CONTACT_SYNC_EMAIL"
    private val BLOCKED_ROOMS = "BLOCKED_ROOMS"
    private val MUTE_ROOMS = "MUTE_ROOMS"
    private val QUIT_ROOMS = "QUIT_ROOMS"

    // themes
    val POP_THEME_PINK = "pink"
    val POP_THEME_YELLOW = "yellow"
    val POP_THEME_BLUE = "blue"
    val POP_THEME_GREEN = "green"

    // variation
    val CURRENT_VARIATION = "CURRENT_VARIATION"
    val INIT_DEFAULT_SERVICE_DONE = "INIT_DEFAULT_SERVICE_DONE"
    val DID_VISIT_CREATE_WEBCHAT_ACTIVITY = "FIRST_VISIT_CREATE_WEBCHAT_ACTIVITY"

    //Tutorial
    var TUTORIAL_ROOM_SELECTOR = "TUTORIAL_ROOM_SELECTOR"
    var TUTORIAL_CHAT_INUT = "TUTORIAL_CHAT_INUT"

    var TUTORIAL_EDIT_INTERESTS = "TUTORIAL_EDIT_INTERESTS"

    var TUTORIAL_ADD_SERVICE = "TUTORIAL_ADD_SERVICE"

    var TUTORIAL_SEARCH_PROVIDER = "TUTORIAL_SEARCH_PROVIDER"
    /**
     * Here, as with NEW_FEATURE_AVAILABLE_SCREEN, TUTORIAL_HOME_INTRO_DONE,
     * DID_VISIT_CREATE_WEBCHAT_ACTIVITY and MAX_MEMORY, the stored string differs from the
     * constant name, so look up saved data by the value, not the name.
     */
    val TUTORIAL_WELCOME_SCREEN = "TUTORIAL_DONE"
    val NEW_FEATURE_AVAILABLE_SCREEN = "NEW_FEATURE_AVAILABLE_PRIVATE_ROOM"
    val TUTORIAL_STEP_ADD_COUNTER = "TUTORIAL_STEP_ADD_COUNTER"
    val TUTORIAL_STEP_ADD_DONE = "TUTORIAL_STEP_ADD_DONE"
    val TUTORIAL_STEP_ADD_FAV_COUNTER = "TUTORIAL_STEP_ADD_FAV_COUNTER"
    val TUTORIAL_STEP_ADD_FAV_DONE = "TUTORIAL_STEP_ADD_FAV_DONE"
    val TUTORIAL_STEP_SEARCH_COUNTER = "TUTORIAL_STEP_SEARCH_COUNTER"
    val TUTORIAL_STEP_SEARCH_DONE = "TUTORIAL_STEP_SEARCH_DONE"
    val TUTORIAL_STEP_CAPTURE_COUNTER = "TUTORIAL_STEP_CAPTURE_COUNTER"
    val TUTORIAL_STEP_CAPTURE_DONE = "TUTORIAL_STEP_CAPTURE_DONE"
    val TUTORIAL_STEP_SAVE_COUNTER = "TUTORIAL_STEP_SAVE_COUNTER"
    val TUTORIAL_STEP_SAVE_DONE = "TUTORIAL_STEP_SAVE_DONE"
    val TUTORIAL_STEP_SEND_COUNTER = "TUTORIAL_STEP_SEND_COUNTER"
    val TUTORIAL_STEP_SEND_DONE = "TUTORIAL_STEP_SEND_DONE"
    val TUTORIAL_STEP_EXPLORE_COUNTER = "TUTORIAL_STEP_EXPLORE_COUNTER"
    val TUTORIAL_STEP_EXPLORE_DONE = "TUTORIAL_STEP_EXPLORE_DONE"
    val TUTORIAL_STEP_DISCOVER_DONE = "TUTORIAL_STEP_DISCOVER_DONE"
    val TUTORIAL_HOME_INTRO_DONE = "TUTORIAL_ONBOARDING_DONE"
    val TUTORIAL_WELCOME_MESSAGE = "TUTORIAL_WELCOME_MESSAGE"
    val TUTORIAL_STEPS_BROWSE = "TUTORIAL_STEPS_BROWSE"
    val DID_PLAY_CHAT_BOT = "DID_PLAY_CHAT_BOT"
    val DID_SHOW_UPDATE = "DID_SHOW_UPDATE"
    val DID_SHOW_MAINTENANCE = "DID_SHOW_MAINTENANCE"
    val DID_SHOW_INTRO = "DID_SHOW_INTRO"
    val TUTORIAL_CHAT_CAPTURE = "TUTORIAL_CHAT_CAPTURE"
    val TUTORIAL_CHAT_MESSAGES = "TUTORIAL_CHAT_MESSAGES"

    val DISABLE_SEND_EVENT_USER_PROPERTY = "DISABLE_SEND_EVENT_USER_PROPERTY"
    val IS_NOT_FIRST_SESSION_USER_PROPERTY_KEY =
        "IS_NOT_FIRST_SESSION_USER_PROPERTY_KEY"
    val CURRENT_BROWSER_URL_PROPERTY_KEY = "CURRENT_BROWSER_URL_PROPERTY_KEY"
    val CURRENT_BROWSER_TAB_ID_PROPERTY_KEY =
        "CURRENT_BROWSER_TAB_ID_PROPERTY_KEY"
    val BROWSER_AD_BLOCKER_ENABLED = "BROWSER_AD_BLOCKER_ENABLED"
    val CURRENT_CHAT_ROOM = "CURRENT_CHAT_ROOM"

    // onboarding
    val SELECTED_ONBOARDING_MVP_CATEGORY = "SELECTED_ONBOARDING_MVP_CATEGORY"
    val SELECTED_ONBOARDING_MVP_CATEGORIES = "SELECTED_ONBOARDING_MVP_CATEGORIES"
    val DID_FINISH_ONBOARDING = "DID_FINISH_ONBOARDING"
    val DID_ASK_FOR_CONTACT_PERMISSION = "DID_ASK_FOR_CONTACT_PERMISSION"
    val LAST_TAP_ON_INVITATION_BANNER = "LAST_TAP_ON_INVITATION_BANNER"

    // id
    val DEVICE_ID = "DEVICE_ID"

    val FEATURES_HIDDEN_FROM_HOME = "FEATURES_HIDDEN_FROM_HOME"
    val FEATURES_ENABLED = "FEATURES_ENABLED"

    //Settings
    val SETTINGS_LANGUAGE = "SETTINGS_LANGUAGE"
    val SETTINGS_MUTED = "SETTINGS_MUTED"
    val SETTINGS_CLEAR_ALL_TABS_ON_EXIT = "SETTINGS_CLEAR_ALL_TABS_ON_EXIT"
    val SHOULD_SHOW_ALERT_SETTINGS_CLEAR_ALL_TABS_ON_EXIT =
        "SHOULD_SHOW_ALERT_SETTINGS_CLEAR_ALL_TABS_ON_EXIT"
    val SEARCH_PROVIDER = "SEARCH_PROVIDER"
    val APPLOCK_CODE = "APPLOCK_CODE"
    val APPLOCK_DATE = "APPLOCK_DATE"
    val APPLOCK_MODE = "APPLOCK_MODE"
    val APPLOCK_FINGERPRINT = "APPLOCK_FINGERPRINT"
    val APPLOCK_UNLOCKING = "APPLOCK_UNLOCKING"

    val HAS_RESET_SERVICES_POSITIONS = "HAS_RESET_SERVICES_POSITIONS"

    val MIGRATION_KEY = "MIGRATION_KEY"

    /**
     * Builds the flag key as MIGRATION_KEY_<key>_<version>, the same format setMigration writes;
     * for key "rooms" and version "3" it reads "MIGRATION_KEY_rooms_3". It returns false until
     * setMigration has run for that exact pair, so a new version string makes the same key count
     * as not migrated.
     */
    fun alreadyMigrated(version: String, key: String): Boolean {
       return sharedPrefs.getBoolean("${MIGRATION_KEY}_${key}_$version", false)
    }

    /**
     * Last lists loaded or saved by the notification retrieve and save functions; null until one
     * of them runs or when nothing is stored. Assigning these fields directly persists nothing.
     */
    var notificationSession: ArrayList<String>? = null
    var notificationStrings: ArrayList<String>? = null

    // Getter renamed so it does not clash with the getter of the NotificationTopics key
    @get:JvmName("getNotificationTopics_2")
    var notificationTopics: ArrayList<String>? = null
    /**
     * Cache behind usersAccount, filled lazily from the stored JSON and replaced or cleared by
     * saveUsersAccount.
     */
    private var userAccount: Account? = null
    /**
     * Cache behind apiToken so the getter reads preferences only while no non-null token has been
     * found.
     */
    private var inMemoryApiToken: String? = null

    /**
     * Must be called before any other member. Calling it again replaces the preferences handle but
     * leaves the in-memory caches as they were.
     */
    fun init(context: Context) {
        sharedPrefs = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE)
    }

    /**
     * Removes one key by its string value. It does not touch any in-memory cache, so removing
     * API_TOKEN or ACCOUNT this way leaves apiToken and usersAccount returning their cached
     * values.
     */
    fun removeItem(type: String) {
        sharedPrefs.edit().remove(type).apply()
    }

    /**
     * Clears only the OAuth token, user name and password keys; the API token, the stored account
     * and their caches are left as they are.
     */
    @JvmStatic
    fun removeAllCredentials() {
        removeItem(OAUTH_TOKEN)
        removeItem(USER_NAME)
        removeItem(PASSWORD)
    }

    /**
     * String accessors like this one return null when the key is absent, and on Android writing
     * null with putString removes the key.
     */
    var userName: String?
        get() = sharedPrefs.getString(USER_NAME, null)
        set(userNameString) {
            sharedPrefs.edit().putString(USER_NAME, userNameString).apply()
        }


    var password: String?
        get() = sharedPrefs.getString(PASSWORD, null)
        set(passwordString) {
            sharedPrefs.edit().putString(PASSWORD, passwordString).apply()
        }

    /**
     * Kept as raw strings, here and in expiryDate; this object neither parses nor compares them.
     */
    var lastRejoinTime: String?
        get() = sharedPrefs.getString(LAST_REJOIN, null)
        set(value) {
            sharedPrefs.edit().putString(LAST_REJOIN, value).apply()
        }

    var expiryDate: String?
        get() = sharedPrefs.getString(EXPIRY, null)
        set(value) {
            sharedPrefs.edit().putString(EXPIRY, value).apply()
        }

    var fcmId: String?
        get() = sharedPrefs.getString(FCM_ID, null)
        set(fcmIdString) {
            sharedPrefs.edit().putString(FCM_ID, fcmIdString).apply()
        }

    /**
     * Once a non-null token is cached the getter no longer reads preferences; while nothing is
     * stored the cache stays null and each read checks preferences again. The setter updates both
     * stores, so assigning null clears the key and the cache together.
     */
    var apiToken: String?
        get() {
            if (inMemoryApiToken == null) {
                inMemoryApiToken = sharedPrefs.getString(API_TOKEN, null)
            }
            return inMemoryApiToken
        }
        set(token) {
            sharedPrefs.edit().putString(API_TOKEN, token).apply()
            inMemoryApiToken = token
        }

    /**
     * Persists account.toString(), which usersAccount later parses with JSONObject and
     * Account.fromJson, so those two forms must stay compatible; null removes the key and empties
     * the cache.
     */
    fun saveUsersAccount(account: Account?) {
        if (account == null) {
            removeItem(ACCOUNT)
            userAccount = null
        } else {
            sharedPrefs.edit().putString(ACCOUNT, account.toString()).apply()
            userAccount = account
        }
    }

    /**
     * Parses the stored string only when the cache is empty. Text that is not a JSON object makes
     * the JSONObject constructor throw JSONException to the caller before the cache is assigned,
     * so the next read tries again.
     */
    @get:Throws(JSONException::class)
    val usersAccount: Account?
        get() {
            if (userAccount == null) {
                sharedPrefs.getString(ACCOUNT, null)?.let {
                    userAccount = Account().apply {
                        fromJson(JSONObject(it))
                    }
                }
            }
            return userAccount
        }

    /**
     * Returns 0 until a save point has been stored.
     */
    var accountSavePoint: Int
        get() = sharedPrefs.getInt(ACCOUNT_SAVE_POINT, 0)
        set(value) {
            sharedPrefs.edit().putInt(ACCOUNT_SAVE_POINT, value).apply()
        }

    var appLockCode: String?
        get() = sharedPrefs.getString(APPLOCK_CODE, null)
        set(value) {
            sharedPrefs.edit().putString(APPLOCK_CODE, value).apply()
        }

    /**
     * Stored as epoch milliseconds with 0 meaning unset: setting null writes 0, and the getter
     * turns any stored value of 0 or less into null. A Date whose time is 1700 is stored as 1700
     * and read back as Date(1700).
     */
    var appLockDate: Date?
        get() {
            var ret = null as Date?
            sharedPrefs.getLong(APPLOCK_DATE, 0.toLong()).let{
                if (it > 0) {
                    ret = Date(it)
                }
            }
            return ret
        }
        set(value) {
            sharedPrefs.edit().putLong(APPLOCK_DATE, value?.time ?: 0.toLong()).apply()
        }

    /**
     * Stored as the mode's toString() and read back through LockMode.valueOf; when no mode has
     * been stored the getter falls back to LockMode.LATER.
     */
    var appLockMode: LockMode
        get() {
            return sharedPrefs.getString(APPLOCK_MODE, null)?.let {
                LockMode.valueOf(it)
            } ?: LockMode.LATER
        }
        set(value) {
            sharedPrefs.edit().putString(APPLOCK_MODE, value.toString()).apply()
        }

    var clearAllTabsOnExit: Boolean
        get() = sharedPrefs.getBoolean(SETTINGS_CLEAR_ALL_TABS_ON_EXIT, false)
        set(isClearAll) {
            sharedPrefs.edit().putBoolean(SETTINGS_CLEAR_ALL_TABS_ON_EXIT, isClearAll).apply()
        }

    var currentBrowserTabId: String?
        get() = sharedPrefs.getString(CURRENT_BROWSER_URL_PROPERTY_KEY, null)
        set(currentBrowserTabId) {
            sharedPrefs.edit().putString(CURRENT_BROWSER_URL_PROPERTY_KEY, currentBrowserTabId).apply()
        }

    var currentChatRoom: String?
        get() = sharedPrefs.getString(CURRENT_CHAT_ROOM, null)
        set(roomName){
            sharedPrefs.edit().putString(CURRENT_CHAT_ROOM, roomName).apply()
        }

    var currentLanguage: String?
        get() = sharedPrefs.getString(SETTINGS_LANGUAGE, null)
        set(currentLanguage) {
            sharedPrefs.edit().putString(SETTINGS_LANGUAGE, currentLanguage).apply()
        }

    /**
     * Defaults to 1, not 0, when no provider has been stored.
     */
    var currentSearchProvider: Int
        get() = sharedPrefs.getInt(SEARCH_PROVIDER, 1)
        set(currentSearchProvider) {
            sharedPrefs.edit().putInt(SEARCH_PROVIDER, currentSearchProvider).apply()
        }

    var currentVariation: String?
        get() = sharedPrefs.getString(CURRENT_VARIATION, null)
        set(variation) {
            sharedPrefs.edit().putString(CURRENT_VARIATION, variation).apply()
        }

    var defaultColor: String?
        get() = sharedPrefs.getString(POP_DEFAULT_COLOR, null)
        set(value) {
            sharedPrefs.edit().putString(POP_DEFAULT_COLOR, value).apply()
        }

    /**
     * On the first read it generates a random UUID and saves it through the setter, so later reads
     * return the same identifier until the preferences are cleared or another value is assigned.
     */
    var deviceId: String
        get() {
            var deviceId = sharedPrefs.getString(DEVICE_ID, null)
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString()
                this.deviceId = deviceId
            }
            return deviceId
        }
        set(value) {
            sharedPrefs.edit().putString(DEVICE_ID, value).apply()
        }

    /**
     * The Boolean flags from here on default to false, so a fresh install or cleared preferences
     * reads each of them as not yet done.
     */
    var didAskForContactPermission: Boolean
        get() = sharedPrefs.getBoolean(DID_ASK_FOR_CONTACT_PERMISSION, false)
        set(value) {
            sharedPrefs.edit().putBoolean(DID_ASK_FOR_CONTACT_PERMISSION, value).apply()
        }

    var didFinishOnboarding: Boolean
        get() = sharedPrefs.getBoolean(DID_FINISH_ONBOARDING, false)
        set(value) {
            sharedPrefs.edit().putBoolean(DID_FINISH_ONBOARDING, value).apply()
        }

    var didPlayChatBot: Boolean
        get() = sharedPrefs.getBoolean(DID_PLAY_CHAT_BOT, false)
        set(value) {
            sharedPrefs.edit().putBoolean(DID_PLAY_CHAT_BOT, value).apply()
        }

    var didShowIntro: Boolean
        get() = sharedPrefs.getBoolean(DID_SHOW_INTRO, false)
        set(value) {
            sharedPrefs.edit().putBoolean(DID_SHOW_INTRO, value).apply()
        }

    var didShowMaintenance: Boolean
        get() = sharedPrefs.getBoolean(DID_SHOW_MAINTENANCE, false)
        set(value) {
            sharedPrefs.edit().putBoolean(DID_SHOW_MAINTENANCE, value).apply()
        }

    var didShowUpdate: Boolean
        get() = sharedPrefs.getBoolean(DID_SHOW_UPDATE, false)
        set(value) {
            sharedPrefs.edit().putBoolean(DID_SHOW_UPDATE, value).apply()
        }

    var didVisitOnCreateWebchatActivity: Boolean
        get() = sharedPrefs.getBoolean(DID_VISIT_CREATE_WEBCHAT_ACTIVITY, false)
        set(value) {
            sharedPrefs.edit().putBoolean(DID_VISIT_CREATE_WEBCHAT_ACTIVITY, value).apply()
        }

    /**
     * The getter casts the set from getStringSet to HashSet and gives an empty set when the key is
     * unset. The set held by SharedPreferences should not be changed in place; copy it, change the
     * copy and assign it so the setter writes it back.
     */
    var featuresEnabled: HashSet<String>
        get() = sharedPrefs.getStringSet(FEATURES_ENABLED, HashSet()) as HashSet<String>
        set(value) {
            sharedPrefs.edit().putStringSet(FEATURES_ENABLED, value).apply()
        }

    /**
     * Same string-set storage and copy-then-assign rule as featuresEnabled.
     */
    var featuresHiddenFromHome: HashSet<String>
        get() = sharedPrefs.getStringSet(FEATURES_HIDDEN_FROM_HOME, HashSet()) as HashSet<String>
        set(value) {
            sharedPrefs.edit().putStringSet(FEATURES_HIDDEN_FROM_HOME, value).apply()
        }

    var firstTimeServiceMigrated: Boolean
        get() = sharedPrefs.getBoolean(FIRST_TIME_SERVICE_MIGRATION, false)
        set(migrationValue) {
            sharedPrefs.edit().putBoolean(FIRST_TIME_SERVICE_MIGRATION, migrationValue).apply()
        }

    /**
     * Backed by the APPLOCK_FINGERPRINT key, and hasPendingLock below by APPLOCK_UNLOCKING, not by
     * keys named after the properties.
     */
    var hasFingerPrintActivated: Boolean
        get() = sharedPrefs.getBoolean(APPLOCK_FINGERPRINT, false)
        set(value) {
            sharedPrefs.edit().putBoolean(APPLOCK_FINGERPRINT, value).apply()
        }

    var hasPendingLock: Boolean
        get() = sharedPrefs.getBoolean(APPLOCK_UNLOCKING, false)
        set(value) {
            sharedPrefs.edit().putBoolean(APPLOCK_UNLOCKING, value).apply()
        }

    var hasResetServicesPosition: Boolean
        get() = sharedPrefs.getBoolean(HAS_RESET_SERVICES_POSITIONS, false)
        set(value) {
            sharedPrefs.edit().putBoolean(HAS_RESET_SERVICES_POSITIONS, value).apply()
        }

    var initDefaultServicesDone: Boolean
        get() = sharedPrefs.getBoolean(INIT_DEFAULT_SERVICE_DONE, false)
        set(hasInitialized) {
            sharedPrefs.edit().putBoolean(INIT_DEFAULT_SERVICE_DONE, hasInitialized).apply()
        }

    /**
     * Returns 0 until a sync time has been stored, which callers can treat as never synced.
     */
    var lastContactSyncTime: Long
        get() = sharedPrefs.getLong(LAST_CONTACT_SYNC_TIME, 0)
        set(lastSync) {
            sharedPrefs.edit().putLong(LAST_CONTACT_SYNC_TIME, lastSync).apply()
        }

    /**
     * Despite its name this is held as a string set, so order and duplicate numbers are not kept
     * between saves.
     */
    var lastContactsPhoneArray: HashSet<String>
        get() = sharedPrefs.getStringSet(LAST_CONTACT_SYNC_PHONE_NUMBERS, HashSet()) as HashSet<String>
        set(numbers) {
            sharedPrefs.edit().putStringSet(LAST_CONTACT_SYNC_PHONE_NUMBERS, numbers).apply()
        }

    /**
     * Uses the same encoding as appLockDate: epoch milliseconds, with 0 or less read back as null
     * and null stored as 0.
     */
    var lastTapOnInvitationBanner: Date?
        get() = sharedPrefs.getLong(LAST_TAP_ON_INVITATION_BANNER, 0).let {
            if (it > 0) Date(it) else null
        }
        set(value) {
            sharedPrefs.edit().putLong(LAST_TAP_ON_INVITATION_BANNER, value?.time ?: 0).apply()
        }

    var isLicenseAccepted: Boolean
        get() = sharedPrefs.getBoolean(LICENSE_ACCEPTED, false)
        set(hasAccepted) {
            sharedPrefs.edit().putBoolean(LICENSE_ACCEPTED, hasAccepted).apply()
        }

    var isNotFirstSession: Boolean
        get() = sharedPrefs.getBoolean(IS_NOT_FIRST_SESSION_USER_PROPERTY_KEY, false)
        set(isFirstSession) {
            sharedPrefs.edit().putBoolean(IS_NOT_FIRST_SESSION_USER_PROPERTY_KEY, isFirstSession).apply()
        }

    var loginNumber: String?
        get() = sharedPrefs.getString(POP_LOGIN_PHONE, null)
        set(loginPhone) {
            sharedPrefs.edit().putString(POP_LOGIN_PHONE, loginPhone).apply()
        }

    var newFeatureAvailable: Boolean
        get() = sharedPrefs.getBoolean(NEW_FEATURE_AVAILABLE_SCREEN, false)
        set(newFeatureAvailable) {
            sharedPrefs.edit().putBoolean(NEW_FEATURE_AVAILABLE_SCREEN, newFeatureAvailable).apply()
        }

    /**
     * Stored as one string joined with "|": ["food", "music"] becomes "food|music" and reads back
     * as the same two items. With nothing stored, the "" default splits into the one-element list
     * [""], not null or an empty list. A category that itself contains "|" comes back as two
     * entries.
     */
    var selectedOnboardingCategories: List<String>?
        get() = sharedPrefs.getString(SELECTED_ONBOARDING_MVP_CATEGORIES, "")?.split("|")
        set(value) {
            sharedPrefs.edit().putString(SELECTED_ONBOARDING_MVP_CATEGORIES, value?.joinToString("|")).apply()
        }

    var selectedOnboardingMVPCategory: String?
        get() = sharedPrefs.getString(SELECTED_ONBOARDING_MVP_CATEGORY, null)
        set(onboardingMVCategory) {
            sharedPrefs.edit().putString(SELECTED_ONBOARDING_MVP_CATEGORY, onboardingMVCategory).apply()
        }

    /**
     * Defaults to true, so sending counts as disabled until something stores false.
     */
    var sendEventUserPropertyDisabled: Boolean
        get() = sharedPrefs.getBoolean(DISABLE_SEND_EVENT_USER_PROPERTY, true)
        set(disableEvent) {
            sharedPrefs.edit().putBoolean(DISABLE_SEND_EVENT_USER_PROPERTY, disableEvent).apply()
        }


    //Settings
    var soundsMuted: Boolean
        get() = sharedPrefs.getBoolean(SETTINGS_MUTED, false)
        set(value) {
         sharedPrefs.edit().putBoolean(SETTINGS_MUTED, value).apply()
        }

    /**
     * Read-only here; the only writer in this object is saveSessionUnreadCount, and the value is 0
     * until that has run.
     */
    val sessionUnreadCount: Int
        get() = sharedPrefs.getInt(SESSION_UNREAD, 0)

    /**
     * Defaults to true, so the alert counts as due until something stores false.
     */
    var shouldShowAlertClearAllTabsOnExit: Boolean
        get() = sharedPrefs.getBoolean(SHOULD_SHOW_ALERT_SETTINGS_CLEAR_ALL_TABS_ON_EXIT, true)
        set(value) {
         sharedPrefs.edit().putBoolean(SHOULD_SHOW_ALERT_SETTINGS_CLEAR_ALL_TABS_ON_EXIT, value).apply()
        }

    /**
     * Stores the count as given with no bounds check; negative values are kept as they are.
     */
    fun saveSessionUnreadCount(count: Int) {
        sharedPrefs.edit().putInt(SESSION_UNREAD, count).apply()
    }

    //Themes
    var themeColor: String?
        get() = sharedPrefs.getString(POP_THEME, null)
        set(value) {
            sharedPrefs.edit().putString(POP_THEME, value).apply()
        }

    //Tutorial
    var tutorialAddService: Boolean
        get() = sharedPrefs.getBoolean(TUTORIAL_ADD_SERVICE, false)
        set(value) {
            sharedPrefs.edit().putBoolean(TUTORIAL_ADD_SERVICE, value).apply()
        }

    var tutorialChatCapture: Boolean
        get() = sharedPrefs.getBoolean(TUTORIAL_CHAT_CAPTURE, false)
        set(value) {
            sharedPrefs.edit().putBoolean(TUTORIAL_CHAT_CAPTURE, value).apply()
        }

    /**
     * Reads and writes the key string "TUTORIAL_CHAT_INUT" exactly as spelled; changing that
     * string would make flags saved earlier unreadable.
     */
    var tutorialChatInput: Boolean
        get() = sharedPrefs.getBoolean(TUTORIAL_CHAT_INUT, false)
        set(value) {
            sharedPrefs.edit().putBoolean(TUTORIAL_CHAT_INUT, value).apply()
        }

    var tutorialChatMessages: Boolean
        get() = sharedPrefs.getBoolean(TUTORIAL_CHAT_MESSAGES, false)
        set(value) {
            sharedPrefs.edit().putBoolean(TUTORIAL_CHAT_MESSAGES, value).apply()
        }

    var tutorialEditInterests: Boolean
        get() = sharedPrefs.getBoolean(TUTORIAL_EDIT_INTERESTS, false)
        set(value) {
            sharedPrefs.edit().putBoolean(TUTORIAL_EDIT_INTERESTS, value).apply()
        }

    var tutorialHomeIntroDone: Boolean
        get() = sharedPrefs.getBoolean(TUTORIAL_HOME_INTRO_DONE, false)
        set(value) {
            sharedPrefs.edit().putBoolean(TUTORIAL_HOME_INTRO_DONE, value).apply()
        }

    var tutorialRoomSelector: Boolean
        get() = sharedPrefs.getBoolean(TUTORIAL_ROOM_SELECTOR, false)
        set(value) {
            sharedPrefs.edit().putBoolean(TUTORIAL_ROOM_SELECTOR, value).apply()
        }

    var tutorialSearchProvider: Boolean
        get() = sharedPrefs.getBoolean(TUTORIAL_SEARCH_PROVIDER, false)
        set(value) {
            sharedPrefs.edit().putBoolean(TUTORIAL_SEARCH_PROVIDER, value).apply()
        }

    /**
     * Step counters default to 0 and are stored as given; nothing here bounds or increments them,
     * so callers read, change and assign the value themselves.
     */
    var tutorialStepAddCounter: Int
        get() = sharedPrefs.getInt(TUTORIAL_STEP_ADD_COUNTER, 0)
        set(value) {
            sharedPrefs.edit().putInt(TUTORIAL_STEP_ADD_COUNTER, value).apply()
        }

    var tutorialStepAddDone: Boolean
        get() = sharedPrefs.getBoolean(TUTORIAL_STEP_ADD_DONE, false)
        set(value) {
            sharedPrefs.edit().putBoolean(TUTORIAL_STEP_ADD_DONE, value).apply()
        }

    var tutorialStepAddFavCounter: Int
        get() = sharedPrefs.getInt(TUTORIAL_STEP_ADD_FAV_COUNTER, 0)
        set(value) {
            sharedPrefs.edit().putInt(TUTORIAL_STEP_ADD_FAV_COUNTER, value).apply()
        }

    var tutorialStepAddFavDone: Boolean
        get() = sharedPrefs.getBoolean(TUTORIAL_STEP_ADD_FAV_DONE, false)
        set(value) {
            sharedPrefs.edit().putBoolean(TUTORIAL_STEP_ADD_FAV_DONE, value).apply()
        }

    var tutorialStepCaptureCounter: Int
        get() = sharedPrefs.getInt(TUTORIAL_STEP_CAPTURE_COUNTER, 0)
        set(value) {
            sharedPrefs.edit().putInt(TUTORIAL_STEP_CAPTURE_COUNTER, value).apply()
        }

    var tutorialStepCaptureDone: Boolean
        get() = sharedPrefs.getBoolean(TUTORIAL_STEP_CAPTURE_DONE, false)
        set(value) {
            sharedPrefs.edit().putBoolean(TUTORIAL_STEP_CAPTURE_DONE, value).apply()
        }

    var tutorialStepDiscoverDone: Boolean
        get() = sharedPrefs.getBoolean(TUTORIAL_STEP_DISCOVER_DONE, false)
        set(value) {
            sharedPrefs.edit().putBoolean(TUTORIAL_STEP_DISCOVER_DONE, value).apply()
        }

    var tutorialStepExploreCounter: Int
        get() = sharedPrefs.getInt(TUTORIAL_STEP_EXPLORE_COUNTER, 0)
        set(value) {
            sharedPrefs.edit().putInt(TUTORIAL_STEP_EXPLORE_COUNTER, value).apply()
        }

    var tutorialStepExploreDone: Boolean
        get() = sharedPrefs.getBoolean(TUTORIAL_STEP_EXPLORE_DONE, false)
        set(value) {
            sharedPrefs.edit().putBoolean(TUTORIAL_STEP_EXPLORE_DONE, value).apply()
        }

    var tutorialStepSaveCounter: Int
        get() = sharedPrefs.getInt(TUTORIAL_STEP_SAVE_COUNTER, 0)
        set(value) {
            sharedPrefs.edit().putInt(TUTORIAL_STEP_SAVE_COUNTER, value).apply()
        }

    var tutorialStepSaveDone: Boolean
        get() = sharedPrefs.getBoolean(TUTORIAL_STEP_SAVE_DONE, false)
        set(value) {
            sharedPrefs.edit().putBoolean(TUTORIAL_STEP_SAVE_DONE, value).apply()
        }

    var tutorialStepSearchCounter: Int
        get() = sharedPrefs.getInt(TUTORIAL_STEP_SEARCH_COUNTER, 0)
        set(value) {
            sharedPrefs.edit().putInt(TUTORIAL_STEP_SEARCH_COUNTER, value).apply()
        }

    var tutorialStepSearchDone: Boolean
        get() = sharedPrefs.getBoolean(TUTORIAL_STEP_SEARCH_DONE, false)
        set(value) {
            sharedPrefs.edit().putBoolean(TUTORIAL_STEP_SEARCH_DONE, value).apply()
        }

    var tutorialStepSendCounter: Int
        get() = sharedPrefs.getInt(TUTORIAL_STEP_SEND_COUNTER, 0)
        set(value) {
            sharedPrefs.edit().putInt(TUTORIAL_STEP_SEND_COUNTER, value).apply()
        }

    var tutorialStepSendDone: Boolean
        get() = sharedPrefs.getBoolean(TUTORIAL_STEP_SEND_DONE, false)
        set(value) {
            sharedPrefs.edit().putBoolean(TUTORIAL_STEP_SEND_DONE, value).apply()
        }

    var tutorialStepWelcomeScreen: Boolean
        get() = sharedPrefs.getBoolean(TUTORIAL_WELCOME_SCREEN, false)
        set(value) {
            sharedPrefs.edit().putBoolean(TUTORIAL_WELCOME_SCREEN, value).apply()
        }

    var tutorialStepsBrowse: Boolean
        get() = sharedPrefs.getBoolean(TUTORIAL_STEPS_BROWSE, false)
        set(value) {
            sharedPrefs.edit().putBoolean(TUTORIAL_STEPS_BROWSE, value).apply()
        }

    var tutorialWelcomeMessage: Boolean
        get() = sharedPrefs.getBoolean(TUTORIAL_WELCOME_MESSAGE, false)
        set(value) {
            sharedPrefs.edit().putBoolean(TUTORIAL_WELCOME_MESSAGE, value).apply()
        }

    /**
     * Checks only whether the key exists, unlike tutorialChatInput, which returns false both when
     * the key is unset and when false is stored. After resetTutorial this returns false again, and
     * so does existStepsBrowse.
     */
    fun existChatInput(): Boolean = sharedPrefs.contains(TUTORIAL_CHAT_INUT)

    fun existStepsBrowse(): Boolean = sharedPrefs.contains(TUTORIAL_STEPS_BROWSE)

    /**
     * Removes seven tutorial keys, one edit per key, after which their getters read false again.
     * The TUTORIAL_STEP counters and done flags and the other tutorial keys keep their values.
     */
    fun resetTutorial() {
        sharedPrefs.edit().remove(TUTORIAL_SEARCH_PROVIDER).apply()
        sharedPrefs.edit().remove(TUTORIAL_ADD_SERVICE).apply()
        sharedPrefs.edit().remove(TUTORIAL_CHAT_INUT).apply()
        sharedPrefs.edit().remove(TUTORIAL_ROOM_SELECTOR).apply()
        sharedPrefs.edit().remove(TUTORIAL_EDIT_INTERESTS).apply()
        sharedPrefs.edit().remove(TUTORIAL_STEPS_BROWSE).apply()
        sharedPrefs.edit().remove(TUTORIAL_WELCOME_MESSAGE).apply()
    }

    /**
     * Parses the stored JSON array text into a new list and makes it the cached
     * notificationSession; with nothing stored it returns null and sets the cache to null. Text
     * that is not a JSON array throws JSONException before the cache changes.
     */
    @Throws(JSONException::class)
    fun retrieveNotificationSessions(): ArrayList<String>? {
        var list: ArrayList<String>? = null

        val sessions = sharedPrefs.getString(NotificationSessions, null)
        LogDebug.d("FCM", "Retrieve session$sessions")
        if (sessions != null) {
            val jsonArray = JSONArray(sessions)
            list = ArrayList(jsonArray.length())
            for (i in 0 until jsonArray.length()) {
                list.add(jsonArray.getString(i))
            }
        }
        notificationSession = list
        return notificationSession
    }

    /**
     * Same parsing and caching as retrieveNotificationSessions, read from the NotificationTexts
     * key into notificationStrings.
     */
    @Throws(JSONException::class)
    fun retrieveNotificationStrings(): ArrayList<String>? {
        var list: ArrayList<String>? = null

        val messages = sharedPrefs.getString(NotificationTexts, null)
        LogDebug.d("FCM", "Retrieve messsages$messages")
        if (messages != null) {
            val jsonArray = JSONArray(messages)
            list = ArrayList(jsonArray.length())
            for (i in 0 until jsonArray.length()) {
                list.add(jsonArray.getString(i))
            }
        }
        notificationStrings = list
        return notificationStrings
    }

    /**
     * Same parsing and caching as retrieveNotificationSessions, read from the NotificationTopics
     * key into notificationTopics.
     */
    @Throws(JSONException::class)
    fun retrieveNotificationTopics(): ArrayList<String>? {
        var list: ArrayList<String>? = null

        val topics = sharedPrefs.getString(NotificationTopics, null)
        LogDebug.d("FCM", "Retrieve Topics$topics")
        if (topics != null) {
            val jsonArray = JSONArray(topics)
            list = ArrayList(jsonArray.length())
            for (i in 0 until jsonArray.length()) {
                list.add(jsonArray.getString(i))
            }
        }
        notificationTopics = list
        return notificationTopics
    }

    /**
     * Writes with the Gson JsonArray, whose toString gives JSON array text that the org.json
     * parser in retrieveNotificationSessions reads back. Empty strings are dropped only from the
     * stored copy: saving ["a", "", "b"] stores ["a","b"], while notificationSession still holds
     * three items until the next retrieve. Passing null removes the key and sets the cache to
     * null.
     */
    fun saveNotificationSessions(value: ArrayList<String>?) {
        if (value == null) {
            sharedPrefs
                    .edit()
                    .putString(NotificationSessions, null)
                    .apply()
        } else {
            val jsonArray = JsonArray()
            for (string in value) {
                if (string.isNotEmpty()) {
                    jsonArray.add(string)
                }
            }
            LogDebug.d("FCM", "Saving Sessions$jsonArray")
            sharedPrefs
                    .edit()
                    .putString(NotificationSessions, jsonArray.toString())
                    .apply()
        }
        // The cache takes the caller's own list object, so later changes to that list appear in
        // notificationSession without being saved.
        notificationSession = value
    }

    /**
     * Same filtering and caching as saveNotificationSessions, stored under NotificationTexts and
     * cached in notificationStrings.
     */
    fun saveNotificationStrings(value: ArrayList<String>?) {
        if (value == null) {
            sharedPrefs
                    .edit()
                    .putString(NotificationTexts, null)
                    .apply()
        } else {
            val jsonArray = JsonArray()
            for (string in value) {
                if (string.isNotEmpty()) {
                    jsonArray.add(string)
                }
            }
            LogDebug.d("FCM", "Saving messages$jsonArray")
            sharedPrefs
                    .edit()
                    .putString(NotificationTexts, jsonArray.toString())
                    .apply()
        }
        notificationStrings = value
    }

    /**
     * Same filtering and caching as saveNotificationSessions, stored under NotificationTopics and
     * cached in notificationTopics.
     */
    fun saveNotificationTopics(value: ArrayList<String>?) {
        if (value == null) {
            sharedPrefs
                    .edit()
                    .putString(NotificationTopics, null)
                    .apply()
        } else {
            val jsonArray = JsonArray()
            for (string in value) {
                if (string.isNotEmpty()) {
                    jsonArray.add(string)
                }
            }
            LogDebug.d("FCM", "Saving Topics$jsonArray")
            sharedPrefs
                    .edit()
                    .putString(NotificationTopics, jsonArray.toString())
                    .apply()
        }
        notificationTopics = value
    }

    /**
     * Marks the key and version pair as done, using the same MIGRATION_KEY_<key>_<version> format
     * that alreadyMigrated reads. Call it only after the migration work has finished, so a run
     * that fails is tried again on the next check.
     */
    fun setMigration(version: String, key: String) {
        sharedPrefs.edit().putBoolean("${MIGRATION_KEY}_${key}_$version", true).apply()
    }
}
