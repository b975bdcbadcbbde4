/*
 * Shows the user's profile, with names, phone number, region flag and avatar, all fed from
 * ProfileViewModel through LiveData observers. Edited names go back to the view model when the
 * screen closes, by back or by the close button. Result code 555 is set only when updateName
 * reports a change or a gallery image is picked. Changing the picture first checks storage read
 * permission through EasyPermissions, then opens the gallery picker and hands the returned URI to
 * the view model.
 */
package com.renridex.pop.profile.view.activity

import android.app.AlertDialog
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.provider.MediaStore
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.renridex.pop.R
import com.renridex.pop.profile.ProfileViewModel
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.poplib.helpers.ImageLoader
import com.renridex.poplib.manager.POPAnalyticsManager
import org.jetbrains.anko.sdk21.coroutines.onClick
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

class ProfileActivity : BaseActivity() {

    private lateinit var viewModel: ProfileViewModel

    private var dialog: AlertDialog? = null

    /**
     * Passed to startActivityForResult and matched in onActivityResult to recognise the gallery
     * pick.
     */
    private val pickImageRequestCode = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        // Must be assigned before setupScreen, because both the observers and the click listeners
        // read viewModel.
        viewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)
        setupScreen()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Returns the bundle written in onSaveInstanceState to the view model, which put its own
        // state there through saveState.
        viewModel.setCameraPhotoPath(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewModel.saveState(outState)
    }

    override fun onBackPressed() {
        val firstName = findViewById<EditText>(R.id.profileFirstNameEdit).text.toString()
        val lastName = findViewById<EditText>(R.id.profileLastNameEdit).text.toString()

        // Commits the edited names; the returned boolean decides whether a change result is set.
        val hasChanged = viewModel.updateName(firstName, lastName)
        if (hasChanged) {
            // Tells the caller that the profile was changed
            setResult(555)
        }

        super.onBackPressed()
    }

    override fun finish() {
        super.finish()
        // Every finish, whether from back, the close button or a lost connection, slides this
        // screen out to the bottom while the screen underneath stays still.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding lets EasyPermissions call the @AfterPermissionGranted(203) method once access
        // is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks are ignored; 555 is set as soon as an image comes back, before
        // saveUserPhoto has run.
        if (resultCode == RESULT_OK) {
            dialog?.dismiss()
            when (requestCode) {
                pickImageRequestCode -> {
                    setResult(555)
                    handlePickedImage(data)
                }
            }
        }
    }

    private fun observeViewModel() {
        viewModel.getConnectedLiveData().observe(this, Observer {
            // A false value closes the screen at once.
            if (!it) {
                finish()
            }
        })
        viewModel.getFirstNameLiveData().observe(this, Observer {
            val textView = findViewById<EditText>(R.id.profileFirstNameEdit)
            // setText replaces what the user typed, so a later emission overwrites unsaved edits.
            textView.setText(it)
        })
        viewModel.getLastNameLiveData().observe(this, Observer {
            val textView = findViewById<EditText>(R.id.profileLastNameEdit)
            textView.setText(it)
        })
        viewModel.getPhoneNumberLiveData().observe(this, Observer {
            showPhoneNumber(it)
        })
        viewModel.getRegionLiveData().observe(this, Observer {
            showFlag(it)
        })
        viewModel.getAvatarLiveData().observe(this, Observer {
            showAvatar(it)
        })
    }

    private fun pickImageFromGallery() {
        startImagePicker()
    }

    private fun startImagePicker() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type
        startActivityForResult(intent, pickImageRequestCode)
    }

    private fun showAvatar(photoUrl: String?) {
        if (photoUrl != null) {
            val imageView = findViewById<ImageView>(R.id.profilePictureImageView)
            ImageLoader.load(photoUrl).into(imageView)
        } else {
            val imageView = findViewById<ImageView>(R.id.profilePictureImageView)
            imageView.setImageResource(2131230977)
        }
    }

    private fun showFlag(countryCode: String?) {
        try {
            countryCode?.let {
                // Builds the drawable name from the lowercased code, so "FR" gives flag_fr;
                // getIdentifier returns 0 when no such drawable exists, and the flag is then left
                // unchanged, as it is for a null code.
                val resourceId = resources.getIdentifier("flag_${countryCode.lowercase()}", "drawable", packageName)
                val flagImageView = findViewById<ImageView>(R.id.profileFlag)
                if (resourceId != 0) flagImageView.setImageResource(resourceId)
            }
        } catch (e: Resources.NotFoundException) {
            // No flag drawable for this country: leave the image as it is
        }
    }

    private fun showPhoneNumber(phoneNumber: String?) {
        // A null number leaves the previous text in place.
        phoneNumber?.let {
            val textView = findViewById<TextView>(R.id.profilePhoneNumber)
            textView.text = it
        }
    }

    private fun handlePickedImage(data: Intent?) {
        // A null intent or a null URI ends here without saving anything.
        data?.let {
            val uri = data.data
            uri?.let {
                val resolver = contentResolver
                viewModel.saveUserPhoto(it, resolver)
            }
        }
    }

    /**
     * Runs this method again when permission request 203 is granted, so the gallery opens without
     * another tap.
     */
    @AfterPermissionGranted(203)
    private fun showPictureSourceSelectorWithPermissions() {
        val storagePermission = android.Manifest.permission.READ_EXTERNAL_STORAGE
        if (!EasyPermissions.hasPermissions(this, storagePermission)) {
            val builder = PermissionRequest.Builder(this, 203, storagePermission)
            builder.setRationale(R.string.permission_storage_required_msg)
            builder.setNegativeButtonText(R.string.permission_required_decline)
            builder.setPositiveButtonText(R.string.permission_required_accept)
            EasyPermissions.requestPermissions(builder.build())
        } else {
            pickImageFromGallery()
        }
    }

    private fun setupScreen() {
        // Sent on each onCreate, so recreating the activity sends the event again.
        POPAnalyticsManager.getInstance(application).sendOpenProfileEvent()
        applyStatusBarColor(BaseActivity.StatusBarColor.BROKEN_WHITE)
        bindClickListeners()
        observeViewModel()
    }

    private fun bindClickListeners() {
        // Uses the same commit as onBackPressed, so the close button and back give the same
        // result.
        findViewById<ImageView>(R.id.closeImageView).onClick {
            val firstName = findViewById<EditText>(R.id.profileFirstNameEdit).text.toString()
            val lastName = findViewById<EditText>(R.id.profileLastNameEdit).text.toString()
            if (viewModel.updateName(firstName, lastName)) {
                setResult(555)
            }
            finish()
        }
        findViewById<ImageView>(R.id.profilePictureChange).onClick {
            showPictureSourceSelectorWithPermissions()
        }
    }
}
