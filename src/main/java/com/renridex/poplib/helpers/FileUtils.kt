/*
 * Manages the app's storage under a "pop" folder in the external files directory, with image,
 * video, TOPIC, ROOM and browse subfolders whose paths are fixed at construction. Instances come
 * only through the companion, which receives the private constructor, and the init block creates
 * the folders at once. The other methods are stand-alone helpers that copy, move, delete,
 * decompress, read and write files and bitmaps. moveFile builds on copyFile, and the saveString
 * overload and saveTempString chain into the File version of saveString. Several helpers report
 * failure through a false or null return, while saveFile and the saveString variants let
 * IOException escape.
 */
package com.renridex.poplib.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.channels.FileChannel
import java.util.zip.GZIPInputStream
import org.xml.sax.InputSource

class FileUtils private constructor(val context: Context) {
    var appImageStoragePath = ""
    var appVideoStoragePath = ""
    var appTopicStoragePath = ""
    var appRoomStoragePath = ""
    var browserStoragePath = ""

    init {
        // The local name shadows the property; every path below is built from this base, such as
        // <dir>/pop/.TOPIC/, and ends in a slash so names can be appended directly.
        val appTopicStoragePath = context.getExternalFilesDir(null).toString() + "/pop"

        this.appImageStoragePath = appTopicStoragePath + "/.image/"
        this.appVideoStoragePath = appTopicStoragePath + "/.video/"
        this.appTopicStoragePath = appTopicStoragePath + "/.TOPIC/"
        this.appRoomStoragePath =  appTopicStoragePath + "/.ROOM/"
        this.browserStoragePath =  appTopicStoragePath + "/.browse/"

        // Runs after the paths are assigned, because makeDirectories reads them.
        makeDirectories()
    }

    fun copyFile(srcFilename: String, destFilename: String): Boolean {
        var result = false
        var src: FileChannel? = null
        var dest:FileChannel? = null

        try {
            src = FileInputStream(srcFilename).channel
            val  destlocation = File(destFilename)
            // Missing parent folders are created so that the output stream can open the
            // destination.
            if (!destlocation.parentFile.exists())
                destlocation.parentFile.mkdirs()

            dest = FileOutputStream(destFilename).channel
            // Copies the whole source from position 0 in one transfer; any exception along the way
            // leaves result false.
            dest.transferFrom(src, 0, src.size())
            result = true
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            // Both channels are closed whether or not the copy succeeded.
            try {
                src?.close()
                dest?.close()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        return result
    }

    fun deleteFile(path: String):Boolean{
        val fileToDelete = File(path)
        return deleteFile(fileToDelete)
    }

    fun deleteFile(file: File):Boolean {
        return deleteRecursive(file)
    }

    /**
     * Children go first because File.delete removes a directory only when it is empty; only the
     * outcome for the top entry is returned, and child failures are not reported.
     */
    fun deleteRecursive(fileOrDirectory: File): Boolean {
        if (fileOrDirectory.isDirectory)
            for (child in fileOrDirectory.listFiles())
                deleteRecursive(child)

        return fileOrDirectory.delete()
    }

    /**
     * Decompresses a single gzip stream into one file at destFilePath; it returns true only when
     * the whole stream was written without an exception.
     */
    fun extractZipFile(destFilePath: String, inputStream: InputStream): Boolean {
        var success = false
        try {
            val gzipInputStream = GZIPInputStream(inputStream)

            val inputSource = InputSource(gzipInputStream)
            val bis = BufferedInputStream(inputSource.byteStream)

            val destFile = File(destFilePath)
            if (!destFile.parentFile.exists())
                destFile.parentFile.mkdirs()

            val fos = FileOutputStream(destFile)

            val buffer = ByteArray(4096)
            var length: Int

            // use closes both streams even on error, and closing the buffered stream also closes
            // the caller's input stream.
            bis.use { fos.use {
                do {
                    // read returns -1 at the end of the stream; only positive counts are written.
                    length = bis.read(buffer)
                    if (length > 0)
                        fos.write(buffer, 0, length)
                } while (length != -1)
            } }

            success = true
        } catch (e: Exception) {
            Companion.javaClass.simpleName
            Log.getStackTraceString(e)
        }

        return success
    }

    // reads a text file line by line, without line separators
    fun getFileContents(filePath: String): String? {
        // Lines are joined with nothing between them, so "a\nb" becomes "ab"; a missing file gives
        // null.
        val file = File(filePath)
        if (file.exists()) {
            val dataInputStream = DataInputStream(FileInputStream(file))
            val reader = BufferedReader(InputStreamReader(dataInputStream))
            val contents = StringBuffer()
            var line: String?
            reader.use {
                do {
                    line = reader.readLine()
                    if (line != null)
                        contents.append(line)
                } while (line != null)
            }
            return contents.toString()
        }
        return null
    }

    //get file size in bytes, or -1 if there is no such file
    fun getFileSize(filePath: String):Long{
        val file = File(filePath)
        // Directories also give -1, not only missing paths.
        if (file.exists() && file.isFile){
            return file.length()
        }
        return -1
    }

    fun getVideoFileFullPath(uid:String): String {
        // For uid "abc" this gives <appTopicStoragePath>abc/video.mp4; the trailing slash of the
        // topic path supplies the separator.
        return appTopicStoragePath + getVideoFilePath(uid)
    }

    fun getVideoFilePath(uid: String): String {
        return uid + "/video.mp4"
    }

    fun isFileExists(fileContextPath: String?, fileType: FileType): Boolean {
        // A null path gives false; image kinds are looked up by key through ImageLoader, video,
        // svideo and www are checked as paths relative to the topic folder, and misc falls to else
        // and gives false.
        return if (fileContextPath == null) false
        else
            when (fileType) {
                FileType.thumb -> {
                    ImageLoader.isImageForKeyAvailable(fileContextPath)
                }
                FileType.image -> {
                    ImageLoader.isImageForKeyAvailable(fileContextPath)
                }

                FileType.draw -> {
                    ImageLoader.isImageForKeyAvailable(fileContextPath)
                }

                FileType.video, FileType.svideo -> {
                    File(appTopicStoragePath, fileContextPath).exists()
                }

                FileType.www -> {
                    File(appTopicStoragePath, fileContextPath).exists()
                }

                else -> {
                    false
                }
            }
    }

    fun loadBitmap(file: File): Bitmap? {
        return try {
            // decodeFile returns null for a missing or undecodable file rather than throwing.
            BitmapFactory.decodeFile(file.path)
        } catch (e: NullPointerException) {
            null
        }
    }

    @Throws(IOException::class)
    fun loadString(file: File): String? {
        // The file is read as UTF-8; a missing file gives null instead of an exception.
        return if (file.exists()) {
            file.readText()
        } else null
    }

    @Throws(IOException::class)
    fun loadTempString(file: File): String? {
        // Behaves the same as loadString.
        return if (file.exists()) {
            file.readText()
        } else null
    }

    /**
     * mkdirs also creates the pop parent folder when it is missing, and folders that already exist
     * are left as they are.
     */
    fun makeDirectories() {
        // create app folders, if they don't already exist
        val imagestorageFile = File(appImageStoragePath)
        val videostorageFile = File(appVideoStoragePath)
        val topicstorageFile = File(appTopicStoragePath)
        val roomstorageFile = File(appRoomStoragePath)
        val browseStorageFile = File(browserStoragePath)

        if (!imagestorageFile.exists()) {
            imagestorageFile.mkdirs()
        }
        if (!videostorageFile.exists()) {
            videostorageFile.mkdirs()
        }

        if (!topicstorageFile.exists()) {
            topicstorageFile.mkdirs()
        }
        if (!roomstorageFile.exists()) {
            roomstorageFile.mkdirs()
        }
        if (!browseStorageFile.exists()) {
            browseStorageFile.mkdirs()
        }
    }

    fun moveFile(srcFilename: String, destFilename: String): Boolean {
        var result = false
        // A matching path returns true at once; copying a file onto itself would truncate it
        // before any bytes were read.
        if (srcFilename == destFilename)
            return true

        result = copyFile(srcFilename, destFilename)
        if (result) {
            // The source is deleted only after a successful copy, and the returned value reflects
            // the copy alone, whether or not this delete succeeds.
            val file = File(srcFilename)
            file.delete()
        }
        return result
    }

    fun saveBitmap(image: Bitmap, file: File): Boolean {
        var result = false
        val stream = ByteArrayOutputStream()
        // The image is compressed to JPEG at quality 100 entirely in memory before the file is
        // touched, so a failed conversion leaves any existing file in place.
        val didConvertToBytes = image.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        if (didConvertToBytes) {
            // Null pointer and missing-folder errors return false, while other IOExceptions from
            // the write propagate.
            try {
                if (file.exists()) {
                    file.delete()
                }
                val imageData = stream.toByteArray()
                val fos = FileOutputStream(file)
                fos.use { it.write(imageData) }
                result = true
            } catch (ex: NullPointerException) {
            } catch (ex: FileNotFoundException) {
            }

            return result
        }
        return false
    }

    @Throws(IOException::class)
    fun saveFile(filePath: String, inputStream: InputStream) {

        try {

            val file = File(filePath)
            if (!file.parentFile.exists())
                file.parentFile.mkdirs()

            val output = FileOutputStream(file)
            // Only the output is closed; the input stream is left for the caller to close.
            output.use { inputStream.copyTo(it) }
        } catch (e: Exception) {
            // The error is logged and then rethrown, so the caller still sees the failure.
            e.printStackTrace()
            throw e
        }
    }

    @Throws(IOException::class)
    fun saveString(text: String, directory: File, fileName: String): File {
        return saveString(text, File(directory, fileName))
    }

    @Throws(IOException::class)
    fun saveString(text: String, file: File):File {
        // Any existing file is deleted first, and the text is written as UTF-8 bytes.
        if (file.exists()) {
            file.delete()
        }
        val textData = text.toByteArray()
        val fos = FileOutputStream(file)
        fos.use { it.write(textData) }

        return file
    }

    @Throws(IOException::class)
    fun saveTempString(text: String, fileName: String): File? {
        // externalCacheDir is null when shared storage is unavailable; then nothing is written and
        // null is returned.
        val directory = context.externalCacheDir
        return if (directory != null) {
            saveString(text, directory, fileName)
        } else {
            null
        }
    }

    companion object : SingletonHolder<FileUtils, Context>(::FileUtils)
}
