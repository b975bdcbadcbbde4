/*
 * Handles the signed-in user's session: it exposes profile fields read from POPAuthData, runs OTP
 * requests, account creation and login through POPApiManager, and clears local state on logout.
 * Login runs in the background, stores the token and credentials, then calls getAccount, which
 * saves the account and device, may refresh the profile photo, retries pending uploads, rejoins,
 * re-registers pub/sub channels and starts a full sync; the caller's callback then runs on the
 * main thread. A successful login calls startRenewToken, whose Handler logs in again one hour
 * before the stored expiry, so each renewal schedules the next. Logout clears notifications, tabs,
 * downloads, the save point, the Realm data outside the popshots room, the stored account and
 * other managers' state. Photo helpers decode a picture, scale it to 400 pixels wide, rotate it
 * and re-encode it in place before caching and uploading it.
 */
package com.renridex.poplib.manager

import android.app.NotificationManager
import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import com.renridex.poplib.helpers.DateUtils
import com.renridex.poplib.helpers.ImageLoader
import com.renridex.poplib.helpers.ImageUtils
import com.renridex.poplib.helpers.POPSchedulers
import com.renridex.poplib.helpers.SingletonHolder
import com.renridex.poplib.helpers.Utils
import com.renridex.poplib.model.Account
import com.renridex.poplib.model.realmPersisted.BookmarkR
import com.renridex.poplib.model.realmPersisted.ContactR
import com.renridex.poplib.model.realmPersisted.ContentR
import com.renridex.poplib.model.realmPersisted.ContributorEventR
import com.renridex.poplib.model.realmPersisted.DownloadR
import com.renridex.poplib.model.realmPersisted.GroupR
import com.renridex.poplib.model.realmPersisted.PovR
import com.renridex.poplib.model.realmPersisted.RoomR
import com.renridex.poplib.model.realmPersisted.ServiceR
import com.renridex.poplib.model.realmPersisted.SessionR
import com.renridex.poplib.model.realmPersisted.TopicR
import com.renridex.poplib.model.realmPersisted.WebViewFileR
import com.renridex.poplib.model.realmPersisted.WebViewHistoryR
import com.renridex.poplib.model.realmPersisted.WebsiteSuggestionR
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.squareup.picasso.BitmapCallback
import io.realm.Realm
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.security.SecureRandom
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import kotlin.random.asKotlinRandom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import io.reactivex.Completable

/**
 * Manages account and user data
 */
class POPAuthManager private constructor(val context: Context) {

    /**
     * The constructor is private, so instances come only through this companion, which is handed
     * the constructor and a Context.
     */
    companion object: SingletonHolder<POPAuthManager, Context>(::POPAuthManager)

    /**
     * Receives the outcome of login and autologin; login calls it on the main thread, while
     * autologin reports noCredentials directly on the caller's thread.
     */
    interface AuthManagerCallback {
        fun loginSuccess ()
        fun loginFailure (loginError: LoginError)
    }

    /**
     * login maps an ErrorStatus to one of the first three values; noCredentials comes only from
     * autologin when the identity or password is missing.
     */
    enum class LoginError {
        invalidCredentials,
        unknownError,
        offlineError,
        noCredentials
    }

    val TAG = "POPAuthManager"
    /**
     * Milliseconds (60 × 60 × 1000 = 3,600,000) subtracted from the token expiry in
     * startRenewToken, so renewal is attempted an hour early.
     */
    val autologinBufferTime = 60 * 60 * 1000 //1h

    //this class exposes some user-related data
    //which otherwise are buried inside POPAuthData
    val uid : String get() = POPAuthData.sharedInstance.userAccount?.let { it.uid as String } ?: ""
    /**
     * These getters read POPAuthData on every access, so they follow account changes; a missing
     * account gives the placeholder shown, "---" for display and first names and an empty string
     * for the user name and last name.
     */
    val usernameString: String get() = POPAuthData.sharedInstance.userAccount?.name ?: ""
    val displayName: String get() = POPAuthData.sharedInstance.userAccount?.dname ?: "---"
    val firstName: String get() = POPAuthData.sharedInstance.userAccount?.fname ?: "---"
    val lastName: String get() = POPAuthData.sharedInstance.userAccount?.lname ?: ""
    /**
     * Yields "---" when there is no account or no first name, otherwise the first name, a space
     * and the last name, so a missing last name leaves a trailing space, as in "Ann ".
     */
    val name : String get() {
        val account = POPAuthData.sharedInstance.userAccount ?: return "---"
        val fname = account.fname ?: return "---"
        return fname + " " + (account.lname ?: "")
    }
    val firstNameOptional : String? get() = POPAuthData.sharedInstance.userAccount?.fname
    /**
     * Unlike name, returns null rather than "---" when the first name is missing, even if a last
     * name exists; with only a first name that name is returned alone, such as "Ann".
     */
    val fullName: String?
    get() {
        val firstName = POPAuthData.sharedInstance.userAccount?.fname
        val lastName = POPAuthData.sharedInstance.userAccount?.lname

        return when {
            firstName != null && lastName != null -> "$firstName $lastName"
            firstName != null -> firstName
            else -> null
        }
    }

    /**
     * The default applies only when there is no account or the account has no phone; a stored
     * phone is returned as is.
     */
    fun getPhoneNumberString (defaultValue: String = "---"): String = POPAuthData.sharedInstance.userAccount?.phone ?: defaultValue

    /**
     * Parsing with an empty region means libphonenumber accepts only international numbers with a
     * leading plus: "+85212345678" gives "+852", while a local number or the "---" default throws
     * and leaves the empty string.
     */
    fun getPhoneCountryCode() : String {
        var countryCode = ""

        val phoneUtil = PhoneNumberUtil.getInstance()

        val number = getPhoneNumberString()
        val regionCode = ""
        try {
            val mobileProto = phoneUtil.parse(number, regionCode)
            if (mobileProto != null) countryCode = "+" + mobileProto.countryCode
        } catch (e: NumberParseException) {
            //unparsable number: no country code
        }
        return countryCode
    }

    /**
     * Uses the same parse as getPhoneCountryCode but returns the national part, so "+85212345678"
     * gives "12345678"; anything unparsable gives an empty string.
     */
    fun getPhoneNationalNumber() : String {
        val result = ""

        val phoneUtil = PhoneNumberUtil.getInstance()

        val number = getPhoneNumberString()
        val regionCode = ""
        try {
            val mobileProto = phoneUtil.parse(number, regionCode)
            if (mobileProto != null) return mobileProto.nationalNumber.toString()
        } catch (e: NumberParseException) {
            //unparsable number: no national number
        }
        return result
    }

    //use country code to determine region
    val region : String get() {
        // The stored phone's prefix decides first. Only this path can give "uk", because the
        // device-country fallback below has no entry for it.
        val phoneNumberString = getPhoneNumberString("")
        if (phoneNumberString.isNotEmpty()) {
            return when {
                phoneNumberString.startsWith("+852") -> "hk"
                phoneNumberString.startsWith("+1") -> "us"
                phoneNumberString.startsWith("+91") -> "india"
                phoneNumberString.startsWith("+44") -> "uk"
                phoneNumberString.startsWith("+33") -> "fr"
                else -> "default"
            }
        }
        // Reached only when the account has no phone; a phone with an unlisted prefix has already
        // returned "default" without the device country being consulted.
        return when(Utils.getCountryCode(context)) {
            "HK" -> "hk"
            "US" -> "us"
            "IN" -> "india"
            "FR" -> "fr"
            else -> "default"
        }
    }

    /**
     * Maps "india" to "IN" and upper-cases every other region with the default locale, so "hk"
     * becomes "HK" and "default" becomes "DEFAULT".
     */
    val regionApi : String get() = region.takeIf{it == "india"}
            ?.run{"IN"}
            ?: region.run{uppercase(Locale.getDefault())}

    /**
     * Backed by shared preferences, so the value outlives this instance until
     * clearAccountSavePoint removes it.
     */
    val accountSavePoint: Int get() = POPSharedPreferencesManager.accountSavePoint

    //generate random string of size 20 of different character type
    val newPassword: String get() {
        // The range is every character from '0' to 'z' in code order, 75 in all: the digits, both
        // letter cases and the symbols between them, such as ':' and '_'. Each of the 20 positions
        // is drawn from a SecureRandom source, and every read yields a new string.
        val range = ('0'..'z').toList().toTypedArray()
        val random = SecureRandom().asKotlinRandom()
        return List(20) {range.random(random)}.joinToString("")
    }

    /**
     * Cleared to an empty string on logout.
     */
    var tempFirstname = ""

    /**
     * Created lazily on the main looper by startRenewToken and reused afterwards; it holds at most
     * one pending renewal because startRenewToken clears it before posting.
     */
    var autologinTimer: Handler? = null

    /**
     * Set back to false on the main thread during logout.
     */
    var isHomeStarted = false

    /**
     * Keeps the highest save point seen: with 5 stored, saving 5 or 3 is ignored and saving 7
     * replaces it.
     */
    fun saveAccountSavePoint(savePoint: Int) {
        //don't save older savepoints or equal
        if (savePoint > accountSavePoint)
            POPSharedPreferencesManager.accountSavePoint = savePoint
    }

    /**
     * Called from logout, so the next account does not inherit the previous user's save point.
     */
    fun clearAccountSavePoint() {
        POPSharedPreferencesManager.removeItem(POPSharedPreferencesManager.ACCOUNT_SAVE_POINT)
    }

    /**
     * The request starts on Dispatchers.Default, and completion always runs on the main thread as
     * (success, isNewAccount, error). On error, isNewAccount is passed as false whatever the API
     * reported.
     */
    fun createOrResetAccount(phoneNumber: String, password: String, otpToken: String, completion: (Boolean, Boolean, ErrorStatus?) -> Unit) {
        // Do an asynchronous operation: create or reset account
        GlobalScope.launch(Dispatchers.Default) {
            POPApiManager.createQuickAccount(phoneNumber, password, otpToken) { isNewAccount: Boolean, error: ErrorStatus? ->
                // continue on UI thread
                GlobalScope.launch(Dispatchers.Main) {
                    if (error == null) {
                        completion(true, isNewAccount, null)
                    } else {
                        completion(false, false, error)
                    }
                }
            }
        }
    }

    /**
     * Follows the same pattern as createOrResetAccount: on success completion gets the API's
     * expiresIn value, and on error it gets null with the ErrorStatus.
     */
    fun requestOtp(phone: String, completion: (Boolean, Long?, ErrorStatus?) -> Unit) {
        // Do an asynchronous operation: request otp
        GlobalScope.launch(Dispatchers.Default) {
            POPApiManager.requestOtp(phone) { expiresIn: Long?, error: ErrorStatus? ->
                // continue on UI thread
                GlobalScope.launch(Dispatchers.Main) {
                    if (error == null) {
                        completion(true, expiresIn, null)
                    } else {
                        completion(false, null, error)
                    }
                }
            }
        }
    }

    /**
     * Stores the token in preferences and the credentials with their expiry in POPAuthData before
     * calling getAccount, so a login counts as successful only if the account fetch also returns
     * no error. The device identifier from preferences is sent as dsig. Without a token, the API's
     * error is passed on unchanged.
     */
    private fun performLogin(login: String, password: String, systemVersion: String, appVersion: String, autoLogin: Boolean, completion: (ErrorStatus?) -> Unit) {
        val deviceId = POPSharedPreferencesManager.deviceId
        val credentials: HashMap<String, Any> = hashMapOf("identity" to login,
                "password" to password,
                "dsig" to (deviceId),
                "os_vendor" to "Android",
                "os_version" to systemVersion,
                "app_version" to appVersion)

        POPApiManager.login(credentials) { token, expires, error ->
            if (token != null) {
                POPSharedPreferencesManager.apiToken = token
                POPAuthData.sharedInstance.saveCredentials(login, password, expires!!, token)
                // Reset to false on every login that returns a token.
                POPSharedPreferencesManager.sendEventUserPropertyDisabled = false
                getAccount { error ->
                    completion(error)
                }
            } else {
                completion(error)
            }
        }
    }

    /**
     * The callback runs on the main thread; a successful login also schedules the token's renewal.
     */
    fun login(login: String, pass: String, appVersion: String, autoLogin: Boolean, callback: AuthManagerCallback? = null) {
        // performLogin and its network calls start off the main thread; the error mapping and the
        // callbacks are moved back to Dispatchers.Main.
        GlobalScope.launch(Dispatchers.Default) {
            performLogin(login, pass, Build.VERSION.RELEASE, appVersion, autoLogin) { error ->
                GlobalScope.launch(Dispatchers.Main) {
                    if (error == null) {
                        // autologin also comes back through here, so each successful renewal
                        // schedules the next one.
                        startRenewToken(appVersion)
                        callback?.loginSuccess()
                    } else {
                        // noNetwork is checked first, so an offline failure is reported as
                        // offlineError even if a server code is present; any other error,
                        // including other server codes, becomes unknownError.
                        callback?.loginFailure(when {
                            error.errorType == ApiError.noNetwork -> LoginError.offlineError
                            error.serverErrorCode == ErrorStatus.SER_INVALID_CREDENTIALS -> LoginError.invalidCredentials
                            else -> LoginError.unknownError
                        })
                    }
                }
            }
        }
    }

    /**
     * Logs in again with the stored credentials.
     */
    fun autologin(appVersion: String, callback: AuthManagerCallback) {
        // If either part is missing, the call fails at once with noCredentials and makes no
        // network request; otherwise it is a normal login flagged as automatic.
        val (identity, password) = POPAuthData.sharedInstance.getCredentials()
        if (identity == null || password == null) {
            callback.loginFailure(LoginError.noCredentials)
            return
        }
        login(identity, password, appVersion, true, callback)
    }

    /**
     * Logs in again autologinBufferTime before the stored token expires.
     */
    fun startRenewToken(appVersion: String) {
        // Clearing first keeps a single renewal pending even when login succeeds repeatedly.
        // Without a stored expiry date the method returns after clearing, so no renewal is
        // scheduled.
        autologinTimer?.removeCallbacksAndMessages(null)
        val expiry = POPSharedPreferencesManager.expiryDate?.let { DateUtils.convertToDate(it) } ?: return
        val timer = autologinTimer ?: Handler(Looper.getMainLooper()).also { autologinTimer = it }
        // The delay is expiry minus now minus one hour, floored at zero: a token expiring in 3
        // hours renews in 2 hours, and one expiring in 30 minutes renews immediately. The callback
        // ignores the outcome, so a failed renewal ends the chain, while a success reschedules it
        // through login.
        timer.postDelayed({
            autologin(appVersion, object : AuthManagerCallback {
                override fun loginSuccess() {}
                override fun loginFailure(loginError: LoginError) {}
            })
        }, maxOf(expiry.time - Date().time - autologinBufferTime, 0))
    }

    fun removeNotifications() {
        // Cancels every notification this app has posted, not only those tied to the account.
        val notifManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notifManager.cancelAll()
    }

    fun clearCookies() {
        val cookieManager = CookieManager.getInstance()
        // Removal is asynchronous, and the result callback is ignored.
        cookieManager.removeAllCookies {}
    }

    fun hasCredentials(): Boolean {
        return POPAuthData.sharedInstance.hasCredentials()
    }

    fun isConnected(): Boolean {
        // True only when credentials are stored and an API token is present; either one alone is
        // not enough.
        return hasCredentials() && POPSharedPreferencesManager.apiToken != null
    }

    /**
     * completion receives getMe's error whether or not a result came. It is called once rejoin has
     * been requested, not from rejoin's callback, so it does not wait for pub/sub registration or
     * syncAll.
     */
    fun getAccount(completion: (ErrorStatus?) -> Unit) {
        // Do an asynchronous operation: get account
        POPApiManager.getMe { result: JSONObject?, e: ErrorStatus? ->

            if (result != null) {
                // Read before saveAccount overwrites it, so the old and new photo versions can be
                // compared.
                val oldPupd = POPAuthData.sharedInstance.userAccount?.pupd
                POPAuthData.sharedInstance.saveAccount(result.getJSONObject("account"))
                POPAuthData.sharedInstance.saveDevice(result.getJSONObject("device"))
                val newPupd = POPAuthData.sharedInstance.userAccount?.pupd

                //image update required
                if (newPupd != null) {
                    // Three cases trigger a download: the version rose (3 to 5), there was no old
                    // version and the new one is above 0, or an old nonzero version exists and the
                    // image for uid is missing from the cache. An old version of 0 with a new 0
                    // downloads nothing.
                    if (oldPupd != null && newPupd > oldPupd) {
                        downloadUserImage()
                    } else if (oldPupd == null && newPupd > 0) {
                        downloadUserImage()
                    } else if (oldPupd != null && oldPupd != 0 && !ImageLoader.isImageForKeyAvailable(
                            uid
                        )
                    ) {
                        downloadUserImage()
                    }
                }

                // An empty Completable is used only to run retryUploads on
                // POPSchedulers.realmSch(); an absent or empty list skips the retry.
                val pendingUploads = result.optJSONObject("device").optJSONArray("pending_uploads")
                if (pendingUploads != null && pendingUploads.length() > 0) {
                    Completable.complete().subscribeOn(POPSchedulers.realmSch()).observeOn(POPSchedulers.realmSch()).subscribe {
                        POPUploadManager.getInstance(context).retryUploads(pendingUploads)
                    }
                }

                // The counter is raised before rejoin, and this method lowers it only when rejoin
                // fails.
                POPSyncManager.getInstance(context).isWaitingForSyncAll = true
                SyncCounter.count.incrementAndGet()
                // All channels are dropped before rejoin, so only the user and the rooms from the
                // new rejoin result end up registered.
                POPPubSubManager.getInstance(context).unRegisterAllChannels()
                //save last rejoin time
                POPSharedPreferencesManager.lastRejoinTime = DateUtils.formatDateToString(Date())

                POPApiManager.rejoin(context) { rejoinResult, error ->
                    //set result to POPSyncManager
                    POPSyncManager.getInstance(context).rejoinResult = rejoinResult
                    if (rejoinResult != null && error == null) {
                        val userUid = result.getJSONObject("account").getString("uid")
                        if (userUid != null) {
                            POPPubSubManager.getInstance(context).registerToPubSub(userUid)
                        }
                        val roomUids: MutableList<String> = ArrayList()
                        val rooms = rejoinResult.optJSONArray("rooms")
                        if (rooms != null) {
                            // A room is skipped only when it exists locally and is blocked or
                            // locked; rooms not in the database are registered. use closes the
                            // Realm instance once the loop ends.
                            Realm.getDefaultInstance().use { realm ->
                                for (i in 0 until rooms.length()) {
                                    val roomUid = rooms.getJSONObject(i).optString("uid")
                                    val currentRoom = RoomR.findInDb(roomUid, realm)
                                    if (currentRoom != null) {
                                        if (!currentRoom.isBlockedRoom() && !currentRoom.isLocked) {
                                            roomUids.add(roomUid)
                                        }
                                    } else {
                                        roomUids.add(roomUid)
                                    }
                                }
                            }
                        }
                        POPPubSubManager.getInstance(context).registerRoomsToPubSub(roomUids)
                    } else {
                        SyncCounter.count.decrementAndGet()
                    }
                    // The full sync that the login waits for (isWaitingForSyncAll) starts from the
                    // rejoin result.
                    POPSyncManager.getInstance(context).syncAll()
                }

                // Sets the crash-reporting user to the account name just saved, or an empty string
                // when the account has none.
                FirebaseCrashlytics.getInstance().setUserId(usernameString)

                // Sent after every successful account fetch, so the server gets the push token on
                // each login.
                sendDeviceToken()
            }
            completion(e)
        }
    }

    /**
     * Skips the request when no device token is stored; the API result is ignored.
     */
    fun sendDeviceToken() {
        val token = POPAuthData.sharedInstance.deviceToken
        if (token != null) {
            POPApiManager.enableNotification(token) {}
        }
    }

    /**
     * Runs in one Realm transaction, so an exception in any step leaves the database unchanged.
     * Data tied to the room whose serverUid is "popshots" survives: its groups, their povs, the
     * thumb, page, vst and enrichment contents they reference, and its sessions, topics and room.
     * Every other group, pov, content, session, topic and room is deleted, as are all contacts,
     * downloads, suggestions, history, web view files, contributor events, bookmarks and services.
     */
    fun resetDatabase() {
        val defaultInstance = Realm.getDefaultInstance()
        defaultInstance.use {
            defaultInstance.executeTransaction {

                //delete realm data
                val groupRsToPopshots =
                    it.where(
                        GroupR::class.java
                    )
                // RealmQuery conditions modify the query in place, so this call narrows
                // groupRsToPopshots even though its return value is not kept.
                groupRsToPopshots.equalTo("session.topic.room.serverUid", "popshots")
                val resultsGroups = groupRsToPopshots.findAll()
                val resultsGroupPovs =
                    resultsGroups.map { it?.pov?.uid } as MutableList<String?>

                val resultsGroupPovsNoEmpty: MutableList<String> =
                    mutableListOf()
                // Null and blank pov uids are dropped here, so no exclusion condition is built for
                // them.
                for (uid in resultsGroupPovs) {
                    uid?.let {
                        if (it.isNotBlank()) { //we are concerned
                            resultsGroupPovsNoEmpty.add(it)
                        }
                    }
                }

                val resultsGroupEnrichments = mutableListOf<String?>()
                for (group in resultsGroups) {
                    for (enrichment in group.enrichments) {
                        resultsGroupEnrichments.add(enrichment.uid)
                    }
                }

                // Gathered before any deletion, while the popshots groups and their povs and
                // enrichments can still be read.
                val contentsToDelete: MutableList<CharSequence> =
                    mutableListOf()
                resultsGroups.forEach {
                    if (!it.thumb_uid.isNullOrEmpty())
                        contentsToDelete.add(it.thumb_uid!!)

                    if (!it.pov?.page_uid.isNullOrEmpty())
                        contentsToDelete.add(it.pov?.page_uid!!)
                    if (!it.pov?.vst_uid.isNullOrEmpty())
                        contentsToDelete.add(it.pov?.vst_uid!!)
                    it.enrichments.forEach {
                        if (!it.contentUid.isNullOrEmpty())
                            contentsToDelete.add(it.contentUid!!)
                    }
                }


                //delete povs
                val povsToDelete = it.where(PovR::class.java)
                // Each condition is ANDed: with kept povs A and B, the query is uid != A AND uid
                // != B, which deletes every other pov. With no kept uid the query has no condition
                // and deletes every pov.
                resultsGroupPovsNoEmpty.forEach {
                    povsToDelete.notEqualTo("uid", it)
                }
                povsToDelete.findAll().deleteAllFromRealm()

                //delete groups
                val popshotsToDelete = it.where(
                    GroupR::class.java
                )
                // Every group outside the popshots room is deleted; the popshots groups were only
                // read above.
                popshotsToDelete.notEqualTo("session.topic.room.serverUid", "popshots")
                val resultsPopshots = popshotsToDelete.findAll()
                resultsPopshots.deleteAllFromRealm()

                //delete contents
                //let's find al thumb and vst
                val contentsTyoDeleteGood = it.where(ContentR::class.java)
                // This uses the same exclusion pattern as for povs: every content whose uid is not
                // in contentsToDelete is removed, so that list holds the contents that are kept.
                contentsToDelete.forEach {
                    contentsTyoDeleteGood.notEqualTo("uid", it as String)
                }
                contentsTyoDeleteGood.findAll().deleteAllFromRealm()

                //delete sessions
                val sessionsToDelete = it.where(
                    SessionR::class.java
                )
                // Sessions, topics and rooms follow the same rule through their own path to
                // serverUid.
                sessionsToDelete.notEqualTo("topic.room.serverUid", "popshots")
                val sessionsresults = sessionsToDelete.findAll()
                sessionsresults.deleteAllFromRealm()

                //delete topics
                val topicsToDelete = it.where(TopicR::class.java)
                topicsToDelete.notEqualTo("room.serverUid", "popshots")
                val topicsresults = topicsToDelete.findAll()
                topicsresults.deleteAllFromRealm()

                val roomsToDelete = it.where(RoomR::class.java)
                roomsToDelete.notEqualTo("serverUid", "popshots")
                val roomsResults = roomsToDelete.findAll()
                roomsResults.deleteAllFromRealm()

                //delete contacts
                val contactsToDelete = it.where(
                    ContactR::class.java
                )
                // From here on, every object of each listed class is deleted, with no exception
                // for popshots.
                val contactsResults = contactsToDelete.findAll()
                contactsResults.deleteAllFromRealm()

                //delete downloads
                val downloadsToDelete = it.where(DownloadR::class.java)
                val downloadsResults = downloadsToDelete.findAll()
                downloadsResults.deleteAllFromRealm()

                //delete websiteSuggestion
                val websiteSuggestionsToDelete =
                    it.where(WebsiteSuggestionR::class.java)
                val websiteSuggestionsResults =
                    websiteSuggestionsToDelete.findAll()
                websiteSuggestionsResults.deleteAllFromRealm()

                //delete webView history
                val websiteFileToDelete =
                    it.where(WebViewHistoryR::class.java)
                val websiteFileResults =
                    websiteFileToDelete.findAll()
                websiteFileResults.deleteAllFromRealm()

                //delete webView files
                val webicheckerFileToDelete =
                    it.where(WebViewFileR::class.java)
                val webicheckerFileResults =
                    webicheckerFileToDelete.findAll()
                webicheckerFileResults.deleteAllFromRealm()

                //delete contributorEvent
                val contributorEventToDelete =
                    it.where(
                        ContributorEventR::class.java
                    )
                val contributorEventResults =
                    contributorEventToDelete.findAll()
                contributorEventResults.deleteAllFromRealm()

                //delete bookmarks
                val bookmarkToDelete = it.where(BookmarkR::class.java)
                val bookmarkResults = bookmarkToDelete.findAll()
                bookmarkResults.deleteAllFromRealm()

                //delete services
                val serviceToDelete = it.where(ServiceR::class.java)
                val serviceResults = serviceToDelete.findAll()
                serviceResults.deleteAllFromRealm()
            }
        }
    }

    fun logout() {
        POPSharedPreferencesManager.currentChatRoom = null

        //reset stored variation
        POPVariationManager.getInstance(context).resetShowIntro()

        //log out on user mgmt
        tempFirstname = ""
        // Push delivery is turned off and the notifications already shown are cleared before any
        // local data is removed.
        disablePushNotification()
        removeNotifications()

        // Tabs are removed in a transaction of their own, separate from the one resetDatabase
        // opens.
        Realm.getDefaultInstance().use {
            it.executeTransaction {
                val browserTabManager = POPBrowserTabManager.getInstance(context)
                browserTabManager.removeAllTabs(it)
            }
        }

        //clear remaining downloads
        POPDownloadManager.getInstance(context).cancelAll()

        //remove existing savepoint
        clearAccountSavePoint()

        //clear remainig unread count
        POPUnreadCountManager.getTotalUnreadCount().unreadCount = 0
        // Runs before POPAuthData.reset, while the account is still stored; the popshots room's
        // data is kept across the logout.
        resetDatabase()

        //delete user account data
        POPAuthData.sharedInstance.reset()

        // Cookie removal and the isHomeStarted reset are posted to the main thread, so they may
        // happen after logout returns.
        GlobalScope.launch(Dispatchers.Main) {
            clearCookies()
            isHomeStarted = false
        }

        //remove sync manager data
        POPSyncManager.getInstance(context).reset()

        //remove contacta
        PopContactManager.getInstance(context).clearOnLogout()

        //clear pubsub channels
        POPPubSubManager.getInstance(context).unRegisterAllChannels()

        POPSharedPreferencesManager.lastContactSyncTime = 0
        // A new set is stored: clearing the set that getStringSet returns would not be saved.
        POPSharedPreferencesManager.lastContactsPhoneArray = HashSet()
        PopContactManager.getInstance(context).listContacts.clear()
        POPSharedPreferencesManager.currentChatRoom = null
        POPSharedPreferencesManager.didPlayChatBot = false
        POPSharedPreferencesManager.currentLanguage = null

        // The feature and suggestion resets are also posted to the main thread and may run after
        // logout returns.
        GlobalScope.launch(Dispatchers.Main) {
            //remove features data
            POPFeatureManager.getInstance(context).resetFeatures()
            POPSuggestionManager.getInstance(context).resetSuggestions()
        }

        //clear up passcodeRelated dat
        POPAppLockManager.getInstance(context).clearSharedPreferences()
    }

    fun disablePushNotification() {
        POPApiManager.disableNotification()
    }

    /**
     * Only non-null names are sent; with both null the method returns without calling completion.
     * On success the local account gets only the fields sent, and a new Account is created when
     * none is stored. completion runs on the main thread.
     */
    fun updateUserProfile (firstname: String?, lastname: String?, completion: (Boolean) -> Unit) {
        val values: HashMap<String, Any> = hashMapOf()
        if (firstname != null) values["fname"] = firstname
        if (lastname != null) values["lname"] = lastname

        if (values.isEmpty()) return

        GlobalScope.launch(Dispatchers.Default) {
            POPApiManager.updateMe(values) { response, error ->
                GlobalScope.launch(Dispatchers.Main) {
                    if (error == null) {
                        val user = POPAuthData.sharedInstance.userAccount ?: Account()
                        if (firstname != null)
                            user.fname = firstname
                        if (lastname != null)
                            user.lname = lastname
                        POPAuthData.sharedInstance.userAccount = user
                        completion(true)

                    } else {
                        completion(false)
                    }
                }
            }
        }
    }

    /**
     * Returns the number of bytes copied, or 0 when the resolver gives no stream. The target file
     * is overwritten, and use closes both streams.
     */
    fun copyToLocalFile (file: File, uri: Uri): Long {
        val fileDescriptor = context.contentResolver.openInputStream(uri)
        return fileDescriptor?.use { input -> FileOutputStream(file).use { input.copyTo(it) } } ?: 0
    }

    /**
     * Decodes at full size with RGB_565, which uses two bytes per pixel and no alpha; returns null
     * when the file cannot be decoded.
     */
    private fun decodeUserPhoto (sourcePath: String): Bitmap? {
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = false
            inPreferredConfig = Bitmap.Config.RGB_565
        }

        return BitmapFactory.decodeFile(sourcePath, options)
    }

    /**
     * Writes JPEG at quality 100, replacing the file at destinationPath. The bitmap is recycled
     * only after a successful write; any exception returns false and the bitmap is not recycled.
     */
    private fun compressUserPhoto(bitmap: Bitmap, destinationPath: String) : Boolean {
        return try {
            val destinationFile = File(destinationPath)
            FileOutputStream(destinationFile).use { fileOutput ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutput)
                fileOutput.flush()
            }
            bitmap.recycle()
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Works in place: the scaled and rotated image overwrites the file it was read from. Returns
     * false when decoding or writing fails.
     */
    fun optimizeUserPhoto (path: String) : Boolean {
        return scaleAndRotateUserPhoto(path)?.let {
            compressUserPhoto(it, path)
        } ?: false
    }

    private fun scaleAndRotateUserPhoto (sourcePath: String) : Bitmap? {
        val decodedBitmap = decodeUserPhoto(sourcePath)
        if (decodedBitmap != null) {
            //scale to a width of 400 keeping the aspect ratio, then rotate
            val scale = 400
            // The height follows the aspect ratio: 4000x3000 gives a ratio of 1.333 and 400x300,
            // and 1000x2000 gives 0.5 and 400x800. Smaller pictures are scaled up the same way, so
            // 200x100 becomes 400x200. The scaled copy is recycled once rotateImage has returned.
            val progress = decodedBitmap.width.toFloat() / decodedBitmap.height
            val scaledBitmap = Bitmap.createScaledBitmap(decodedBitmap, scale, (scale / progress).roundToInt(), false)
            val rotatedBitmap = ImageUtils.rotateImage(scaledBitmap, sourcePath)
            scaledBitmap.recycle()
            return rotatedBitmap
        }
        // Reached only when decoding failed, so this returns null.
        return decodedBitmap
    }

    fun optimizeUserPhoto (source: Uri, contentResolver: ContentResolver, destinationPath: String) : Boolean {
        // The source was copied to destinationPath, which is the file processed; the source's
        // MediaStore path, which Android 10 and later no longer give, is not needed.
        return optimizeUserPhoto(destinationPath)
    }

    fun saveUserPhotoAndUpload(sourcePath: String, completion: () -> Unit) {
        // uid is the cache key; without an account there is nothing to key the photo on, so
        // completion runs and nothing is cached or uploaded.
        val key : String = this.uid
        if (key.isEmpty()) {
            completion()
            return
        }

        //delete any old version of user photo
        if (ImageLoader.isImageForKeyAvailable(key)) {
            // The old entry is removed first, so writeToCache stores the new file under the same
            // key.
            ImageLoader.removeItemFromCache(key)
        }

        //save new one
        try {
            ImageLoader.writeToCache (File(sourcePath), key)
            // Completion runs only on success; onError and a NullPointerException never call it.
            // The photo is then uploaded, as a room's photo is.
            ImageLoader.invalidateCache(key, object : BitmapCallback {
                override fun onSuccess(bitmap: Bitmap?) {
                    completion()
                    GlobalScope.launch(Dispatchers.Default) {
                        POPUploadManager.getInstance(context).uploadProfilePhoto(sourcePath)
                    }
                }

                override fun onError(e: Exception?) {
                }
            })
        } catch (e : NullPointerException) {}
    }

    fun downloadUserImage() {
        // Does nothing without an account. The key is read once, so the image is stored under the
        // uid that was current when the request started.
        if (uid.isEmpty()) return
        val key = uid
        POPApiManager.getAccountImgUrl { url, _ ->
            url?.let {
                // The old image is removed before the prefetch, so there is no cached image for
                // the key until the prefetch succeeds, and none if it fails.
                if (ImageLoader.isImageForKeyAvailable(key)) {
                    ImageLoader.removeItemFromCache(key)
                }
                ImageLoader.prefetchFromUrl(it, key, object : BitmapCallback {
                    override fun onSuccess(bitmap: Bitmap?) {
                        // Invalidation happens only after a successful prefetch; a null url or an
                        // error leaves nothing downloaded.
                        ImageLoader.invalidateCache(key)
                    }

                    override fun onError(e: Exception?) {
                    }
                })
            }
        }
    }

    /**
     * Applies the user's own entry of an account sync (names, photo version) to the stored
     * account.
     */
    fun updateMyDetails(jsonRoom: JSONObject, atTime: Long, realm: Realm) {
        // A missing stored account is replaced by a new Account filled from the JSON. A missing
        // old photo version counts as 0: null to 1 downloads the image, while 5 to 5 does not.
        // Unlike getAccount, an unchanged version never triggers a download, even if the cached
        // image is gone.
        val account = POPAuthData.sharedInstance.userAccount ?: Account()
        val oldPupd = account.pupd
        account.fromJson(jsonRoom)
        POPAuthData.sharedInstance.userAccount = account
        val newPupd = account.pupd
        if (newPupd != null && newPupd > (oldPupd ?: 0)) {
            downloadUserImage()
        }
    }

    /**
     * Ends the session on this device: the stored session and credentials are removed, then
     * requestLogout (when logout is true) and onDone run.
     */
    fun deAuthorise(context: Context, logout: Boolean, requestLogout: Runnable, onDone: Runnable) {
        // The stored data is cleared before either runnable runs, so both see POPAuthData already
        // reset.
        POPAuthData.sharedInstance.reset()
        if (logout) requestLogout.run()
        onDone.run()
    }
}
