/*
 * Writes new content (HTML pages, images, moved videos) into local folders, registers it with the
 * server and sends the file bytes to server-issued upload URLs; it also uploads profile and room
 * photos. uploadContent creates the server record through POPApiManager, stores the server uid in
 * Realm, moves the file to a folder named by that uid and offers an UploadContentWorker to the
 * pool's queue. retryUploads queues more workers for entries listed in a JSON array. Workers run
 * sendFileMonoPart on pool threads, which sends the file through the Retrofit interface and then
 * marks the Realm record uploaded and acknowledged. Queued workers run only once pool threads
 * exist, which startUploads brings about.
 */
package com.renridex.poplib.manager

import android.content.Context
import android.graphics.Bitmap
import com.renridex.poplib.events.RefreshWall
import com.renridex.poplib.helpers.FileType
import com.renridex.poplib.helpers.FileUtils
import com.renridex.poplib.helpers.ImageLoader
import com.renridex.poplib.helpers.SingletonHolder
import com.renridex.poplib.model.realmPersisted.ContentR
import com.renridex.poplib.model.realmPersisted.RoomR
import com.renridex.poplib.model.realmPersisted.TopicR
import com.renridex.poplib.networking.IRetrofit
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPOutputStream

/**
 * A single shared instance is built from the context; its pool, FileUtils and Retrofit interface
 * are created once in init and reused by every upload.
 */
class POPUploadManager private constructor(val context: Context) {

    val TAG = POPUploadManager::class.java.simpleName

    // A queue of Runnables for uploading files using workers
    private val mUploadWorkQueue = LinkedBlockingQueue<Runnable>()

    // Sets the amount of time an idle thread waits before terminating
    private val KEEP_ALIVE_TIME = 1L

    // Sets the Time Unit to seconds
    private val KEEP_ALIVE_TIME_UNIT: TimeUnit

    // Sets the initial threadpool size
    private val CORE_POOL_SIZE = 3

    // Sets the maximum threadpool size
    private val MAXIMUM_POOL_SIZE = 3

    // Number of available processor cores
    private val NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors()

    // A managed pool of background upload threads
    val threadPoolExecutor: ThreadPoolExecutor

    /**
     * Supplies storage paths, file moves, file sizes and extraction for every content type.
     */
    private val fileUtils: FileUtils

    /**
     * Built once in init from getRetrofit; its calls are run with execute(), so each one blocks
     * the calling thread until the response arrives.
     */
    private var iretrofit: IRetrofit

    /**
     * With core and maximum both three and an unbounded LinkedBlockingQueue, the pool never grows
     * past three threads and extra work waits in the queue; the one-second keep-alive only affects
     * threads above the core size, of which there are none.
     */
    init {

        // The time unit for "keep alive" is in seconds
        KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS

        // Creates a new pool of Thread objects for the upload work queue
        threadPoolExecutor = ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                mUploadWorkQueue)

        this.fileUtils = FileUtils.getInstance(context)
        this.iretrofit = getRetrofit().create(IRetrofit::class.java)
    }

    /**
     * Callers get the shared instance with getInstance(context), as UploadContentWorker does from
     * a pool thread.
     */
    companion object : SingletonHolder<POPUploadManager, Context>(::POPUploadManager)

    /**
     * Uploader worker
     */
    class UploadContentWorker(val serverUid: String, val uploadUrl: String, val topicPath: String, val localUid: String, val context: Context) : Runnable {

        private val TAG = "UploadWorker"


        /**
         * Runs sendFileMonoPart again while it returns false, at most three times; an exception
         * from it sets the counter to zero, so that attempt is the last.
         */
        override fun run() {
            var maxAttemps = 3

            do {
                // Decremented before each attempt: 3 becomes 2 after the first and 0 after the
                // third, so the loop stops after three failures.
                maxAttemps--
                var result = false
                try {
                    // topicPath is sent as the local file path, serverUid is the uid confirmed to
                    // the server after upload and localUid finds the Realm record.
                    result = getInstance(context).sendFileMonoPart(topicPath, serverUid, uploadUrl, localUid)
                } catch (e: Exception) {
                    maxAttemps = 0
                    e.printStackTrace()
                }
            } while (!result && maxAttemps > 0)
        }
    }

    /**
     * Retrofit
     */
    private fun getRetrofit(): Retrofit {
        // Logging
        val logging = HttpLoggingInterceptor()
        // set your desired log level
        logging.level = HttpLoggingInterceptor.Level.BODY

        // Reads and connects time out after 20 seconds; writes, which carry the whole file body,
        // get 40 seconds.
        val client = OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS) // read timeout
                .writeTimeout(40, TimeUnit.SECONDS) // write timeout
                .connectTimeout(20, TimeUnit.SECONDS)
                .build()

        // ScalarsConverterFactory only converts plain strings and primitives; file bodies are
        // passed as RequestBody values built by the callers.
        return Retrofit.Builder()
                .baseUrl(POPApiManager.SERVER_URL)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create()).build()
    }


    /**
     * Stores an HTML page twice in the new content's folder, gzip-compressed at the content path
     * and as plain page.html; returns null if either path is unavailable or any write throws.
     */
    fun createContentHtmlPage(contentData: String, topicUid: String): ContentR? {

        val content = ContentR.initContent(topicUid, FileType.www)
        // Both paths come from the new content record; a null from either stops before anything is
        // written.
        val folderPath = content.getFolderPath(context) ?: return null
        val path = content.getPath(context) ?: return null

        var fileOutputStream: FileOutputStream? = null
        try {

            val directory = File(folderPath)
            if (!directory.exists()) {
                // Missing parent folders are created so the FileOutputStream below can open a file
                // in a fresh content folder.
                directory.mkdirs()
            }

            fileOutputStream = FileOutputStream(path)
            val zipOutputStream = GZIPOutputStream(fileOutputStream)
            zipOutputStream.write(contentData.toByteArray())
            // finish writes the remaining compressed data and the gzip trailer; the file stream
            // itself is closed in finally.
            zipOutputStream.finish()

            //writing the non gzipped version for reading
            FileOutputStream("$folderPath/page.html").use { output ->
                output.write(contentData.toByteArray())
                output.flush()
            }

        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure returns null, even if part of the files was already written.
            return null
        } finally {
            try {
                fileOutputStream?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return content
    }


    /**
     * Compresses the bitmap into the content path, PNG for draw content and JPEG otherwise, then
     * caches the written file under the content's local uid; uploadContent later moves that cache
     * key to the server uid.
     */
    fun createContentImage(imageData: Bitmap, topicUid: String, uploadType: FileType): ContentR? {

        val content = ContentR.initContent(topicUid, uploadType)
        val folderPath = content.getFolderPath(context) ?: return null
        val path = content.getPath(context) ?: return null


        var fileOutputStream: FileOutputStream? = null
        try {

            val directory = File(folderPath)
            if (!directory.exists()) {
                directory.mkdirs()
            }

            fileOutputStream = FileOutputStream(path)
            when {
                // Android ignores the quality value for PNG, so 70 only affects JPEG output.
                uploadType == FileType.draw -> imageData.compress(Bitmap.CompressFormat.PNG, 70, fileOutputStream)
                else -> imageData.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            try {
                fileOutputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        // Reached only after a successful compress, since every failure returned null above.
        val file = File(path)
        ImageLoader.writeToCache(file, content.uid)
        return content
    }


    /**
     * Moves an existing video file into the new content's path rather than copying it; returns the
     * content only when moveFile reports success.
     */
    fun createContentVideo(contentPath: String, topicUid: String, uploadType: FileType): ContentR? {
        val content = ContentR.initContent(topicUid, uploadType)
        // The folder path itself is unused; only a null result stops the move.
        content.getFolderPath(context) ?: return null
        val path = content.getPath(context) ?: return null
        return when (fileUtils.moveFile(contentPath, path)) {
            true -> content
            else -> null
        }
    }

    /**
     * Generic content upload
     */
    fun uploadContent(content: ContentR, realm: Realm): Boolean {

        // Content without a topic returns false before any file or network work.
        var topicUid = content.topicUid
        if (topicUid == null) return false

        // The topic's server uid goes with the create request; it stays null when the topic is not
        // in Realm.
        var publicTopic = TopicR.findInDb(topicUid, realm)
        var publicTopicUid: String? = null

        if (publicTopic != null) {
            publicTopicUid = publicTopic.uidServer
        }


        val path = content.getPath(context)

        val sendMessage = "send content from path:$path"
        if (path == null) return false

        // File.length is 0 for both an empty and a missing file, so either one is rejected before
        // anything is registered.
        if (File(path).length() == 0L) {
            val failMessage = "send content failed 0 length$path"
            return false
        }

        // Kotlin's equals on a nullable String is true only for null, so this rejects content
        // without a type.
        if (content.type.equals(null)) return false

        // Thumbnails of rooms still waiting for invited users are marked public
        var canBePublic = false
        // Only a thumb whose topic's first room is still waiting for invited users is flagged
        // public; a topic without rooms leaves the flag false.
        if (content.type == FileType.thumb.value &&
                publicTopic?.room?.getOrNull(0)?.isWaitingForInvitedUsers() == true)

            canBePublic = true

        //create content
        if (content.uidServer == null) {//new post
            // The JSON carries the current local path, size and type, and is built before the file
            // is moved.
            val createContentJ = prepareUploadJson(path, content.type!!, canBePublic)
            val createContent = POPApiManager.createContent(publicTopicUid, createContentJ)

            // An error from the create call returns false, leaving the file in place and the
            // record without a server uid, so a later call goes through creation again.
            if (createContent.error == null) {
                // save it to local storage
                realm.executeTransaction {
                    // Realm objects may only be changed inside a transaction; once uidServer is
                    // set, the next call for this content takes the existing-post branch.
                    content.uidServer = createContent.contentUid
                    content.publicId = createContent.publicId
                }

                // The cached image is re-keyed from the local uid to the server uid, and the wall
                // is told to refresh only when such an image was cached.
                if (ImageLoader.isImageForKeyAvailable(content.uid)) {
                    ImageLoader.changeKey(content.uid, content.uidServer)
                    //trigger refresh
                    val bus = EventBus.getDefault()
                    bus.post(RefreshWall(true))
                }

                // The destination folder is named by the server content uid; for example, a draw
                // with uid abc goes to appTopicStoragePath + abc/image.png and a www page to
                // abc/page.html.gzip.
                var  moveToPath = when {
                     (content.type == FileType.video.value || content.type == FileType.svideo.value) ->  fileUtils.getVideoFileFullPath(createContent.contentUid!!)
                     (content.type == FileType.www.value) -> "${fileUtils.appTopicStoragePath}${createContent.contentUid}/page.html.gzip"
                     (content.type == FileType.draw.value) -> "${fileUtils.appTopicStoragePath}${createContent.contentUid}/image.png"
                     else -> "${fileUtils.appTopicStoragePath}${createContent.contentUid}/image.jpg"
                }

                POPNotificationManager.notifyUpdate()

                // Non-www files are only moved; a www page is moved, then its gzip at the new path
                // is passed to extractZipFile together with the page.html destination.
                when {
                    (content.type != FileType.www.value) -> fileUtils.moveFile(path, moveToPath)
                    (content.type == FileType.www.value) -> {
                        val zip = "${fileUtils.appTopicStoragePath}${createContent.contentUid}/page.html"
                        fileUtils.moveFile(path, moveToPath)
                        fileUtils.extractZipFile(zip, FileInputStream(moveToPath))
                    }
                }

                // The worker is queued only when the server returned both a content uid and an
                // upload URL; otherwise the method still returns true without queueing.
                if (createContent.contentUid != null && createContent.uploadUrl != null && content.uid != null) {
                    //move to queue
                    val uploadWorker = UploadContentWorker(createContent.contentUid!!, createContent.uploadUrl!!, moveToPath, content.uid!!, context)
                    // offer puts the worker straight on the pool's queue, so no thread is started
                    // here; it runs when a pool thread is free.
                    threadPoolExecutor.queue.offer(uploadWorker)
                }
            } else {
                return false
            }

        } else {//post already exists on the server... just build upload link
            // For content already on the server only a fresh upload URL is fetched; the file is
            // not moved here, and the worker reads it from moveToPath.
            val serverUid = content.uidServer!!
            val contentThumbnailUploadUrl = POPApiManager.getSmallContentUploadUrl(serverUid)

            // Same destination scheme as the create branch, keyed by the uid returned with the
            // URL.
            var moveToPath = when {
                (content.type == FileType.video.value || content.type == FileType.svideo.value) ->  fileUtils.getVideoFileFullPath(contentThumbnailUploadUrl.contentUid!!)
                (content.type == FileType.www.value) -> "${fileUtils.appTopicStoragePath}${contentThumbnailUploadUrl.contentUid}/page.html.gzip"
                (content.type == FileType.draw.value) -> "${fileUtils.appTopicStoragePath}${contentThumbnailUploadUrl.contentUid}/image.png"
                else -> "${fileUtils.appTopicStoragePath}${contentThumbnailUploadUrl.contentUid}/image.jpg"
            }


            if (contentThumbnailUploadUrl.contentUid != null && contentThumbnailUploadUrl.uploadUrl != null && content.uid != null) {
                //move to queue
                val uploadWorker = UploadContentWorker(contentThumbnailUploadUrl.contentUid!!, contentThumbnailUploadUrl.uploadUrl!!, moveToPath, content.uid!!, context)
                threadPoolExecutor.queue.offer(uploadWorker)
            }
        }
        // True means the record exists on the server, not that the file upload has finished.
        return true
    }

    /**
     * Update retry uploads
     */
    fun retryUploads(uploadsArray: JSONArray) {
        // One Realm instance serves the whole loop and is closed before startUploads runs.
        Realm.getDefaultInstance().use { realm ->

            for (i in 0 until uploadsArray.length()) {
                val uploadDictionary = uploadsArray.optJSONObject(i)

                // Each entry's uid is looked up as a server uid in Realm.
                val thumbUid = uploadDictionary.optString("uid") ?: continue

                // An unknown uid is skipped; the remaining entries are still queued.
                val thumb = ContentR.findInDbWithServerUid(thumbUid, realm) ?: continue

                // A fresh upload URL is requested for each entry; entries whose request returns an
                // error are skipped.
                val contentThumbnailUploadUrl = POPApiManager.getSmallContentUploadUrl(thumbUid)

                if (contentThumbnailUploadUrl.error == null) {
                    //move file

                    val moveToPath = when {
                        (thumb.type == FileType.video.value || thumb.type == FileType.svideo.value) -> fileUtils.getVideoFileFullPath(contentThumbnailUploadUrl.contentUid!!)
                        (thumb.type == FileType.www.value) -> "${fileUtils.appTopicStoragePath}${contentThumbnailUploadUrl.contentUid}/page.html.gzip"
                        (thumb.type == FileType.draw.value) -> "${fileUtils.appTopicStoragePath}${contentThumbnailUploadUrl.contentUid}/image.png"
                        else -> "${fileUtils.appTopicStoragePath}${contentThumbnailUploadUrl.contentUid}/image.jpg"
                    }


                    //move to queue
                    val uploadWorker = UploadContentWorker(thumb.uidServer!!, contentThumbnailUploadUrl.uploadUrl!!, moveToPath, thumb.uid!!, context)
                    // Queued as in uploadContent; all entries are queued before startUploads is
                    // called once.
                    threadPoolExecutor.queue.offer(uploadWorker)
                }
            }
        }
        // Submitting to the pool starts a new pool thread if fewer than three exist, and pool
        // threads take the queued workers.
        startUploads()
    }


    /**
     * Upload
     */
    fun sendFileMonoPart(localPath: String, uid: String, upload_url: String, contentUid: String): Boolean {
        // A missing file returns false, so the worker tries again until its three attempts are
        // used.
        val file = File(localPath)
        if (!file.exists()) {
            var message = "File does not exists at: " + localPath
            return false
        }

        // The Realm instance is opened on the calling pool thread and closed by use on every
        // return path.
        Realm.getDefaultInstance().use { realm ->

            val content = ContentR.findInDbWithUid(contentUid, realm)

            val requestFile = when {
                (content?.type?.equals(FileType.svideo.value)!!) -> {
                    RequestBody.create(MediaType.parse("video/*"), file)
                }

                content.type?.equals(FileType.video.value)!! -> {
                    RequestBody.create(MediaType.parse("video/*"), file)
                }

                else -> {
                    RequestBody.create(MediaType.parse("image/*"), file)
                }
            }

            //send file
            try {
                // Blocking call that sends the size string and file body to the upload URL given
                // by the server.
                val response = iretrofit.uploadThumbnail(upload_url, file.length().toString(), requestFile).execute()

                if (response.isSuccessful) {

                    //update status
                    realm.executeTransaction { content.isUploaded = true }

                    // The server is told the upload is complete; a null result means no error,
                    // after which the record is also marked acknowledged.
                    val seck = POPApiManager.completeContent(uid)
                    if (seck == null) {
                        realm.executeTransaction { content.isAcknowledged = true }
                        return true
                    } else {
                        // The failure is logged to Crashlytics with the server error code and
                        // details, and false makes the worker retry, sending the file again.
                        FirebaseCrashlytics.getInstance().log("[Upload Failed] for $uid with errorCode ${seck.serverErrorCode} and message: ${seck.errorDetails} ")
                        val message = "-- [UploadManager] Upload Failed ($uid))" + seck.errorDetails

                        return false
                    }

                } else {
                    val message = "-- [UploadManager] Upload Failed ($uid))" + response.errorBody()
                    // The error body is read and discarded; control falls through to return false.
                    response.errorBody()?.string()
                }

            } catch (e: Exception) {
            }
        }

        // Reached on a non-success response or any exception, which is swallowed, so the worker
        // keeps retrying.
        return false
    }

    /**
     * Upload profile photo
     */
    fun uploadProfilePhoto(path: String) : Boolean {

        // Returns true only after the server acknowledges the uploaded photo; a missing file, no
        // signed-in user or no upload URL returns false first.
        val file = File(path)
        if (!file.exists()) {
            return false
        }

        val userAccount = POPAuthData.sharedInstance.userAccount
        val uid = userAccount?.uid
        if (userAccount == null || uid == null) {
            return false
        }

        //get url

        val accountUploadImgUrl = POPApiManager.getAccountUploadImgUrl()

        //upload content
        if (accountUploadImgUrl.uploadUrl == null) return false

        try {
             val requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file)
            // The file is sent as image/jpeg, with its size and max-age=0 passed alongside.
            val response = iretrofit.uploadProfileImage(accountUploadImgUrl.uploadUrl!!, file.length().toString(), "max-age=0", requestFile).execute()
            if (response.isSuccessful) {
                val message = "Upload Success " + path

                val ack = POPApiManager.ackAccountUploadImg()

                // A null ack means success; pupd counts profile photo updates and starts at 1 when
                // unset, for example null becomes 1 and 4 becomes 5.
                if (ack == null) {
                    //upload passed
                    val pupd = userAccount.pupd
                    if (pupd != null) {
                        userAccount.apply {
                            this.pupd = pupd + 1
                        }
                    } else {
                        userAccount.apply {
                            this.pupd = 1
                        }
                    }

                    //move image
                    val toPath = userAccount.getProfilePhotoPath(context)

                    // The uploaded file is moved to the profile photo path, and the cache entry
                    // under the user uid is removed, rewritten from the new file and invalidated;
                    // true is returned even if the move fails.
                    if (fileUtils.moveFile(path, toPath)) {
                        val imageFile = File(toPath)

                        //remove from cache
                        if (ImageLoader.isImageForKeyAvailable(uid)) {
                            ImageLoader.removeItemFromCache(uid)
                        }

                        //write to cache
                        ImageLoader.writeToCache(imageFile, uid)
                        ImageLoader.invalidateCache(uid)
                    }

                    return true
                }
            }
        } catch (e: Exception) {

        }
        return false
    }


    /**
     * Upload room photo
     */
    fun uploadRoomPhoto(path: String, roomUId: String) {

        // Gets an upload URL for the room; a null result or a null URL ends the method without
        // sending anything.
        val roomUploadImgUrl = POPApiManager.getRoomUploadImgUrl(roomUId)

        if (roomUploadImgUrl == null)
            return

        //upload content
        if (roomUploadImgUrl.uploadUrl == null) return

        val file = File(path)
        if (!file.exists()) {
            return
        }

        try {
            val requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file)
            // Same request shape as the profile photo: image/jpeg, the file size and max-age=0.
            val response = iretrofit.uploadRoomImage(roomUploadImgUrl.uploadUrl!!, file.length().toString(), "max-age=0", requestFile).execute()
            if (response.isSuccessful) {
                //upload passed

                Realm.getDefaultInstance().use { realm ->
                    val ack = POPApiManager.ackRoomUploadImg(roomUId)

                    // Realm is opened only after a successful upload; a null ack means the server
                    // accepted the photo.
                    if (ack == null) {
                        val room = RoomR.findInDb(roomUId, realm)
                        if (room != null) {
                            // The room's pupd counter rises by one inside a transaction, even if
                            // the later move fails.
                            realm.executeTransaction {
                                room.apply {
                                    this.pupd = this.pupd.plus(1)
                                }
                            }
                            val toPath = room.getRoomPhotoPath(context)

                            // A null room photo path stops here and leaves the file at its
                            // original path.
                            if (toPath == null) return

                            // The room folder is created before the move so that moveFile has a
                            // target directory.
                            room.createRoomDirectoryIfNeeded(context)


                            // On a successful move, the cache entry keyed by the room uid is
                            // replaced in the same way as for profile photos.
                            if (fileUtils.moveFile(path, toPath)) {
                                val imageFile = File(toPath)

                                //remove from cache
                                if (ImageLoader.isImageForKeyAvailable(roomUId)) {
                                    ImageLoader.removeItemFromCache(roomUId)
                                }

                                //write to cache
                                ImageLoader.writeToCache(imageFile, roomUId)
                                ImageLoader.invalidateCache(roomUId)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception ends the method silently; the caller gets no result either way.
            return
        }
    }

    /**
     * Builds the create-content body, for example local_path, csize and ctype set to thumb, and
     * adds is_public true only when isPublic is set.
     */
    fun prepareUploadJson(localPath: String, cType: String, isPublic: Boolean): JSONObject {
        val create = JSONObject()
        create.put("local_path", localPath)
        create.put("csize", fileUtils.getFileSize(localPath))
        create.put("ctype", cType)
        if (isPublic) {
            create.put("is_public", true)
        }
        return create
    }


    /**
     * A task that only reads TAG is submitted so that the pool starts a core thread when fewer
     * than three are running; that thread then keeps taking workers offered to the queue.
     */
    fun startUploads() {
        try {
            threadPoolExecutor.execute { TAG }
        } catch (e: Exception) {

        }
    }

    /**
     * Turns backslash escapes in text into characters: t, r, n, backslash, b, double quote and
     * uXXXX are decoded, any other escaped character is kept without its backslash, and plain
     * characters are copied unchanged.
     */
    fun stripHtml(text: String) : String {
        val style = text.toCharArray()
        var i = 0
        // Decoding never makes the text longer, so an output array the size of the input always
        // fits; x counts the characters written.
        val out = CharArray(style.size)
        var x = 0

        while (i < style.size) {
            var c = style[i++]

            if (c == '\\') {
                // A backslash, or an incomplete u sequence, at the very end makes i run past the
                // array, and the read throws.
                c = style[i++]

                if (c == 'u') {
                    var value = 0

                    var j = 0
                    // Reads exactly four hex digits, shifting four bits for each: 0041 gives 0, 0,
                    // 4 and then 0x41 = 65, which is 'A'; any non-hex digit throws.
                    while (j <= 3) {
                        c = style[i++]
                        value = when (c) {
                            in '0'..'9' -> (value shl 4) + c.toInt() - '0'.toInt()
                            in 'A'..'F' -> (value shl 4) + 10 + c.toInt() - 'A'.toInt()
                            in 'a'..'f' -> (value shl 4) + 10 + c.toInt() - 'a'.toInt()
                            else -> {
                                throw IllegalArgumentException("Malformed \\uxxxx encoding.")
                            }
                        }
                        ++j
                    }

                    c = value.toChar()
                } else {
                    c = when (c) {
                        't' -> '\t'
                        'r' -> '\r'
                        'n' -> '\n'
                        '\\' -> '\\'
                        'b' -> '\b'
                        '"' -> '"'
                        else -> c
                    }
                }
            }

            out[x++] = c
        }

        // Only the first x characters are returned, dropping the unused tail of the array.
        return String(out, 0, x)

    }

}
