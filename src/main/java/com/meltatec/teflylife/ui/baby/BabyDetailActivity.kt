/*
 * Shows one baby's stored profile and, when the current user is its admin, lets them edit each
 * field. The baby is read once from Realm by the "baby_id" extra. Gender, birthday, birth time,
 * blood type and both images are changed through Api, and each response is copied into that same
 * Baby object, saved back to Realm and written to its view. The name is edited on another screen
 * whose result returns through onActivityResult. Avatar and cover come from an ImagePicker, which
 * must receive the activity result, permission and saved-state callbacks forwarded below.
 */
package com.meltatec.teflylife.ui.baby

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.gender
import com.meltatec.teflylife.data.model.isUserAdmin
import com.meltatec.teflylife.service.PostImageManager
import com.meltatec.teflylife.ui.common.Sex
import com.meltatec.teflylife.ui.common.ageSinceToday
import com.meltatec.teflylife.ui.common.formatFullTimestamp
import com.meltatec.teflylife.ui.common.formatIsoDate
import com.meltatec.teflylife.ui.common.formatPostDate
import com.meltatec.teflylife.utils.AppUtils
import com.meltatec.teflylife.utils.ImagePicker
import com.meltatec.teflylife.utils.StringUtils
import com.meltatec.teflylife.utils.createImagePart
import com.meltatec.teflylife.utils.subscribeWithContext
import com.onemenaapp.teflylife.R
import okhttp3.MediaType
import okhttp3.RequestBody
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.hwangjr.rxbus.RxBus
import unnamed.RealmHelper
import java.io.File
import java.text.SimpleDateFormat

class BabyDetailActivity : BaseActivity() {


    /**
     * Holds the request code, 101, used both to launch the name editor and to recognise its result
     * in onActivityResult.
     */
    companion object {
        private var editRequestCode = 101

        val requestCode: Int
            get() {
                return editRequestCode
            }
    }

    /**
     * Created only in the admin branch of onCreate, so it stays null for other users and each
     * forwarded callback below then does nothing.
     */
    private var imageSelector: ImagePicker? = null
    /**
     * Loaded once in onCreate and changed in place by each successful edit before being saved back
     * to Realm.
     */
    private var baby: Baby? = null
    lateinit var api: Api
    /**
     * Counts stored Post records whose babyUUID matches this baby. It is computed on first read,
     * so a read before onCreate loads baby queries with a null uuid.
     */
    val postCount: Int by lazy { RealmHelper.query(Post()) { it.equalTo("babyUUID", baby?.uuid) }.size }


    /**
     * Handles the name editor's result first, then always passes the same result on to the image
     * picker so it can recognise its own request codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Needs code 101, RESULT_OK and non-null data; a missing "baby_name" extra leaves the baby
        // untouched.
        if( requestCode == editRequestCode && resultCode == Activity.RESULT_OK && data != null){
            var name = data.getStringExtra("baby_name")
            if( name != null ) {
                baby?.let {
                    // The new name is only saved locally with no Api call, and both the detail row
                    // and the cover title are updated.
                    it.name = name; RealmHelper.save(it);findViewById<TextView>(R.id.tvBabyNameDetail).text =  name
                    findViewById<TextView>(R.id.tvNameBabyCover).text = name

                    // Posts the uuid under the "single_baby_update" tag so RxBus subscribers can
                    // reload this baby.
                    RxBus.get().post("single_baby_update",it.uuid)
                }
            }


        }

        super.onActivityResult(requestCode, resultCode, data)
        imageSelector?.onActivityResult(requestCode, resultCode, data)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_baby_detail)
        setSupportActionBar(findViewById(R.id.babyDetailToolbar))

        AnalyticsTracker.logEvent(this, AnalyticsEvent.bi_enter)

        App.api.inject(this)

        // Adds the translucent status bar flag to the window on KitKat and later; older API levels
        // skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val win = window
            val winParams = win.attributes
            val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            winParams.flags = winParams.flags or bits
        }
        findViewById<Toolbar>(R.id.babyDetailToolbar).setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        findViewById<Toolbar>(R.id.babyDetailToolbar).setNavigationOnClickListener { finish() }

        // Looks the baby up with BabyIdQuery. If the extra is missing or empty, or no record
        // matches, the screen closes at once.
        val babyId = intent.getStringExtra("baby_id")
        baby = RealmHelper.queryFirst(Baby(), BabyIdQuery(babyId))

        if (babyId.isNullOrEmpty() || baby == null) {
            finish()
            return
        }


        // baby is non-null past the check above.
        val current = baby!!
        val isParent = current.isUserAdmin
        findViewById<Toolbar>(R.id.babyDetailToolbar).setTitle(R.string.baby_info)

        findViewById<TextView>(R.id.tvNameBabyCover).text = current.name
        findViewById<TextView>(R.id.tvBabyNameDetail).text = current.name
        findViewById<TextView>(R.id.tvDateBabyCover).text =
            current.birthDayAsLocalDate?.ageSinceToday()
        // Only Sex.boy's value shows male. Any other non-null gender shows female, and a null
        // gender leaves the layout's default text.
        current.gender?.let {
            if (it.value == Sex.boy.value) {
                findViewById<TextView>(R.id.tvBabyGenderDetail).text =
                    StringUtils.getString(R.string.gender_male)
            } else {

                findViewById<TextView>(R.id.tvBabyGenderDetail).text =
                    StringUtils.getString(R.string.gender_female)
            }
        }

        current.birthDayAsLocalDate?.let {
            findViewById<TextView>(R.id.tvBabyBirthdayDetail).text = it.formatPostDate()
        }
        // The stored birth time string is shown as is, without formatting.
        if (current.birthTime != null) {
            findViewById<TextView>(R.id.tvBabyBornTimeDetail).text = current.birthTime
        } else {
            findViewById<TextView>(R.id.tvBabyBornTimeDetail).setText(R.string.unset)
        }

        current.birthDayAsLocalDate
        val bloodType = current.bloodType
        // The stored value "Other" is shown with the localized string, any other value such as
        // "AB" is shown unchanged, and null shows unset.
        bloodType?.let {
            if (it == "Other") {
                findViewById<TextView>(R.id.tvBabyBloodTypeDetail).setText(R.string.other)

            } else {
                findViewById<TextView>(R.id.tvBabyBloodTypeDetail).text = it
            }
        } ?: run {

            findViewById<TextView>(R.id.tvBabyBloodTypeDetail).setText(R.string.unset)

        }

        current.avatar?.let {
            findViewById<SimpleDraweeView>(R.id.ivAvatarBabyCover).setImageURI(it)
        }
        current.background?.let {
            findViewById<SimpleDraweeView>(R.id.sdvCoverBackground).setImageURI(
                it
            )
        }





        // Editing is wired only for admin users. The set-cover prompt appears only while no
        // background is stored, and a successful cover upload hides it.
        if (isParent) {
            if (current.background.isNullOrEmpty() ) {
                findViewById<TextView>(R.id.tvSetCover).isVisible = true
                findViewById<TextView>(R.id.tvSetCover).setOnThrottledClick { imageSelector?.selectCover() }
            } else {
                findViewById<TextView>(R.id.tvSetCover).isVisible = false
            }
            findViewById<SimpleDraweeView>(R.id.ivAvatarBabyCover).setOnThrottledClick { if (baby != null) imageSelector?.selectAvatar() }


            // Here requestCode resolves to the companion property, so the editor starts with 101
            // and its result lands in onActivityResult.
            findViewById<LinearLayout>(R.id.layoutBabyNameDetail).setOnThrottledClick { baby?.name?.let { AppNavigator.startEditBabyName(this,it,babyId,requestCode) }; }
            findViewById<LinearLayout>(R.id.layoutBabyGenderDetail).setOnThrottledClick {
                val builder = createAlertBuilder(this)
                builder.setTitle(R.string.gender)
                // The dialog index is sent as 1 - which, so item 0 sends "1" and item 1 sends "0".
                // The label shown afterwards comes from the server's returned gender, not from the
                // choice.
                builder.setItems(R.array.baby_gender) { dialog, which ->
                    api.modifyBabyGender(babyId, (1 - which).toString()).subscribeWithContext(this,
                        { res ->
                           AnalyticsTracker.logEvent(this, AnalyticsEvent.bi_sex_s)
                            baby?.gender = res.baby.gender
                            baby?.let { RealmHelper.save(it) }
                            if (res.baby.gender == Sex.boy) {
                                findViewById<TextView>(R.id.tvBabyGenderDetail).text =
                                    StringUtils.getString(R.string.gender_male)
                            } else {
                                findViewById<TextView>(R.id.tvBabyGenderDetail).text =
                                    StringUtils.getString(R.string.gender_female)
                            }
                        },
                        { _, msg -> showSnackbar(msg) })
                }
                builder.show()
            }


            // The handlers set above only reach the picker through the property when clicked,
            // which happens after this assignment.
            val imageSelector= ImagePicker(this)
            this.imageSelector = imageSelector
            // isAvatar chooses between avatar and cover upload. A null path means the picker
            // produced no file, so only an error is shown.
            imageSelector.onResult = { isAvatar, filePath ->
            if( isAvatar ) {
                if (filePath == null) {
                    showSnackbar(R.string.get_image_error)
                } else {
                    // Uploads a multipart request with the baby id as a form-data part and the
                    // image file under the "avatar" part name.
                    api.changeBabyAvatar(
                        RequestBody.create(MediaType.parse("form-data"), babyId!!),
                        createImagePart(
                            File(filePath),
                            "avatar"
                        )
                    )
                        .subscribeWithContext(this,
                            { res ->
                                AnalyticsTracker.logEvent(this, AnalyticsEvent.bi_avater_s)
                                // If the response carries no avatar URL, the local record stays
                                // unchanged, but the temporary file is still deleted.
                                res.baby.avatar?.let {
                                    baby!!.avatar = it
                                    RealmHelper.save(baby!!)
                                    findViewById<SimpleDraweeView>(R.id.ivAvatarBabyCover).setImageURI(it)
                                    // Seeds Fresco's cache for the new URL from the local file
                                    // while it still exists, before the delete below.
                                    PostImageManager.putFrescoCache(it, filePath)

                                    RxBus.get().post("single_baby_update",baby!!.uuid)
                                }
                                File(filePath).delete()
                            },
                            { _, _ ->
                                showSnackbar(StringUtils.getString(R.string.no_privilege))
                                File(filePath).delete()
                            })
                }
            } else {
                if (filePath == null) {
                    showSnackbar(R.string.get_image_error)
                } else {
                    // Same flow as the avatar upload, but the part is named "background" and
                    // success also hides the set-cover prompt.
                    api.changeBabyBackground(
                        RequestBody.create(MediaType.parse("form-data"), babyId!!),
                        createImagePart(File(filePath), "background")
                    )
                        .subscribeWithContext(this,
                            { res ->
                                AnalyticsTracker.logEvent(this, AnalyticsEvent.bi_background_s)
                                res.baby.background?.let {
                                    baby!!.background = it
                                    RealmHelper.save(baby!!)
                                    findViewById<SimpleDraweeView>(R.id.sdvCoverBackground).setImageURI(it)
                                    findViewById<TextView>(R.id.tvSetCover).isVisible = false
                                    RxBus.get().post("single_baby_update",baby!!.uuid)
                                    PostImageManager.putFrescoCache(it, filePath)

                                }
                                File(filePath).delete()
                            },
                            { _, _ ->
                                showSnackbar(StringUtils.getString(R.string.no_privilege))
                                File(filePath).delete()
                            })
                }
            }
            }

            findViewById<LinearLayout>(R.id.layoutBabyBirthdayDetail).setOnThrottledClick {
                // The picker opens on the stored birthday, or today when none is set, and today is
                // the latest selectable date.
                val birthday = baby!!.birthDayAsLocalDate ?: LocalDate.now()
                val before = LocalDate.now()
                AppUtils.showDatePickerUpTo(this, birthday,  before) { date ->
                    api.modifyBabyBirthday(babyId!!, date.formatIsoDate()).subscribeWithContext(this,
                        { res ->
                         AnalyticsTracker.logEvent(this, AnalyticsEvent.bi_birthday_s)
                            res.baby.birthDayAsLocalDate?.let {
                                baby!!.setBirthdayLocalDate(it)
                                RealmHelper.save(baby!!)
                                findViewById<TextView>(R.id.tvBabyBirthdayDetail).text =
                                    baby?.birthDayAsLocalDate?.formatPostDate()

                                findViewById<TextView>(R.id.tvDateBabyCover).text =
                                    baby?.birthDayAsLocalDate?.ageSinceToday()
                                RxBus.get().post("single_baby_update",baby!!.uuid)

                            }
                        },
                        { _, msg -> showSnackbar(msg) })
                }
            }

            findViewById<LinearLayout>(R.id.layoutBabyBloodTypeDetail).setOnThrottledClick {
                val builder = createAlertBuilder(this)
                builder.setTitle(R.string.blood_type)
                builder.setItems(R.array.blood_type) { dialog, which ->

                    val bloodType = when (which) {
                        0 -> "O"
                        1 -> "A"
                        2 -> "B"
                        3 -> "AB"
                        4 -> "Other"
                        else -> ""
                    }

                    if (bloodType.isNotEmpty()) {
                        api.modifyBabyBloodType(babyId, bloodType).subscribeWithContext(this,
                            { res ->
                                AnalyticsTracker.logEvent(this, AnalyticsEvent.bi_bloodtype_s)
                                // The response value overwrites the local one even when null, in
                                // which case the row shows unset.
                                baby!!.bloodType = res.baby.bloodType
                                RealmHelper.save(baby!!)

                                baby?.bloodType?.let {
                                    if (it == "Other") {
                                        findViewById<TextView>(R.id.tvBabyBloodTypeDetail).setText(R.string.other)
                                    } else {
                                        findViewById<TextView>(R.id.tvBabyBloodTypeDetail).text = it
                                    }
                                } ?: run {
                                    findViewById<TextView>(R.id.tvBabyBloodTypeDetail).setText(R.string.unset)
                                }
                            },
                            { _, msg -> showSnackbar(msg) })
                    }
                }
                builder.show()
            }


            findViewById<LinearLayout>(R.id.layoutBabyBornTimeDetail).setOnThrottledClick {
                AppUtils.showTimePicker(this) { hourOfDay, minute ->

                    val dateTime = DateTime(SimpleDateFormat("HH:mm").parse("$hourOfDay:$minute"))
                    // With no birthday stored, the chosen time is dropped and no request is made.
                    baby!!.birthDayAsLocalDate?.toDateTime(LocalTime.MIDNIGHT)?.let {
                       val time  = it.plusHours(dateTime.hourOfDay).plusMinutes(dateTime.minuteOfHour)

                        api.modifyBabyBirthTime(babyId!!, time.formatFullTimestamp()).subscribeWithContext(
                            this,
                            { res ->
                             AnalyticsTracker.logEvent(this, AnalyticsEvent.bi_birthtime_s)
                                // Stores and shows the birth time string returned by the server
                                // rather than the value that was sent.
                                baby!!.birthTime = res.baby.birthTime
                                RealmHelper.save(baby!!)
                                findViewById<TextView>(R.id.tvBabyBornTimeDetail).text =
                                    baby!!.birthTime
                            },
                            { _, msg -> showSnackbar(msg) })
                    }

                }

            }

            // Tapping the cover always opens the cover picker, even when a background is already
            // set.
            findViewById<SimpleDraweeView>(R.id.sdvCoverBackground).setOnThrottledClick { imageSelector?.selectCover() }
        }
    }


    /**
     * Passes permission results on to the picker after the base class has handled them.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        imageSelector?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Lets the picker restore its own state along with the activity's.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

        imageSelector?.onRestoreInstanceState(savedInstanceState)
    }


    /**
     * Lets the picker save its own state alongside the activity's, so a pending pick can survive
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        imageSelector?.onSaveInstanceState(outState)

    }

}
