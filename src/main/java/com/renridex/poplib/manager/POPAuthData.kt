package com.renridex.poplib.manager

import com.renridex.poplib.model.Account
import com.renridex.poplib.model.Device
import org.json.JSONObject

class POPAuthData {

    // Device of the current session, kept in memory
    var device: Device? = null

    /* The Firebase device token used for notifications, it is saved in the shared preferences */
    var deviceToken: String?
    get() = POPSharedPreferencesManager.fcmId
    set(value) {
        POPSharedPreferencesManager.fcmId = value
    }

    /* The user account, it is saved in the shared preferences */
    var userAccount: Account?
    get() = POPSharedPreferencesManager.usersAccount
    set (value) {
        POPSharedPreferencesManager.saveUsersAccount(value)
    }

    // Save the account parsed from the JSON
    fun saveAccount(accountJson: JSONObject) {
        val userAccount = Account()
        userAccount.fromJson(accountJson)
        sharedInstance.userAccount = userAccount
    }

    // Keep the device parsed from the JSON
    fun saveDevice(deviceJson: JSONObject) {
        this.device = Device()
        this.device?.fromJson(deviceJson)
    }

    // Remove the session data
    fun deleteSession() {
        POPSharedPreferencesManager.apply {
            apiToken = null
            expiryDate = null
            isLicenseAccepted = false
            userName = null
            password = null
        }
        sharedInstance.userAccount = null
        this.device = null
    }

    fun getCredentials(): Pair<String?, String?> {
        return Pair(POPSharedPreferencesManager.userName, POPSharedPreferencesManager.password)
    }

    fun hasCredentials(): Boolean {
        return getCredentials().let { it.first != null && it.second != null }
    }

    fun saveCredentials(login: String, password: String, expiryDate: String, apiToken: String) {
        POPSharedPreferencesManager.apply {
            userName = login
            this.password = password
            this.apiToken = apiToken
            this.expiryDate = expiryDate
        }

    }

    // Remove the session and the stored credentials
    fun reset() {
        deleteSession()
        deleteCredentials()
    }

    // Remove all the stored credentials
    fun deleteCredentials() {
        POPSharedPreferencesManager.removeAllCredentials()
    }

    companion object {
        @JvmStatic
        val sharedInstance = POPAuthData()
    }

}
