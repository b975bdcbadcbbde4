/*
 * Wraps a JSON-RPC 2.0 server behind one singleton. Public calls pick an ApiMethod name and hand a
 * parameter map to requestSynchronous, which adds api_token for authenticated methods, puts
 * everything in a fixed envelope, sends it through a Retrofit client and turns the reply into a
 * NetworkResponse. Callback-style calls go through request, which still blocks and runs the
 * completion on the calling thread before returning. Upload and content calls use
 * requestSynchronous directly and remap selected server error codes to ErrorStatus.errorMessages
 * entries. Shared state is the pair of clients built at initialisation plus the token held by
 * POPSharedPreferencesManager.
 */
package com.renridex.poplib.manager

import android.content.Context
import com.renridex.poplib.networking.AppCheckRetrofit
import com.renridex.poplib.networking.IRetrofit
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException
import java.util.Collections
import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * A singleton, so every caller shares the two Retrofit clients built below; no call can change
 * their configuration.
 */
object POPApiManager {

    val SERVER_URL = hostUrl("https://api-gw.chat-service.example/")
    /**
     * Derived from SERVER_URL after any hostUrl rewrite, so the override redirects this base too,
     * and it keeps the trailing slash that Retrofit requires of a base URL.
     */
    val APP_CHECK_URL = "${SERVER_URL}cycles/2018.6/"

    /**
     * Object properties initialise in declaration order, so both clients are built from the URLs
     * above the first time POPApiManager is touched, each with its own OkHttpClient from
     * getRetrofit. Every request sent in this object goes through iretrofit.
     */
    private var iretrofit: IRetrofit = getRetrofit(SERVER_URL).create(IRetrofit::class.java)
    /**
     * Built on APP_CHECK_URL with the same client settings as iretrofit.
     */
    private var appCheckRetrofit: AppCheckRetrofit = getRetrofit(APP_CHECK_URL).create(AppCheckRetrofit::class.java)

    /**
     * With the system property pop.server.url set (e.g. https://localhost:8443/), the app's server
     * and each other host it fetches from are that server, which gets the original host as the
     * first path segment. Without it the address stays as written.
     */
    fun hostUrl(url: String): String =
        System.getProperty("pop.server.url")?.let { it + url.substringAfter("://") } ?: url

    /**
     * Top-level reply keys read by requestSynchronous; a reply carrying error is treated as a
     * failure even when result is also present, because the error branch is checked first.
     */
    val jsonResultKey = "result"
    val jsonErrorKey = "error"
    /**
     * Read from a successful login result by loginResult; requestSynchronous writes the token
     * under the same literal api_token key rather than through this constant.
     */
    val loginTokenKey = "api_token"
    val expiresAtKey = "expires_at"

    /**
     * Method names sent as the JSON-RPC method field. The when blocks below compare by string
     * equality, so a name added here is sent without a token and parsed as an object result until
     * it is also listed in isAuthenticated and, if its result is a bare string, in
     * isStringResponse.
     */
    object ApiMethod {
        val login = "get_api_token"
        val getMe = "get_me"
        val updateMe = "update_me"
        val enableNotification = "enable_notification"
        val disableNotification = "disable_notification"
        val getContactImgUrl = "get_contact_img_url"
        val getAccountUploadImgUrl = "get_account_upload_img_url"
        val accountAckImg = "account_ack_img"
        val getAccountImgUrl = "get_account_img_url"
        val addContact = "add_contact"
        val rejoin = "rejoin"


        val syncAccount = "sync_me"
        val syncRoom = "sync_room"
        val syncTopic = "sync_topic"
        val createRoom = "create_room"
        val updateRoom = "update_room"
        val getRoomDownloadImgUrl = "get_room_img_url"
        val getRoomUploadImgUrl = "get_room_upload_img_url"
        val roomAckImg = "room_ack_img"
        val addContributorsToRoom = "add_contributors_to_room"

        //Session stuff
        val createTopicImage = "create_topic_image"
        val createTopicWeb = "create_topic_web"
        val createTopicDoc = "create_topic_doc"
        val createTopicMap = "create_topic_map"
        val createTopicVideo = "create_topic_video"

        val createSessionImage = "create_session_image"
        val createSessionWeb = "create_session_web"
        val createSessionWebInvitation = "create_session_web_inv"
        val createSessionDoc = "create_session_doc"
        val createSessionMap = "create_session_map"
        val createSessionVideo = "create_session_video"

        val notifySessionImageReceived = "notify_session_image_reception"
        val notifySessionWebReceived = "notify_session_web_reception"
        val notifySessionDocReceived = "notify_session_doc_reception"
        val notifySessionMapReceived = "notify_session_map_reception"
        val notifySessionVideoReceived = "notify_session_video_reception"

        val notifySessionImageViewed = "notify_session_image_view"
        val notifySessionWebViewed = "notify_session_web_view"
        val notifySessionDocViewed = "notify_session_doc_view"
        val notifySessionMapViewed = "notify_session_map_view"
        val notifySessionVideoViewed = "notify_session_video_view"

        val readSessionImage = "read_session_image"
        val readSessionWeb = "read_session_web"
        val readSessionDoc = "read_session_doc"
        val readSessionMap = "read_session_map"
        val readSessionVideo = "read_session_video"
        //end session stuff

        val createSmallContent = "create_small_content"
        val getSmallContentUploadUrl = "get_small_content_upload_url"
        val completeAnyContent = "complete_any_content"
        val getDownloadUrl = "get_content_download_url"

        val requestOtp = "send_phone_totp_android_q"
        val createQuickAccount = "create_quick_account"

        val leaveRoom = "leave_room"

        val muteRoom = "mute_room"
        val unmuteRoom = "unmute_room"
        val blockRoom = "block_room"
        val unblockRoom = "unblock_room"

        val bindContacts = "bind_contacts"

        /**
         * exec_dop carries its own inner method inside the parameters, as useInvitation shows.
         */
        val executeDop = "exec_dop"
        val getRoomInvitationDop = "get_room_invitation_dop"

        /**
         * Decides whether requestSynchronous attaches api_token from POPSharedPreferencesManager
         * and fails early without it. Only login, requestOtp and createQuickAccount are sent
         * without a token; every other name declared in ApiMethod is listed under true, and any
         * other string falls to else and is sent without one.
         */
        fun isAuthenticated(methodName: String): Boolean {
            return when (methodName) {
                ApiMethod.login, ApiMethod.requestOtp, ApiMethod.createQuickAccount -> {
                    false
                }

                ApiMethod.rejoin, ApiMethod.getMe, ApiMethod.updateMe,
                ApiMethod.enableNotification, ApiMethod.disableNotification, ApiMethod.getContactImgUrl, ApiMethod.getAccountUploadImgUrl, ApiMethod.getAccountImgUrl, ApiMethod.accountAckImg,
                ApiMethod.getRoomInvitationDop, ApiMethod.addContact, ApiMethod.syncTopic, ApiMethod.syncAccount, ApiMethod.syncRoom,
                ApiMethod.createRoom, ApiMethod.updateRoom, ApiMethod.getRoomUploadImgUrl, ApiMethod.getRoomDownloadImgUrl, ApiMethod.roomAckImg, ApiMethod.addContributorsToRoom,
                ApiMethod.createTopicImage, ApiMethod.createTopicWeb, ApiMethod.createTopicDoc, ApiMethod.createTopicMap, ApiMethod.createTopicVideo, ApiMethod.createSessionImage, ApiMethod.createSessionWeb, ApiMethod.createSessionWebInvitation, ApiMethod.createSessionDoc,
                ApiMethod.createSessionMap, ApiMethod.createSessionVideo,
                ApiMethod.readSessionImage, ApiMethod.readSessionWeb, ApiMethod.readSessionDoc, ApiMethod.readSessionMap, ApiMethod.readSessionVideo,
                ApiMethod.createSmallContent, ApiMethod.getSmallContentUploadUrl, ApiMethod.completeAnyContent, ApiMethod.getDownloadUrl,
                ApiMethod.notifySessionImageReceived, ApiMethod.notifySessionDocReceived, ApiMethod.notifySessionMapReceived, ApiMethod.notifySessionVideoReceived, ApiMethod.notifySessionWebReceived,
                ApiMethod.notifySessionDocViewed, ApiMethod.notifySessionImageViewed, ApiMethod.notifySessionMapViewed, ApiMethod.notifySessionVideoViewed, ApiMethod.notifySessionWebViewed,
                ApiMethod.leaveRoom, ApiMethod.muteRoom, ApiMethod.unmuteRoom, ApiMethod.blockRoom, ApiMethod.unblockRoom, ApiMethod.bindContacts, ApiMethod.executeDop -> true

                else -> {
                    false
                }
            }
        }

        /**
         * Names whose result field is a plain string rather than an object. requestSynchronous
         * wraps that string as {"url": value}, which is why the URL getters read the url key;
         * addContact is listed as well, and its caller only checks the error.
         */
        fun isStringResponse(methodName: String): Boolean {
            return when (methodName) {
                ApiMethod.getDownloadUrl, ApiMethod.getContactImgUrl, ApiMethod.getAccountUploadImgUrl, ApiMethod.getAccountImgUrl,
                ApiMethod.getRoomDownloadImgUrl, ApiMethod.getRoomUploadImgUrl, ApiMethod.addContact, ApiMethod.getSmallContentUploadUrl -> true

                else -> false
            }
        }
    }

    /**
     * Outcome of requestSynchronous: when error is set, result and results are null; an object
     * reply fills result and an array reply fills results. request forwards only result and error,
     * so an array reply reaches a completion as (null, null).
     */
    class NetworkResponse(var result: JSONObject?, var error: ErrorStatus?, var results: JSONArray? = null)

    /**
     * Returned by the upload-URL helpers: uploadUrl on success, error otherwise. contentUid and
     * publicId are filled only by getSmallContentUploadUrl and createContent.
     */
    class UploadResponse(var uploadUrl: String?, var error: ErrorStatus?) {
        var contentUid: String? = null
        var publicId: String? = null
    }

    /**
     * Builds a fresh Retrofit instance with its own OkHttpClient for one base URL.
     * ScalarsConverterFactory makes bodies plain strings, which requestSynchronous depends on when
     * it casts body() to String.
     */
    private fun getRetrofit(baseUrl: String): Retrofit {
        //logging, without request and response bodies
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        // BASIC logs the request and response lines only; headers and bodies are not written to
        // the log.
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC

        //restrict the TLS version and cipher suites
        val spec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
            .tlsVersions(TlsVersion.TLS_1_2)
            .cipherSuites(
                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256/*GCM*/
            )
            .build()

        //create client
        val client = OkHttpClient.Builder()
            .addInterceptor(httpLoggingInterceptor)
            .addNetworkInterceptor(StethoInterceptor())
            .connectionSpecs(Collections.singletonList(spec))
            .build()

        // The client carries only the TLS 1.2 spec with three AES-GCM suites. OkHttp therefore
        // refuses plain http base URLs, and a server that cannot negotiate TLS 1.2 with one of
        // these suites fails the handshake; either way requestSynchronous sees an exception that
        // ends as ApiError.noNetwork. baseUrl throws IllegalArgumentException for a URL without a
        // trailing slash.
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()

        return retrofit
    }

    //api call that hands its result to a completion
    private fun request(
        methodName: String,
        parameters: HashMap<String, Any>,
        completion: (JSONObject?, ErrorStatus?) -> Unit,
        retry: Boolean = true
    ) {
        // call with auto-retry
        val result = requestSynchronous(methodName, parameters, retry)

        // propagate the result
        completion(result.result, result.error)
    }

    //blocking api call
    private fun requestSynchronous(
        methodName: String,
        parameters: HashMap<String, Any>,
        retry: Boolean = true,
    ): NetworkResponse {
        //create parameters
        if (ApiMethod.isAuthenticated(methodName)) {
            //ensure apiToken != null
            val apiToken = POPSharedPreferencesManager.apiToken
            // The token check happens before any network work. An authenticated call made while no
            // token is stored returns appError with code 0 and errorMessages[0] at once, and it is
            // never retried.
            if (apiToken == null) {
                val status = ErrorStatus(
                    ApiError.appError,
                    ErrorStatus.errorMessages[0] ?: "", 0
                )
                return NetworkResponse(null, status)
            }
            // Writes into the caller's map, so the token stays in that map after the call; the
            // retry below passes the same map and the token is simply put again.
            parameters["api_token"] = apiToken
        }

        //set parameters
        val options = HashMap<String, Any>()
        // The caller's parameters become the params member of the JSON-RPC 2.0 envelope.
        options["params"] = parameters

        options["jsonrpc"] = "2.0"
        // Every request carries id 1, and the id of the reply is never read.
        options["id"] = 1
        options["method"] = methodName

        // JSONObject(Map) wraps nested maps and collections into JSONObject and JSONArray, so an
        // ArrayList parameter such as contacts in createRoom is sent as a JSON array.
        val jObject = JSONObject(options)

        // Everything from sending to parsing sits inside this try. A malformed body or a missing
        // key raises a JSONException that is handled the same way as a transport failure below.
        try {
            //fire
            val response = iretrofit.get_token(jObject.toString()).execute()

            // isSuccessful means an HTTP 2xx status; a 2xx reply can still carry an error member,
            // which is checked next.
            if (response.isSuccessful) {
                //to json
                val json = JSONObject(response.body() as String)
                if (json.has(jsonErrorKey)) {
                    // The error member is read with getString and parsed again, so this works
                    // whether the server sent it as an object or as a string holding JSON.
                    val error = JSONObject(json.getString(jsonErrorKey))

                    // Code 800 becomes an appError carrying errorMessages[3] in place of the
                    // server text. Every other code keeps the server's message and code as a
                    // serverError. getInt and getString throw when those fields are missing, which
                    // sends the call to the catch block.
                    return if (error.getInt("code") == 800) {
                        val status = ErrorStatus(
                            ApiError.appError,
                            ErrorStatus.errorMessages[3] ?: "", 800
                        )
                        NetworkResponse(null, status)
                    } else {
                        val status = ErrorStatus(
                            ApiError.serverError,
                            error.getString("message"),
                            error.getInt("code")
                        )
                        NetworkResponse(null, status)
                    }
                } else {
                    // if the method returns a plain string, we do not get JSON from it
                    if (ApiMethod.isStringResponse(methodName)) {
                        // Example: {"result": "abc"} for a string-result method becomes the result
                        // {"url": "abc"}. getString throws when result is absent, so that case
                        // goes through the catch block.
                        val returnedJson = JSONObject()
                        returnedJson.put("url", json.getString(jsonResultKey))
                        return NetworkResponse(returnedJson, null)
                    }

                    //the result may be an array or an object
                    val resultValue = json.opt(jsonResultKey)
                    // opt returns null when result is missing, so a reply with neither error nor
                    // result falls to the else branch and yields NetworkResponse(null, null),
                    // which callers that check only the error treat as success.
                    if (resultValue is JSONArray) {
                        //the result is an array, pass it on as results
                        return NetworkResponse(
                            null, null, resultValue
                        )
                    } else {
                        //get json reply
                        val returnedJson = json.optJSONObject(jsonResultKey)
                        // optJSONObject returns null for a scalar such as true, so that reply also
                        // leaves both result and error null.
                        return NetworkResponse(
                            returnedJson,
                            null
                        )
                    }
                }
            } else {
                // Non-2xx status: the raw error body text becomes the message and the code is 0,
                // since no JSON is parsed on this path.
                val status = ErrorStatus(
                    ApiError.serverError, response.errorBody()?.string() ?: "", 0
                )
                return NetworkResponse(null, status)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Each failed attempt is logged to Crashlytics, so a call that fails once and then
            // succeeds on retry still leaves one log entry.
            FirebaseCrashlytics.getInstance().log("Api Request Exception $e")
            // Only one extra attempt is made, because the recursive call passes retry = false.
            // Callers that pass false themselves, such as createRoom and the create_small_content
            // step of createContent, get a single attempt. Example: a timeout followed by a good
            // reply returns the good reply, while two timeouts end below.
            if (retry) {
                //retry once, without further retries
                return requestSynchronous(methodName, parameters, false)
            }
            // IOException covers timeouts, refused connections and failed TLS handshakes. It gets
            // errorMessages[1], falling back to the exception text when that entry is null.
            if (e is IOException) {
                val status = ErrorStatus(
                    ApiError.noNetwork, ErrorStatus
                        .errorMessages[1] ?: e.toString(), 0
                )
                return NetworkResponse(null, status)
            }

            // Any other exception, JSONException included, is still reported as noNetwork, with
            // the exception text and code 0.
            val status = ErrorStatus(ApiError.noNetwork, e.toString(), 0)
            return NetworkResponse(null, status)
        }
    }

    /**
     * login is sent without a token. request blocks and calls the completion on the calling thread
     * before it returns, and an exception thrown inside a completion is outside
     * requestSynchronous's try, so it reaches the caller of the public method.
     */
    fun login(
        parameters: HashMap<String, Any>,
        completion: (accessToken: String?, expiresAt: String?, ErrorStatus?) -> Unit
    ) {
        request(ApiMethod.login, parameters, { result: JSONObject?,
                                               error: ErrorStatus? ->
            loginResult(result, error, completion)
        })
    }

    /**
     * On success the token and expiry are read with get, which throws JSONException when either
     * key is missing. On failure the completion gets a null token and an empty expiry string.
     */
    internal fun loginResult(result: JSONObject?, error: ErrorStatus?, loginCompletion: (accessToken: String?, expiresAt: String?, ErrorStatus?) -> Unit) {
        if (error == null) {
            loginCompletion(result?.get(loginTokenKey).toString(),
                result?.get(expiresAtKey).toString(), error)
        } else {
            // Server code 2 gets the text at errorMessages[2] when that entry exists; other codes
            // keep the message that requestSynchronous put in errorDetails.
            if (error.serverErrorCode == 2) {
                error.errorDetails = ErrorStatus.errorMessages[2] ?: error.errorDetails
            }
            loginCompletion(null, "", error)
        }
    }

    //used for retrieving source urls for download
    fun getDownloadUrl(
        contentUid: String,
        completion: (String?, ErrorStatus?) -> Unit
    ) {
        // get_content_download_url is a string-result method, so the reply arrives wrapped and the
        // URL is read from the url key.
        val parameters = hashMapOf<String, Any>("content_uid" to contentUid)
        request(ApiMethod.getDownloadUrl, parameters, { result: JSONObject?,
                                                        error: ErrorStatus? ->
            val url = if (error == null) {
                result?.getString("url")
            } else null

            completion(url, error)
        })
    }

    /**
     * The empty map still receives api_token inside requestSynchronous before it is sent.
     */
    fun getMe(completion: (JSONObject?, ErrorStatus?) -> Unit) {
        request(ApiMethod.getMe, HashMap(), { result: JSONObject?,
                                              error: ErrorStatus? ->
            completion(result, error)
        })
    }

    /**
     * The caller's map is sent as params and gains api_token as a side effect.
     */
    fun updateMe(
        parameters: HashMap<String, Any>,
        completion: (JSONObject?, ErrorStatus?) -> Unit
    ) {
        request(ApiMethod.updateMe, parameters, { result: JSONObject?,
                                                  error: ErrorStatus? ->
            completion(result, error)
        })
    }

    /**
     * The device token goes out under the key token, next to the api_token that requestSynchronous
     * adds.
     */
    fun enableNotification(deviceToken: String, completion: (ErrorStatus?) -> Unit) {
        val parameters = hashMapOf<String, Any>("token" to deviceToken)
        request(ApiMethod.enableNotification, parameters, { _: JSONObject?,
                                                            error: ErrorStatus? ->
            completion(error)
        })
    }

    /**
     * Blocks for the whole request, retry included; result and error are both dropped.
     */
    fun disableNotification() {
        request(ApiMethod.disableNotification, HashMap(), { _: JSONObject?, _: ErrorStatus? -> })
    }

    /**
     * Private overload that performs the request; the public overload only builds the contact_uid
     * map.
     */
    private fun getContactImgUrl(
        parameters: HashMap<String, Any>,
        completion: (String?, ErrorStatus?) -> Unit
    ) {
        request(ApiMethod.getContactImgUrl, parameters, { result: JSONObject?,
                                                          error: ErrorStatus? ->
            val url = if (error == null) {
                result?.getString("url")
            } else {
                null
            }
            completion(url, error)
        })
    }

    /**
     * Wraps contactUid as contact_uid; this is a string-result method, so the URL comes back under
     * url.
     */
    fun getContactImgUrl(
        contactUid: String,
        completion: (String?, ErrorStatus?) -> Unit
    ) {
        val parameters = HashMap<String, Any>()
        parameters["contact_uid"] = contactUid
        getContactImgUrl(parameters, completion)
    }


    /**
     * Runs on the calling thread and returns a value instead of using a completion. Error codes 1,
     * 302 and 313 get errorMessages[3], 301 gets errorMessages[14], and any other code, including
     * the code 0 of a missing token, keeps its text. Example: a serverError with code 313 returns
     * UploadResponse(null, error) with errorDetails replaced.
     */
    @Throws(JSONException::class)
    fun getAccountUploadImgUrl(): UploadResponse {
        val result: NetworkResponse =
            requestSynchronous(ApiMethod.getAccountUploadImgUrl, HashMap())

        // A string-result method, so a success always arrives as {"url": value} and the getString
        // lookup finds its key.
        if (result.result != null) {
            return UploadResponse(result.result?.getString("url"), null)
        }

        if (result.error?.serverErrorCode == 1 || result.error?.serverErrorCode == 302 || result.error?.serverErrorCode == 313) {
            result.error?.errorDetails =
                ErrorStatus.errorMessages[3] ?: ""
        } else if (result.error?.serverErrorCode == 301) {
            result.error?.errorDetails =
                ErrorStatus.errorMessages[14] ?: ""
        }

        return UploadResponse(null, result.error)
    }

    /**
     * Returns null for success, and that includes a reply whose result is not an object, because
     * requestSynchronous then sets neither result nor error. Only code 1 is remapped, to
     * errorMessages[3].
     */
    fun ackAccountUploadImg(): ErrorStatus? {
        val parameters = HashMap<String, Any>()
        val result: NetworkResponse = requestSynchronous(ApiMethod.accountAckImg, parameters)

        if (result.result != null) {
            return null
        }

        if (result.error?.serverErrorCode == 1) {
            result.error?.errorDetails = ErrorStatus.errorMessages[3] ?: ""
        }

        return result.error
    }

    /**
     * Blocks on upload_file with the given URL. Nothing here catches what execute() throws, and no
     * api_token is added because the call bypasses requestSynchronous.
     */
    fun upload(uploadUrl: String) {
        iretrofit.upload_file(uploadUrl).execute()
    }

    private fun getAccountImgUrl(
        parameters: HashMap<String, Any>,
        completion: (String?, ErrorStatus?) -> Unit
    ) {
        request(ApiMethod.getAccountImgUrl, parameters, { result: JSONObject?,
                                                          error: ErrorStatus? ->
            val url = if (error == null) {
                result?.getString("url")
            } else {
                null
            }
            completion(url, error)
        })
    }

    /**
     * The public entry passes an empty map, so the account is identified only by the api_token
     * added in requestSynchronous.
     */
    fun getAccountImgUrl(completion: (String?, ErrorStatus?) -> Unit) {
        getAccountImgUrl(HashMap(), completion)
    }

    /**
     * The phone number is sent as identifier. add_contact is a string-result method, so a reply
     * without result raises a JSONException inside requestSynchronous and, after one retry,
     * reaches the completion as (false, noNetwork error).
     */
    fun addContact(phoneNumber: String, completion: (Boolean, ErrorStatus?) -> Unit) {
        val parameters = HashMap<String, Any>()
        parameters["identifier"] = phoneNumber
        request(ApiMethod.addContact, parameters, { _: JSONObject?, error: ErrorStatus? ->
            completion(error == null, error)
        })
    }

    /**
     * Synchronous. It returns null both on error and when the reply's result is an array or a
     * scalar, so null alone does not tell these cases apart.
     */
    fun bindContacts(parameters: HashMap<String, Any>): JSONObject? {
        val result: NetworkResponse = requestSynchronous(ApiMethod.bindContacts, parameters)
        if (result.error == null) {
            return result.result
        }
        return null
    }

    /**
     * The context argument is not passed on; the request carries only the api_token.
     */
    fun rejoin(context: Context, completion: (JSONObject?, ErrorStatus?) -> Unit) {
        request(ApiMethod.rejoin, HashMap(), { result: JSONObject?,
                                               error: ErrorStatus? ->
            completion(result, error)
        })
    }

    /**
     * Private worker; the public overload only builds the save_point map.
     */
    private fun syncAccount(
        parameters: HashMap<String, Any>,
        completion: (JSONObject?, ErrorStatus?) -> Unit
    ) {
        request(ApiMethod.syncAccount, parameters, { result: JSONObject?,
                                                     error: ErrorStatus? ->
            if (error == null) {
                completion(result, null)
            } else {
                completion(null, error)
            }
        })
    }

    /**
     * save_point goes out as a JSON number.
     */
    fun syncAccount(
        savePoint: Int,
        completion: (JSONObject?, ErrorStatus?) -> Unit
    ) {
        val parameters = HashMap<String, Any>()
        parameters["save_point"] = savePoint
        syncAccount(parameters, completion)
    }

    private fun syncRoom(
        parameters: HashMap<String, Any>,
        completion: (JSONObject?, ErrorStatus?) -> Unit
    ) {
        request(ApiMethod.syncRoom, parameters, { result: JSONObject?,
                                                  error: ErrorStatus? ->
            if (error == null) {
                completion(result, null)
            } else {
                completion(null, error)
            }
        })
    }

    /**
     * Sends save_point and room_uid together; the private overload passes the reply through.
     */
    fun syncRoom(
        savePoint: Int,
        roomUid: String,
        completion: (JSONObject?, ErrorStatus?) -> Unit
    ) {
        val parameters = HashMap<String, Any>()
        parameters["save_point"] = savePoint
        parameters["room_uid"] = roomUid
        syncRoom(parameters, completion)
    }

    private fun syncTopic(
        parameters: HashMap<String, Any>,
        completion: (JSONObject?, ErrorStatus?) -> Unit
    ) {
        request(ApiMethod.syncTopic, parameters, { value: JSONObject?,
                                                   error: ErrorStatus? ->
            if (error == null) {
                completion(value, null)
            } else {
                completion(null, error)
            }
        })
    }

    /**
     * Same shape as syncRoom, with topic_uid in place of room_uid.
     */
    fun syncTopic(
        savePoint: Int,
        topicUid: String,
        completion: (JSONObject?, ErrorStatus?) -> Unit
    ) {
        val parameters = HashMap<String, Any>()
        parameters["save_point"] = savePoint
        parameters["topic_uid"] = topicUid
        syncTopic(parameters, completion)
    }

    private fun createRoom(
        parameters: HashMap<String, Any>,
        completion: (JSONObject?, ErrorStatus?) -> Unit
    ) {
        // retry = false is the fourth argument here, so an exception on the only attempt reaches
        // the completion as a noNetwork error without create_room being sent a second time.
        request(ApiMethod.createRoom, parameters, { result: JSONObject?,
                                                    error: ErrorStatus? ->
            completion(result, error)
        }, false)
    }

    fun createRoom(
        name: String,
        contributors: ArrayList<String>,
        completion: (JSONObject?, ErrorStatus?) -> Unit
    ) {
        val parameters = HashMap<String, Any>()
        parameters["contacts"] = contributors
        // A blank or whitespace-only name leaves the name key out instead of sending it. contacts
        // is always sent, even when the list is empty.
        if (!name.isBlank()) parameters["name"] = name
        createRoom(parameters, completion)
    }

    /**
     * Every path returns an UploadResponse. The error mapping matches getAccountUploadImgUrl:
     * codes 1, 302 and 313 get errorMessages[3], and 301 gets errorMessages[14].
     */
    fun getRoomUploadImgUrl(roomUid: String): UploadResponse? {
        val params = hashMapOf<String, Any>("room_uid" to roomUid)
        val result: NetworkResponse = requestSynchronous(ApiMethod.getRoomUploadImgUrl, params)

        if (result.result != null) {
            return UploadResponse(result.result?.getString("url"), null)
        }

        if (result.error?.serverErrorCode == 1 || result.error?.serverErrorCode == 302 || result.error?.serverErrorCode == 313) {
            result.error?.errorDetails =
                ErrorStatus.errorMessages[3] ?: ""
        } else if (result.error?.serverErrorCode == 301) {
            result.error?.errorDetails =
                ErrorStatus.errorMessages[14] ?: ""
        }

        return UploadResponse(null, result.error)
    }

    /**
     * Same contract as ackAccountUploadImg, scoped by room_uid: null means success, and only code
     * 1 is remapped.
     */
    fun ackRoomUploadImg(roomUid: String): ErrorStatus? {
        val parameters = HashMap<String, Any>()
        parameters["room_uid"] = roomUid

        val result: NetworkResponse = requestSynchronous(ApiMethod.roomAckImg, parameters)

        if (result.result != null) {
            return null
        }

        if (result.error?.serverErrorCode == 1) {
            result.error?.errorDetails = ErrorStatus.errorMessages[3] ?: ""
        }

        return result.error
    }

    fun getRoomDownloadImgUrl(
        roomUid: String,
        completion: (String?, ErrorStatus?) -> Unit
    ) {
        val params = hashMapOf<String, Any>("room_uid" to roomUid)
        request(
            ApiMethod.getRoomDownloadImgUrl,
            params,
            { result: JSONObject?,
              error: ErrorStatus? ->
                val url = if (error == null) {
                    result?.getString("url")
                } else {
                    null
                }
                completion(url, error)
            }
        )
    }

    fun getRoomInvitationDop(
        roomUid: String,
        completion: (String?) -> Unit
    ) {
        val parameters = hashMapOf<String, Any>("room_uid" to roomUid)
        // The error is not passed on. A failed call yields null, and a successful reply without a
        // url key yields the empty string from optString.
        request(ApiMethod.getRoomInvitationDop, parameters,
                { result: JSONObject?,
                  _: ErrorStatus? ->
                    // return just the url
                    completion(result?.optString("url"))
                })
    }

    /**
     * Sends the new name as given, even when blank, while createRoom drops a blank name.
     */
    fun updateRoom(
        roomUid: String,
        newName: String,
        completion: (Boolean, ErrorStatus?) -> Unit
    ) {
        val parameters = HashMap<String, Any>()
        parameters["room_uid"] = roomUid
        parameters["name"] = newName

        request(ApiMethod.updateRoom, parameters, { _: JSONObject?,
                                                    error: ErrorStatus? ->
            completion(
                error == null,
                error
            )
        })
    }

    /**
     * On success the contentUid argument is copied into the response. Failures map codes 1, 302
     * and 313 to errorMessages[3] and 301 to errorMessages[14].
     */
    @Throws(JSONException::class)
    fun getSmallContentUploadUrl(contentUid: String): UploadResponse {
        val params = HashMap<String, Any>()
        params["content_uid"] = contentUid
        val result: NetworkResponse =
            requestSynchronous(ApiMethod.getSmallContentUploadUrl, params)

        if (result.result != null) {
            return UploadResponse(
                result.result?.getString("url"),
                null
            ).apply { this.contentUid = contentUid }
        }

        if (result.error?.serverErrorCode == 1 || result.error?.serverErrorCode == 302 || result.error?.serverErrorCode == 313) {
            result.error?.errorDetails =
                ErrorStatus.errorMessages[3] ?: ""
        } else if (result.error?.serverErrorCode == 301) {
            result.error?.errorDetails =
                ErrorStatus.errorMessages[14] ?: ""
        }

        return UploadResponse(null, result.error)
    }

    /**
     * Two chained synchronous calls: create_small_content registers the item and returns its uid,
     * then getSmallContentUploadUrl fetches the upload URL for that uid. Only the first call has
     * retries turned off; the second uses the default single retry.
     */
    @Throws(JSONException::class)
    fun createContent(
        topicUid: String?,
        content: JSONObject
    ): UploadResponse {
        val params = HashMap<String, Any>()
        // topic_uid is sent only for a non-blank value; null, empty or spaces-only leave it out.
        if (topicUid?.isNotBlank() == true)
            params["topic_uid"] = topicUid
        // Missing content fields fall back to optString's empty string and optLong's 0, so an
        // incomplete content object is still sent instead of throwing.
        params["ctype"] = content.optString("ctype")
        params["csize"] = content.optLong("csize")
        params["local_path"] = content.optString("local_path")

        // add the "is public" tag, if available
        val isPublic = content.optBoolean("is_public")
        // is_public is added only when true; a missing or false flag leaves the key out rather
        // than sending false.
        if (isPublic)
            params["is_public"] = isPublic

        // requestSynchronous also sets api_token for this authenticated method, from the same
        // store, and returns appError before sending when the token is null.
        POPSharedPreferencesManager.apiToken?.let {
            params["api_token"] = it
        }
        val result: NetworkResponse =
            requestSynchronous(ApiMethod.createSmallContent, params, false)

        if (result.error == null) {
            // the content uid is needed to request the upload url
            val contentUid = result.result?.getString("uid")
            val publicId = result.result?.optString("public_id")
            // apply runs on whatever getSmallContentUploadUrl returns, so even when fetching the
            // URL fails, the response carries the new contentUid, and publicId when non-empty,
            // next to that error. Example: uid c1 is created, then the URL call fails with 301,
            // giving UploadResponse(null, error with errorMessages[14]) with contentUid c1.
            return getSmallContentUploadUrl(contentUid!!).apply {
                this.contentUid = contentUid
                if (!publicId.isNullOrEmpty()) {
                    this.publicId = publicId
                }
            }
        } else if (result.error?.serverErrorCode == 1 || result.error?.serverErrorCode == 302) {
            // Here only codes 1 and 302 map to errorMessages[3]; 313 keeps the server text, while
            // the upload-URL getters remap it.
            result.error?.errorDetails =
                ErrorStatus.errorMessages[3] ?: ""
        } else if (result.error?.serverErrorCode == 301) {
            result.error?.errorDetails =
                ErrorStatus.errorMessages[14] ?: ""
        }

        return UploadResponse(null, result.error)
    }

    /**
     * Returns null on success. Codes 1, 301, 302 and 313 all map to errorMessages[3]; here 301
     * does not get errorMessages[14] as it does in the upload-URL getters.
     */
    fun completeContent(contentUid: String): ErrorStatus? {
        val params = HashMap<String, Any>()
        params["content_uid"] = contentUid
        val result: NetworkResponse =
            requestSynchronous(ApiMethod.completeAnyContent, params)

        if (result.result != null) {
            return null
        }

        if (result.error?.serverErrorCode == 1 || result.error?.serverErrorCode == 301 || result.error?.serverErrorCode == 302 || result.error?.serverErrorCode == 313) {
            result.error?.errorDetails = ErrorStatus.errorMessages[3] ?: ""
        }

        return result.error
    }

    /**
     * The six createSession wrappers differ only in the method name they pass to createSession.
     */
    @Throws(JSONException::class)
    fun createSessionImage(content: JSONObject): NetworkResponse {
        return createSession(
            ApiMethod.createSessionImage,
            content
        )
    }

    @Throws(JSONException::class)
    fun createSessionWeb(content: JSONObject): NetworkResponse {
        return createSession(ApiMethod.createSessionWeb, content)
    }

    @Throws(JSONException::class)
    fun createSessionWebInvitation(content: JSONObject): NetworkResponse {
        return createSession(ApiMethod.createSessionWebInvitation, content)
    }

    @Throws(JSONException::class)
    fun createSessionDoc(content: JSONObject): NetworkResponse {
        return createSession(ApiMethod.createSessionDoc, content)
    }

    @Throws(JSONException::class)
    fun createSessionMap(content: JSONObject): NetworkResponse {
        return createSession(ApiMethod.createSessionMap, content)
    }

    @Throws(JSONException::class)
    fun createSessionVideo(content: JSONObject): NetworkResponse {
        return createSession(ApiMethod.createSessionVideo, content)
    }

    @Throws(JSONException::class)
    private fun createSession(
        apiMethod: String,
        content: JSONObject
    ): NetworkResponse {
        // root and sessions are read with getJSONObject and getJSONArray, which throw
        // JSONException before any request when either is missing or has another type.
        val params = HashMap<String, Any>()
        params["root"] = content.getJSONObject("root")
        params["sessions"] = content.getJSONArray("sessions")
        val result: NetworkResponse = requestSynchronous(apiMethod, params, true)

        // Codes 1, 302, 303, 304, 305, 311 and 312 get errorMessages[3], and 301 gets
        // errorMessages[14]. A null error or any other code falls to else and keeps its text.
        when (result.error?.serverErrorCode) {
            1, 302, 303, 304, 305, 311, 312 -> result.error?.errorDetails =
                ErrorStatus.errorMessages[3] ?: ""
            301 -> result.error?.errorDetails =
                ErrorStatus.errorMessages[14] ?: ""
            else -> Unit
        }

        // The whole NetworkResponse is returned, so a results array in the reply reaches the
        // caller, which the callback-based calls cannot pass on.
        return result
    }

    @Deprecated(
        message = "We do not need multiple topic types anymore. " +
                "Additionally, topic creation happens through the combo send, not as a separate call"
    )
    @Throws(JSONException::class)
    fun createTopicImage(roomUid: String, content: JSONObject): NetworkResponse {
        return createTopic(ApiMethod.createTopicImage, roomUid, content)
    }

    @Deprecated(
        message = "We do not need multiple topic types anymore. " +
                "Additionally, topic creation happens through the combo send, not as a separate call"
    )
    @Throws(JSONException::class)
    fun createTopicWeb(roomUid: String, content: JSONObject): NetworkResponse {
        return createTopic(ApiMethod.createTopicWeb, roomUid, content)
    }

    @Deprecated(
        message = "We do not need multiple topic types anymore. " +
                "Additionally, topic creation happens through the combo send, not as a separate call"
    )
    @Throws(JSONException::class)
    fun createTopicDoc(roomUid: String, content: JSONObject): NetworkResponse {
        return createTopic(ApiMethod.createTopicDoc, roomUid, content)
    }

    @Deprecated(
        message = "We do not need multiple topic types anymore. " +
                "Additionally, topic creation happens through the combo send, not as a separate call"
    )
    @Throws(JSONException::class)
    fun createTopicMap(roomUid: String, content: JSONObject): NetworkResponse {
        return createTopic(ApiMethod.createTopicMap, roomUid, content)
    }

    @Deprecated(
        message = "We do not need multiple topic types anymore. " +
                "Additionally, topic creation happens through the combo send, not as a separate call"
    )
    @Throws(JSONException::class)
    fun createTopicVideo(roomUid: String, content: JSONObject): NetworkResponse {
        return createTopic(ApiMethod.createTopicVideo, roomUid, content)
    }

    @Deprecated(
        message = "We do not need multiple topic types anymore. " +
                "Additionally, topic creation happens through the combo send, not as a separate call"
    )
    @Throws(JSONException::class)
    private fun createTopic(apiMethod: String, roomUid: String, content: JSONObject): NetworkResponse {
        val params = HashMap<String, Any>()
        params["room_uid"] = roomUid
        // Every key of content is copied after room_uid is set, so a room_uid inside content
        // replaces the roomUid argument. Nested JSONObject and JSONArray values are copied as they
        // are.
        for (key in content.keys()) params[key] = content.get(key)
        val result: NetworkResponse = requestSynchronous(apiMethod, params, true)

        // This mapping also handles code 310, which gets errorMessages[16]; codes 1 and 302 get
        // errorMessages[3], and 301 gets errorMessages[14].
        when (result.error?.serverErrorCode) {
            1, 302 -> result.error?.errorDetails =
                ErrorStatus.errorMessages[3] ?: ""
            301 -> result.error?.errorDetails =
                ErrorStatus.errorMessages[14] ?: ""
            310 -> result.error?.errorDetails =
                ErrorStatus.errorMessages[16] ?: ""
            else -> Unit
        }

        return result
    }

    /**
     * The five received-notification wrappers only choose the method name they pass to
     * notifySessionReceived.
     */
    fun notifySessionImageReceived(
        sessionUid: String,
        completion: (JSONObject?, ErrorStatus?) -> Unit
    ) {
        notifySessionReceived(
            ApiMethod.notifySessionImageReceived, sessionUid, { value: JSONObject?,
                                                                error: ErrorStatus? ->
                completion(value, error)
            }
        )
    }

    fun notifySessionWebReceived(
        sessionUid: String,
        completion: (JSONObject?, ErrorStatus?) -> Unit
    ) {
        notifySessionReceived(
            ApiMethod.notifySessionWebReceived, sessionUid, { value: JSONObject?,
                                                              error: ErrorStatus? ->
                completion(value, error)
            }
        )
    }

    fun notifySessionDocReceived(
        sessionUid: String,
        completion: (JSONObject?, ErrorStatus?) -> Unit
    ) {
        notifySessionReceived(
            ApiMethod.notifySessionDocReceived, sessionUid, { value: JSONObject?,
                                                              error: ErrorStatus? ->
                completion(value, error)
            }
        )
    }

    fun notifySessionMapReceived(
        sessionUid: String,
        completion: (JSONObject?, ErrorStatus?) -> Unit
    ) {
        notifySessionReceived(
            ApiMethod.notifySessionMapReceived, sessionUid, { value: JSONObject?,
                                                              error: ErrorStatus? ->
                completion(value, error)
            }
        )
    }

    fun notifySessionVideoReceived(
        sessionUid: String,
        completion: (JSONObject?, ErrorStatus?) -> Unit
    ) {
        notifySessionReceived(
            ApiMethod.notifySessionVideoReceived, sessionUid, { value: JSONObject?,
                                                                error: ErrorStatus? ->
                completion(value, error)
            }
        )
    }

    /**
     * Public, so any method name can be passed. The name must appear in isAuthenticated's true
     * list for api_token to be attached, as all five notifySession…Received names do. The only
     * parameter is session_uid.
     */
    fun notifySessionReceived(
        methodName: String,
        sessionUid: String,
        completion: (JSONObject?, ErrorStatus?) -> Unit
    ) {
        val params = hashMapOf<String, Any>("session_uid" to sessionUid)
        request(methodName, params, { value: JSONObject?,
                                      error: ErrorStatus? ->
            completion(value, error)
        })
    }

    /**
     * Same pattern for views: each wrapper chooses its method name for notifySessionViewed.
     */
    fun notifySessionImageViewed(
        sessionUid: String,
        completion: (JSONObject?, ErrorStatus?) -> Unit
    ) {
        notifySessionViewed(ApiMethod.notifySessionImageViewed, sessionUid, { value: JSONObject?,
                                                                              error: ErrorStatus? ->
            completion(value, error)
        })
    }

    fun notifySessionWebViewed(
        sessionUid: String,
        completion: (JSONObject?, ErrorStatus?) -> Unit
    ) {
        notifySessionViewed(ApiMethod.notifySessionWebViewed, sessionUid, { value: JSONObject?,
                                                                            error: ErrorStatus? ->
            completion(value, error)
        })
    }

    fun notifySessionDocViewed(
        sessionUid: String,
        completion: (JSONObject?, ErrorStatus?) -> Unit
    ) {
        notifySessionViewed(ApiMethod.notifySessionDocViewed, sessionUid, { value: JSONObject?,
                                                                            error: ErrorStatus? ->
            completion(value, error)
        })
    }

    fun notifySessionMapViewed(
        sessionUid: String,
        completion: (JSONObject?, ErrorStatus?) -> Unit
    ) {
        notifySessionViewed(ApiMethod.notifySessionMapViewed, sessionUid, { value: JSONObject?,
                                                                            error: ErrorStatus? ->
            completion(value, error)
        })
    }

    fun notifySessionVideoViewed(
        sessionUid: String,
        completion: (JSONObject?, ErrorStatus?) -> Unit
    ) {
        notifySessionViewed(ApiMethod.notifySessionVideoViewed, sessionUid, { value: JSONObject?,
                                                                              error: ErrorStatus? ->
            completion(value, error)
        })
    }

    /**
     * Same request shape as notifySessionReceived, with session_uid only; the two differ solely in
     * the method names their wrappers pass.
     */
    fun notifySessionViewed(
        methodName: String,
        sessionUid: String,
        completion: (JSONObject?, ErrorStatus?) -> Unit
    ) {
        val params = hashMapOf<String, Any>("session_uid" to sessionUid)
        request(methodName, params, { value: JSONObject?,
                                      error: ErrorStatus? ->
            completion(value, error)
        })
    }

    fun addContributorsToRoom(
        contactsUid: ArrayList<String>,
        roomUid: String,
        completion: (JSONObject?, ErrorStatus?) -> Unit
    ) {
        val params = HashMap<String, Any>()
        // An empty list leaves new_contributors out rather than sending an empty array; the list
        // is wrapped in a JSONArray explicitly.
        if (contactsUid.isNotEmpty()) params["new_contributors"] = JSONArray(contactsUid)
        params["room_uid"] = roomUid

        request(ApiMethod.addContributorsToRoom, params, { result: JSONObject?,
                                                           error: ErrorStatus? ->
            completion(result, error)
        })
    }

    /**
     * leave, mute, unmute, block and unblock all send only room_uid and report true exactly when
     * no error came back, which includes a reply with no result object.
     */
    fun leaveRoom(roomUid: String, completion: (Boolean, ErrorStatus?) -> Unit) {
        val params = hashMapOf<String, Any>("room_uid" to roomUid)
        request(ApiMethod.leaveRoom, params, { _: JSONObject?,
                                               error: ErrorStatus? ->
            completion(
                error == null,
                error
            )
        })
    }

    fun muteRoom(roomUid: String, completion: (Boolean, ErrorStatus?) -> Unit) {
        val params = hashMapOf<String, Any>("room_uid" to roomUid)
        request(ApiMethod.muteRoom, params, { _: JSONObject?,
                                              error: ErrorStatus? ->
            completion(
                error == null,
                error
            )
        })
    }

    fun unmuteRoom(roomUid: String, completion: (Boolean, ErrorStatus?) -> Unit) {
        val params = hashMapOf<String, Any>("room_uid" to roomUid)
        request(ApiMethod.unmuteRoom, params, { _: JSONObject?,
                                                error: ErrorStatus? ->
            completion(
                error == null,
                error
            )
        })
    }

    fun blockRoom(roomUid: String, completion: (Boolean, ErrorStatus?) -> Unit) {
        val params = hashMapOf<String, Any>("room_uid" to roomUid)
        request(ApiMethod.blockRoom, params, { _: JSONObject?,
                                               error: ErrorStatus? ->
            completion(
                error == null,
                error
            )
        })
    }

    fun unblockRoom(roomUid: String, completion: (Boolean, ErrorStatus?) -> Unit) {
        val params = hashMapOf<String, Any>("room_uid" to roomUid)
        request(ApiMethod.unblockRoom, params, { _: JSONObject?,
                                                 error: ErrorStatus? ->
            completion(
                error == null,
                error
            )
        })
    }

    fun requestOtp(
        phoneNumber: String,
        completion: (expirationTime: Long, ErrorStatus?) -> Unit
    ) {
        val params = hashMapOf<String, Any>("phone" to phoneNumber)
        // Sent without a token, since isAuthenticated returns false for this name, so it works
        // before login.
        request(ApiMethod.requestOtp, params, { result: JSONObject?,
                                                error: ErrorStatus? ->
            var expirationTime = 0L
            // only if we got an OK reply, read the "expires_at" field
            if (error == null) {
                // optLong gives 0 when expires_at is missing, so a successful reply without that
                // field reports 0 just as a failure does; only the error tells the two apart.
                expirationTime = result?.optLong("expires_at") ?: 0L
            }
            completion(expirationTime, error)
        })
    }

    fun useInvitation(
        invitationId: String,
        completion: (hasJoined: Boolean, hasReactivated: Boolean, hasCreated: Boolean) -> Unit
    ) {
        // This inner method key lives inside params and is separate from the envelope's method,
        // which is exec_dop.
        val params = hashMapOf<String, Any>("id" to invitationId,
            "method" to "use_private_invitation")
        request(ApiMethod.executeDop, params, { result: JSONObject?,
                                                _: ErrorStatus? ->
            if (result?.optJSONObject("result")?.optInt("return_code") == 0) {
                completion(true, result.optBoolean("reactivated"),
                    result.optBoolean("created"))
            } else completion(false, false, false)
        })
    }

    /**
     * Sent without a token. Phone, password and the OTP code go into params, the code under
     * totp_code.
     */
    fun createQuickAccount(
        phone: String,
        password: String,
        otpToken: String,
        completion: (isNewAccount: Boolean, ErrorStatus?) -> Unit
    ) {
        // CreateQuickAccountCallback is passed where request expects a (JSONObject?, ErrorStatus?)
        // -> Unit, so request invokes it with the reply and the error just like the lambdas
        // elsewhere.
        val params =
            hashMapOf<String, Any>("phone" to phone, "password" to password, "totp_code" to otpToken)
        // The first value tells a new account from an existing one ("account": "exists").
        request(ApiMethod.createQuickAccount, params, CreateQuickAccountCallback(completion))
    }
}
