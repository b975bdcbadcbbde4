/*
 * Stores a user account's profile strings, URLs and a numeric pupd value. fromJson merges a
 * JSONObject into an existing instance rather than replacing it, so it can be called repeatedly to
 * layer updates. toString turns the current fields back into JSON text. The profile photo path
 * comes from the shared app image storage and does not depend on any field.
 */
package com.renridex.poplib.model

import android.content.Context
import com.renridex.poplib.helpers.FileUtils
import org.json.JSONObject

class Account {

    var lname: String? = null
    var fname: String? = null
    var dname: String? = null
    var name: String? = null
    var email: String? = null
    var phone: String? = null
    var uid: String? = null
    var url_me: String? = null
    var url_img_get: String? = null
    var url_img_post: String? = null
    var url_img_post_ack: String? = null
    var pupd: Int? = null

    /**
     * Appends a fixed file name to FileUtils' image storage path, so every Account resolves to the
     * same file for a given context.
     */
    fun getProfilePhotoPath(context: Context): String =
        FileUtils.getInstance(context).appImageStoragePath + "/profile.jpg"

    /**
     * optString returns an empty string for a missing key, and the blank check skips it, so absent
     * or blank keys keep the field's current value; for example {"email":" "} leaves email
     * unchanged.
     */
    fun fromJson(json: JSONObject) {
        json.optString("lname").also { if (it != null && !it.isBlank()) lname = it }
        json.optString("fname").also { if (it != null && !it.isBlank()) fname = it }
        json.optString("dname").also { if (it != null && !it.isBlank()) dname = it }
        json.optString("name").also { if (it != null && !it.isBlank()) name = it }
        json.optString("email").also { if (it != null && !it.isBlank()) email = it }
        json.optString("phone").also { if (it != null && !it.isBlank()) phone = it }
        json.optString("uid").also { if (it != null && !it.isBlank()) uid = it }
        json.optString("url_me").also { if (it != null && !it.isBlank()) url_me = it }
        json.optString("url_img_get").also { if (it != null && !it.isBlank()) url_img_get = it }
        json.optString("url_img_post").also { if (it != null && !it.isBlank()) url_img_post = it }
        val urlImgPostAck = json.optString("url_img_post_ack")
        urlImgPostAck.also { if (it != null && !it.isBlank()) url_img_post_ack = it }
        // optInt yields 0 when the key is missing or not numeric, and the guard tests the ack URL
        // string rather than pupd's own value.
        json.optInt("pupd").also { if (urlImgPostAck != null) pupd = it }
    }

    /**
     * Android's JSONObject.put removes the key when the value is null, so unset fields are left
     * out of the output.
     */
    override fun toString(): String {
        val json = JSONObject()
        json.put("lname", lname)
        json.put("fname", fname)
        json.put("dname", dname)
        json.put("name", name)
        json.put("email", email)
        json.put("phone", phone)
        json.put("uid", uid)
        json.put("url_me", url_me)
        json.put("url_img_get", url_img_get)
        json.put("url_img_post", url_img_post)
        json.put("url_img_post_ack", url_img_post_ack)
        json.put("pupd", pupd)
        return json.toString()
    }
}
