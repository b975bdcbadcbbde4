/*
 * Holds the profile screen's state as LiveData, filled from POPAuthManager when the view model is
 * created: connection flag, names, phone, region and avatar key. Name edits go through updateName
 * to updateProfile, whose callback re-reads both names from the manager if the update fails. A
 * picked photo is copied into a temporary file in the external cache, optimized, then uploaded,
 * after which the avatar key is reloaded; the file is deleted if copying or optimizing fails. The
 * camera photo path survives recreation through saveState and setCameraPhotoPath.
 */
package com.renridex.pop.profile

import android.app.Application
import android.content.ContentResolver
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.helpers.FileUtils
import com.renridex.poplib.helpers.ImageLoader
import com.renridex.poplib.manager.POPAuthManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import androidx.lifecycle.MutableLiveData

class ProfileViewModel(application: Application) : AndroidViewModel(application) {

    private val tag = "ProfileViewModel"
    private var cameraPhotoPath: String? = null

    private val connected: MutableLiveData<Boolean> = MutableLiveData()
    private val firstName: MutableLiveData<String> = MutableLiveData()
    private val lastName: MutableLiveData<String> = MutableLiveData()
    private val phoneNumber: MutableLiveData<String> = MutableLiveData()
    private val region: MutableLiveData<String> = MutableLiveData()
    private val avatarKey: MutableLiveData<String?> = MutableLiveData()
    /**
     * Observers get this value derived from avatarKey through toSingleEvent, not avatarKey itself.
     */
    private val avatar: LiveData<String?> = avatarKey.toSingleEvent()

    private val cameraPhotoPathKey = "restoreCameraPhotoPathKey"

    /**
     * Every step sets LiveData values synchronously, so the view model must be created on the main
     * thread.
     */
    init {
        publishConnected()

        refreshNames()
        publishPhoneAndRegion()
        loadAvatar()
    }

    fun refreshNames() {
        firstName.value = getFirstName()
        lastName.value = getLastName()
        // A stored first name of "--" is cleared on screen and written back to the profile as an
        // empty first name with the current last name, e.g. ("--", "Lee") becomes ("", "Lee").
        if (firstName.value == "--") {
            firstName.value = ""
            updateProfile("", getLastName())
        }
    }

    private fun publishPhoneAndRegion() {
        phoneNumber.value = getPhoneNumber()
        region.value = getRegionApi()
    }

    private fun loadAvatar() {
        val uid = POPAuthManager.getInstance(getApplication<Application>()).uid
        // Null when no image is cached for the uid, so observers can tell there is no avatar yet.
        avatarKey.value = if (!ImageLoader.isImageForKeyAvailable(uid)) null else uid
    }

    private fun updateProfile(firstName: String, lastName: String) {
        POPAuthManager.getInstance(getApplication<Application>()).updateUserProfile(firstName, lastName) { success ->
            if (!success) {
                this.firstName.value = getFirstName()
                this.lastName.value = getLastName()
            }
        }
    }

    private fun createCameraPhotoFile(): File? = try {
        // Gives file names of the form tmp_yyyyMMdd_HHmmss.jpg, so two calls within the same
        // second produce the same name.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir = getApplication<Application>().externalCacheDir
        val imageFilename = "tmp_$timeStamp.jpg"
        File(storageDir, imageFilename)
    } catch (e: Exception) {
        null
    }

    /* gets-sets */

    fun getAvatarLiveData(): LiveData<String?> = avatar

    fun getFirstNameLiveData(): MutableLiveData<String> = firstName

    /* LiveData */
    fun getConnectedLiveData(): MutableLiveData<Boolean> = connected

    private fun publishConnected() {
        connected.value = isConnected()
    }

    fun isConnected() = POPAuthManager.getInstance(getApplication<Application>()).isConnected()

    fun getLastNameLiveData(): MutableLiveData<String> = lastName

    fun getRegionLiveData(): MutableLiveData<String> = region

    fun getPhoneNumberLiveData(): MutableLiveData<String> = phoneNumber

    fun getFirstName(): String = POPAuthManager.getInstance(getApplication<Application>()).firstNameOptional ?: ""

    fun getLastName(): String = POPAuthManager.getInstance(getApplication<Application>()).lastName

    fun getPhoneNumber(): String = POPAuthManager.getInstance(getApplication<Application>()).getPhoneNumberString()

    fun getRegionApi(): String = POPAuthManager.getInstance(getApplication<Application>()).regionApi

    fun setCameraPhotoPath(savedInstanceState: Bundle?) {
        cameraPhotoPath = savedInstanceState?.getString(cameraPhotoPathKey)
    }

    fun saveState(outState: Bundle) {
        // The key is written only when a path exists; restoring without it leaves cameraPhotoPath
        // null.
        if (cameraPhotoPath != null) outState.putString(cameraPhotoPathKey, cameraPhotoPath)
    }

    fun saveUserPhoto(uri: Uri, contentResolver: ContentResolver) {
        val authManager = POPAuthManager.getInstance(getApplication<Application>())
        val photoFile = createCameraPhotoFile()
        if (photoFile != null) {
            // A result of zero or less counts as a failed copy, and the temporary file is deleted.
            if (authManager.copyToLocalFile(photoFile, uri) > 0) {
                val resultOptimizeUserPhoto =
                    authManager.optimizeUserPhoto(
                        uri,
                        contentResolver,
                        photoFile.absolutePath
                    )
                if (resultOptimizeUserPhoto) {
                    // The avatar key is reloaded once the save and upload callback fires.
                    authManager.saveUserPhotoAndUpload(photoFile.absolutePath) {
                        loadAvatar()
                    }
                } else {
                    FileUtils.getInstance(getApplication<Application>()).deleteFile(photoFile.absolutePath)
                }
            } else {
                FileUtils.getInstance(getApplication<Application>()).deleteFile(photoFile.absolutePath)
            }
        }
    }

    /**
     * Returns false when both fields are empty or both match the stored names. An empty field
     * keeps the stored value: with stored ("A", "B"), input ("", "C") sends ("A", "C") and returns
     * true.
     */
    fun updateName(firstName: String, lastName: String): Boolean {
        if (firstName.isEmpty() && lastName.isEmpty()) return false
        if (firstName == getFirstName() && lastName == getLastName()) return false
        updateProfile(
            if (firstName.isEmpty()) getFirstName() else firstName,
            if (lastName.isEmpty()) getLastName() else lastName
        )
        return true
    }

}
