/*
 * Maps URLs to service icons, keeping one Realm ServiceIconR record per service id and the bitmaps
 * either in bundled assets or as PNG files under the app's external files directory. A URL is
 * matched to a service id through ServiceManager.matchServiceForUrl, the record is looked up, and
 * its source value decides whether the image is read from assets or from the icon folder. When no
 * record exists, downloadAndSaveIcon creates one from the service info or from older hashed file
 * names. Every lookup that cannot produce an image falls back to the generic drawable. Callbacks
 * run on the caller's thread.
 */
package com.renridex.poplib.manager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.renridex.pop.services.ServiceManager
import com.renridex.pop.R
import com.renridex.poplib.helpers.SingletonHolder
import com.renridex.poplib.model.realmPersisted.ServiceIconR
import io.realm.Realm
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.math.BigInteger
import java.security.MessageDigest

class POPServiceIconManager private constructor(context: Context) {
    /**
     * Decoded once at construction and handed out whenever a record, file or asset cannot supply
     * an image.
     */
    private val genericBitmap =
        BitmapFactory.decodeResource(context.resources, R.drawable.ic_generic_service)
    val serviceManager = ServiceManager.getInstance(context)
    val context = context

    /**
     * Stays null when external storage is unavailable, in which case getFile resolves names as
     * bare relative paths.
     */
    private var fileDir: File? = null

    init {
        // Creates the folder <external files>/pop/favIcon/ if it is missing, so later PNG writes
        // have a parent directory.
        context.getExternalFilesDir(null)?.let {
            fileDir = File(it.toString() + "/pop/favIcon/")
            if (!fileDir!!.exists()) {
                fileDir!!.mkdirs()
            }
        }
    }

    /**
     * The private constructor is passed to SingletonHolder, so callers obtain the instance through
     * the companion with a Context.
     */
    companion object : SingletonHolder<POPServiceIconManager, Context>(::POPServiceIconManager)

    /**
     * The constant name is appended to legacy file names, e.g. "<md5>_domain.png" or
     * "<md5>_custom.png".
     */
    enum class eType {
        domain,
        custom,
        new_
    }

    /**
     * If the URL matches no service, the callback receives the generic bitmap once. If a record
     * exists, it receives the stored image, or the generic one when decoding fails.
     */
    fun getIcon(url: String, update: Boolean, realm: Realm, onComplete: (Bitmap) -> Unit) {
        val serviceName = serviceManager.matchServiceForUrl(url)
        serviceName?.let {
            val serviceId = serviceName
            serviceId?.let {
                getServiceIconObject(realm, serviceId)?.let {
                    val imageBitmap = getBitmapFromRealmObject(serviceIcon = it)
                    imageBitmap?.let {
                        onComplete.invoke(it)
                    } ?: onComplete.invoke(genericBitmap)
                    return
                }
                // The generic icon is delivered first, and the callback can fire again with the
                // resolved image. A null from downloadAndSaveIcon is not forwarded, so callers
                // must accept several invocations.
                onComplete.invoke(genericBitmap)
                downloadAndSaveIcon(serviceId, url, realm) { bitmap ->
                    bitmap?.let {
                        onComplete.invoke(it)
                    }
                }
                return
            }
        }
        onComplete.invoke(genericBitmap)
    }

    /**
     * Unlike getIcon, a failed decode reaches the callback as null instead of the generic bitmap.
     */
    fun getIconById(id: String, url: String, update: Boolean, realm: Realm, onComplete: (Bitmap?) -> Unit) {
        getServiceIconObject(realm, id)?.let {
            onComplete.invoke(getBitmapFromRealmObject(serviceIcon = it))
            return
        }
        downloadAndSaveIcon(id, url, realm) { bitmap ->
            onComplete.invoke(bitmap)
        }
    }

    fun getTitleByServiceId(id: String, realm: Realm): String? {
        getServiceIconObject(realm, id)?.let {
            // A stored empty title counts as no title, so both cases return null.
            if (it.title != "") {
                return it.title
            }
        }
        return null
    }

    fun getTitleByUrl(url: String, realm: Realm): String? {
        val serviceName = serviceManager.matchServiceForUrl(url)
        if (serviceName != null) {
            val serviceId = serviceName
            if(serviceId != null) {
                return getTitleByServiceId(serviceId, realm)
            }
        }
        return null
    }

    /**
     * Nothing is fetched over the network here. A service known to ServiceManager gets a LOCAL
     * record pointing at its asset. Otherwise an existing legacy file is registered with
     * CHROME_CLIENT source.
     */
    private fun downloadAndSaveIcon(serviceId: String, url: String, realm: Realm, onComplete: (Bitmap?) -> Unit) {
        val serviceInfo = serviceManager.findServiceInfo(serviceId)
        if (serviceInfo != null) {
            (saveServiceIcon(serviceId, serviceInfo.icon, IconSource.LOCAL.value, serviceInfo.name, realm))?.let {
                val imageBitmap = getBitmapFromRealmObject(it)
                imageBitmap?.let {
                    onComplete.invoke(it)
                } ?: onComplete.invoke(genericBitmap)
            }
            return
        }

        // If both legacy files exist, the callback fires twice and the custom file is saved last.
        val oldImageNameDomain = getOldFileNameForService(serviceId, eType.domain)
        val oldImageNameCustom = getOldFileNameForService(serviceId, eType.custom)

        if (exist(oldImageNameDomain)) {
            onComplete.invoke(
                getBitmapFromRealmObject(
                    saveServiceIcon(serviceId, oldImageNameDomain, IconSource.CHROME_CLIENT.value, serviceId, realm)
                )
            )
        }

        if (exist(oldImageNameCustom)) {
            onComplete.invoke(
                getBitmapFromRealmObject(
                    saveServiceIcon(serviceId, oldImageNameCustom, IconSource.CHROME_CLIENT.value, serviceId, realm)
                )
            )
        }
        // The generic bitmap is sent only when neither legacy file is present, so each path ends
        // in at least one callback.
        if (!exist(oldImageNameDomain) && !exist(oldImageNameCustom)) {
            onComplete.invoke(genericBitmap)
        }
    }

    private fun hasServiceLocal(serviceId: String): Boolean {
        return (serviceManager.findServiceInfo(serviceId) != null)
    }

    private fun getFavIconUrl(url: String): String? {
        try {
            val uri = Uri.parse(url)
            val domain = uri.host
            val scheme = uri.scheme
            if (domain != null && scheme != null) {
                return "$scheme://$domain/favicon.ico"
            }
        } catch (e: NullPointerException) {
            return null
        }
        return null
    }

    /**
     * A CHROME_CLIENT icon never replaces an existing record. For services without bundled info,
     * the record and the PNG are written under the MD5 name. For known services, the passed bitmap
     * is ignored and the asset-based record is rebuilt instead.
     */
    fun save(url: String, bitmap: Bitmap, source: IconSource, title: String, realm: Realm) {
        val serviceName = serviceManager.matchServiceForUrl(url)
        serviceName?.let {
            val serviceId = serviceName
            if (serviceId != null) {
                val serviceIconObject = getServiceIconObject(realm, serviceId)
                if (serviceIconObject != null && source == IconSource.CHROME_CLIENT) {
                    return
                }
                if (!hasServiceLocal(serviceId)) {
                    val newFileNameImage = getFileNameForService(serviceId)
                    saveServiceIcon(
                        serviceId,
                        newFileNameImage,
                        source.value,
                        title,
                        realm
                    )
                    saveBitmap(bitmap, getFile(newFileNameImage))
                } else {
                    downloadAndSaveIcon(serviceId, url, realm, {})
                }
            }
        }
    }

    /**
     * BigInteger drops leading zero nibbles, so a digest beginning 0x0a would print 31 hex digits.
     * Padding restores the fixed 32, keeping names stable.
     */
    private fun getFileNameForService(serviceName: String): String {
        val md = MessageDigest.getInstance("MD5")
        return BigInteger(1, md.digest(serviceName.toByteArray()))
            .toString(16)
            .padStart(32, '0') + ".png"
    }

    private fun getOldFileNameForService(serviceName: String, type: eType): String {
        val md = MessageDigest.getInstance("MD5")
        return BigInteger(1, md.digest(serviceName.toByteArray()))
            .toString(16)
            .padStart(32, '0') + "_" + type.name + ".png"
    }

    /**
     * Returns the first record whose serviceId matches, or null when none exists.
     */
    private fun getServiceIconObject(realm: Realm, serviceId: String): ServiceIconR? {
        return realm.where(ServiceIconR::class.java).equalTo("serviceId", serviceId).findFirst()
    }

    private fun initServiceIcon(serviceId: String, pic: String, source: Int, title: String): ServiceIconR {
        val serviceIcon = ServiceIconR()
        serviceIcon.serviceId = serviceId
        serviceIcon.fileName = pic
        serviceIcon.source = source
        serviceIcon.title = title
        return serviceIcon
    }

    /**
     * Joins the caller's open transaction if there is one, because starting a transaction inside
     * another fails in Realm. Otherwise it wraps the write in its own transaction.
     */
    private fun saveServiceIcon(serviceId: String, pic: String, source: Int, title: String, realm: Realm): ServiceIconR {
        val serviceIcon: ServiceIconR = initServiceIcon(serviceId, pic, source, title)
        if (!realm.isInTransaction) {
            realm.executeTransaction { realm -> realm.insertOrUpdate(serviceIcon) }
        } else {
            realm.insertOrUpdate(serviceIcon)
        }
        return serviceIcon
    }

    /**
     * Returns false when the bitmap is null, compression fails or writing throws. The PNG format
     * is lossless, so the quality value 100 has no effect.
     */
    private fun saveBitmap(image: Bitmap?, file: File): Boolean {
        val stream = ByteArrayOutputStream()
        return if (image?.compress(Bitmap.CompressFormat.PNG, 100, stream) == true) {
            try {
                if (file.exists()) {
                    file.delete()
                }
                val byteArray = stream.toByteArray()
                val fos = FileOutputStream(file)
                fos.use { it.write(byteArray) }
                true
            } catch (bug: NullPointerException) {
                false
            } catch (bug: IOException) {
                false
            }
        } else {
            false
        }
    }

    private fun getFile(filename: String): File {
        return if (fileDir != null) {
            File(fileDir, filename)
        } else File(filename)
    }

    /**
     * LOCAL records name an asset under POPServices/, and every other source names a file in the
     * icon folder.
     */
    private fun getBitmapFromRealmObject(serviceIcon: ServiceIconR): Bitmap? {
        return if (serviceIcon.source == IconSource.LOCAL.value) {
            getBitmapFromLocalFolder(serviceIcon.fileName)
        } else {
            getBitmapFromIconFolder(serviceIcon.fileName)
        }
    }

    private fun getBitmapFromIconFolder(fileName: String): Bitmap? {
        val path = getFile(fileName).path
        path?.let {
            // BitmapFactory.decodeFile returns null for a missing or unreadable file, and that
            // null propagates to callers.
            return BitmapFactory.decodeFile(path)
        }
        return null
    }

    private fun getBitmapFromLocalFolder(fileName: String): Bitmap {
        // Any exception, including a missing asset, yields the generic bitmap, so this method
        // never returns null.
        return try {
            val istr: InputStream = context.assets.open("POPServices/$fileName")
            // A failed decode throws here and falls back to the generic icon
            val bitmap: Bitmap = BitmapFactory.decodeStream(istr)
            istr.close()
            bitmap
        } catch (ex: Exception) {
            genericBitmap
        }
}

    /**
     * Checks the resolved path in fileDir, or the bare relative name when fileDir is null.
     */
    private fun exist(fileName: String): Boolean {
        return getFile(fileName).exists()
    }
}
