/*
 * Screen for composing a doctor inquiry from text plus up to three images, then uploading it
 * through DoctorInquiryManager. Image picks arrive through the ImageFileSelector callback or
 * through onActivityResult, all land in selectedPics, and refreshPicViews redraws the three image
 * slots from that list. Each text edit runs updateCounter, and submitPost checks the trimmed text
 * against TOTAL_CHARACTERS before uploading. postSubmitted links submitPost to the overridden
 * finish, which otherwise asks for confirmation before discarding typed text or chosen images. Api
 * must be injected in onCreate before the lazy manager is first used.
 */
package com.meltatec.teflylife.ui.doctorinquiry

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.hideKeyboard
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.setVisibleOrGone
import com.meltatec.teflylife.base.showKeyboard
import com.meltatec.teflylife.base.showMessage
import com.meltatec.teflylife.base.showToast
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.service.DoctorInquiryManager
import com.meltatec.teflylife.ui.imageselector.ImageSelectorConfig
import com.meltatec.teflylife.utils.DoctorInquiryCounter
import com.meltatec.teflylife.utils.PrefsHelper
import com.meltatec.teflylife.utils.loadFile
import com.meltatec.teflylife.utils.setOnTextChanged
import com.onemenaapp.teflylife.R
import com.sw926.imagefileselector.ErrorResult
import com.sw926.imagefileselector.ImageFileSelector
import java.io.File
import unnamed.AnalyticsTracker
import unnamed.AnalyticsEvent

class CreateDoctorInquiryActivity : ToolbarActivity() {

    /**
     * Filled by App.getApi().inject in onCreate; doctorInquiryManager is built from it lazily, so
     * the manager must not be touched before injection.
     */
    lateinit var api: Api
    lateinit var helper: PrefsHelper

    /**
     * Set only after a successful upload, so finish closes without the discard prompt.
     */
    private var postSubmitted = false
    /**
     * Remembers whether the previous counter update was over the limit, so the over-limit toast
     * shows once per crossing rather than on every keystroke.
     */
    private var contentOverLimit = false
    /**
     * File paths of the chosen images in slot order; every result handler appends to or replaces
     * this list and then redraws the slots.
     */
    private val selectedPics = ArrayList<String>()

    /**
     * Built on first use with a 1000 by 1000 output size and an output path under the image folder
     * of the app cache; each successful pick is appended and the slots redrawn.
     */
    private val imageFileSelector: ImageFileSelector by lazy {
        ImageFileSelector(this).apply {
            setOutPutImageSize(1000, 1000)
            setOutPutPath(File(App.INSTANCE.cacheDir.absolutePath, "image").path)
            setCallback(object : ImageFileSelector.Callback {
                override fun onSuccess(file: String) {
                    selectedPics.add(file)
                    refreshPicViews()
                }

                override fun onError(errorResult: ErrorResult) {

                }
            })
        }
    }

    private val doctorInquiryManager: DoctorInquiryManager by lazy {
        DoctorInquiryManager(this, api)
    }

    /**
     * SharedPreferencesHelperFactory is itself a no-argument function, so it can be handed
     * straight to lazy as the initializer.
     */
    private val doctorInquirySharedPreferencesHelper: DoctorInquirySharedPreferencesHelper by
    lazy(SharedPreferencesHelperFactory)

    private fun submitPost() {
        val etPost: EditText = findViewById(ViewIds.etPost)
        val contentText = etPost.text.toString().trim()
        // Checks run on trimmed text, so whitespace-only input counts as empty; 2001 characters
        // after trimming gets the max-length toast and nothing is uploaded.
        when {
            contentText.isEmpty() -> {
                showToast(this, R.string.doctor_inquiry_min_content_tip)
                return
            }
            contentText.length > TOTAL_CHARACTERS -> {
                showToast(this, R.string.doctor_inquiry_max_content_tip)
                return
            }
            else -> {
                doctorInquiryManager.uploadInquiryFor(contentText, selectedPics) { inquiry, errorMessage ->
                    if (null == inquiry || inquiry.id.isNullOrEmpty()) {
                        if (null != errorMessage && errorMessage.isNotEmpty()) {
                            showMessage(this, errorMessage)
                        } else {
                            showToast(this, R.string.post_doctor_inquiry_fail)
                        }
                    } else {
                        AnalyticsTracker.logEvent(this, AnalyticsEvent.send_inquiry_success)
                        DoctorInquiryCounter.incrementDoctorInquiryCount()

                        AppNavigator.startDoctorInquiryDetail(this, inquiry.id, inquiry)
                        // Must be set before finish so the overridden finish skips the discard
                        // confirmation.
                        postSubmitted = true
                        finish()
                    }
                }
            }
        }
    }

    private fun refreshPicViews() {
        val ivForumImages = arrayOf(
            findViewById<SimpleDraweeView>(ViewIds.pic1),
            findViewById(ViewIds.pic2),
            findViewById(ViewIds.pic3))

        // draw images exists
        for (i in 0..2) {
            // Slots past the chosen images are hidden here; with one image, slot 0 shows it, slot
            // 1 is turned back on below as the add button, and slot 2 stays gone.
            ivForumImages[i].setVisibleOrGone { i < selectedPics.size }
            // Captured by the click lambda as the position to open in the photo editor.
            val index = i
            if (i < selectedPics.size) {
                val imagePath = selectedPics[i]
                ivForumImages[i].loadFile(File(imagePath))
                // Opens the photo editor on all chosen images; its answer comes back under request
                // code 275 with the edited list.
                ivForumImages[i].setOnThrottledClick {
                    AppNavigator.startPhotoEdit(activity = this@CreateDoctorInquiryActivity,
                            activityRequestCode = 275,
                            pages = selectedPics,
                            position = index,
                            useDefaultOrientation = true)
                }
            }
        }
        // draw remaining add image view
        if (selectedPics.size < MAX_PICS_COUNT) {
            // Index selectedPics.size is the first empty slot; with three images there is none, so
            // no add button appears.
            ivForumImages[selectedPics.size].visibility = View.VISIBLE
            ivForumImages[selectedPics.size].setImageResource(R.drawable.ic_add_pic)
            ivForumImages[selectedPics.size].setOnThrottledClick {
                val etPost: EditText = findViewById(ViewIds.etPost)
                etPost.hideKeyboard()
                showPicPicker()
            }
        }
    }

    private fun updateCounter() {
        val contentText = findViewById<EditText>(ViewIds.etPost).text.toString().trim()
        // The count is coloured with the accent colour up to TOTAL_CHARACTERS and with the error
        // colour beyond it, and "/2000" is appended below, giving for example a red "2001/2000".
        val lenString = SpannableString("" + contentText.length).apply {
            val colorSpan = if (contentText.length <= TOTAL_CHARACTERS) {
                ForegroundColorSpan(ContextCompat.getColor(this@CreateDoctorInquiryActivity,
                        R.color.colorAccent))
            } else {
                ForegroundColorSpan(ContextCompat.getColor(this@CreateDoctorInquiryActivity,
                        R.color.color_error))
            }
            setSpan(colorSpan, 0, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        findViewById<TextView>(ViewIds.tvFontNumber).text = lenString
        findViewById<TextView>(ViewIds.tvFontNumber).append("/$TOTAL_CHARACTERS")
        // Toast only on the move into over-limit: going from 2000 to 2001 shows it, 2002 does not,
        // and it can show again only after dropping back to 2000 or fewer.
        if (contentText.length > TOTAL_CHARACTERS && !contentOverLimit) {
            showToast(this, R.string.doctor_inquiry_content_length_beyond)
        }
        contentOverLimit = contentText.length > TOTAL_CHARACTERS
    }

    private fun showPicPicker() {
        createAlertBuilder(this@CreateDoctorInquiryActivity).run {
            setTitle(R.string.select_photo_add_type)
            // Item 0 runs ImageFileSelector, whose result reaches its callback via
            // onActivityResult; item 1 opens the app image selector seeded with the current picks,
            // answered under request code 273.
            setItems(R.array.media_type_compat) { _, which ->
                when (which) {
                    0 ->  // select from file
                        imageFileSelector.selectImage(this@CreateDoctorInquiryActivity, 274)
                    1 ->  // select from camera
                        AppNavigator.startImageSelector(activity = this@CreateDoctorInquiryActivity,
                                requestCode = 273,
                                config = ImageSelectorConfig(MAX_PICS_COUNT,
                                        true), usingCamera =  true,
                                isNNSConfig = false,
                                defaultPics = selectedPics)
                    else -> {//DO NOTHING
                    }
                }
            }
            show()
        }
    }

    private fun focusContent() {
        val etPostContent = findViewById<EditText>(ViewIds.etPost)
        // The field is looked up again when the 300 ms delayed action runs, then focused and given
        // the keyboard.
        etPostContent?.postDelayed({
            findViewById<EditText>(ViewIds.etPost)?.requestFocus()
            findViewById<EditText>(ViewIds.etPost)?.showKeyboard()
        }, 300)
    }

    override fun finish() {
        val etPost = findViewById<EditText>(ViewIds.etPost)
        // Prompt only when there is content: non-blank text or at least one image; an empty screen
        // or a submitted inquiry closes at once.
        if (!etPost.text.isBlank() || selectedPics.isNotEmpty()) {
            if (postSubmitted) {
                super.finish()
            } else {
                createAlertBuilder(this@CreateDoctorInquiryActivity).run {
                    setMessage(R.string.confirm_quit_edit)
                    setPositiveButton(R.string.ok) { dialog, _ ->
                        dialog.dismiss()
                        // Calls the superclass directly so the content check is not repeated after
                        // the user confirms.
                        super.finish()
                    }
                    setNegativeButton(R.string.cancel, DismissDialogListener)
                    show()
                }
            }
        } else {
            super.finish()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded first for every result so ImageFileSelector handles request code 274 and
        // reports through its callback; codes 275 and 273 are handled below.
        imageFileSelector.onActivityResult(this@CreateDoctorInquiryActivity, requestCode,
                resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                275 -> {
                    data?.let {
                        // The editor returns the whole edited list, which replaces the selection;
                        // a missing list leaves no images selected.
                        val pics = it.getStringArrayListExtra("pic_list")
                        selectedPics.clear()
                        if (null != pics) {
                            selectedPics.addAll(ArrayList(pics))
                        }
                        refreshPicViews()
                    }
                }

                273 ->
                    data?.let {
                        // The selector returns its full pick as an array, which replaces the
                        // selection rather than adding to it.
                        val images = it.getStringArrayExtra("images")
                        selectedPics.clear()
                        if (null != images) {
                            selectedPics.addAll(images)
                        }
                        refreshPicViews()
                    }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_doctor_inquiry)
        // Must come before any use of api, since doctorInquiryManager is created from it lazily.
        App.getApi().inject(this)
        initToolbar(findViewById(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.send_doctor_inquiry)

        with(doctorInquirySharedPreferencesHelper) {
            // Declining the agreement finishes the screen; with nothing typed yet, finish closes
            // without a prompt.
            if (!isAgreementShown()) {
                DoctorInquiryDialogs.showAgreementDialog(this@CreateDoctorInquiryActivity) {
                    if (it) {
                        markAgreementShown()
                        focusContent()
                    } else {
                        finish()
                    }
                }
            } else {
                focusContent()
            }
        }

        // Initial draw: with no images only slot 0 shows, as the add button, and the counter reads
        // 0/2000.
        refreshPicViews()
        updateCounter()

        val etPost = findViewById<EditText>(ViewIds.etPost)
        etPost.setOnTextChanged { _, _, _, _ ->
            updateCounter()
        }

        val svContentView = findViewById<CreatePostScrollView>(ViewIds.svContent)
        // Hides the keyboard whenever a touch on the scroll area ends.
        svContentView.scrollCallback = {
            val etPost = findViewById<EditText>(ViewIds.etPost)
            etPost.hideKeyboard()
        }
        val agreementLayout = findViewById<LinearLayout>(ViewIds.agreementLayout)
        agreementLayout.setOnThrottledClick {
            // Opens the agreement page in the in-app web view.
            AppNavigator.startWebView(context = this,
                    url = "https://media.example/shared_files/html/patient_inquiry_ysxy_201902210712.html")
        }
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val etPost: EditText = findViewById(ViewIds.etPost)
        etPost.hideKeyboard()
        when (item?.itemId) {
            R.id.action_public_post -> {
                submitPost()
            }
            android.R.id.home -> {
                // Goes through the overridden finish, so unsaved content still triggers the
                // confirmation.
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            // Cleared before inflating so repeated preparation does not duplicate the menu items.
            menu.clear()
            menuInflater.inflate(R.menu.menu_add_forum_post, menu)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    companion object {
        /**
         * Also the number of image slots handled in refreshPicViews and the limit passed to the
         * image selector.
         */
        const val MAX_PICS_COUNT = 3
        private const val TOTAL_CHARACTERS = 2000
    }
}
