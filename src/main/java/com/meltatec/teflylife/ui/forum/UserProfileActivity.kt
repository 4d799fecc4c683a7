/*
 * Shows a read-only profile for a user passed as the Parcels-wrapped "user" extra: name, birthday,
 * gender display name and avatar. Each null field leaves its view as the layout set it. When an
 * avatar URL exists, it is loaded into the image, and tapping the avatar area opens the photo
 * viewer with that one URL.
 */
package com.meltatec.teflylife.ui.forum

import android.os.Bundle
import android.os.Parcelable
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.data.model.gender
import com.meltatec.teflylife.utils.loadUrl
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.activity_user_frofile.*
import org.parceler.Parcels

class UserProfileActivity : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_frofile)
        setTitle(R.string.personal_info)

        val user: User = Parcels.unwrap(intent.getParcelableExtra<Parcelable>("user"))

        user.name?.let { tvUserName.text = it }
        user.birthdayString?.let { tvUserBirthday.text = it }
        user.gender?.let { tvUserGender.text = it.displayName }

        user.avatar?.let { avatar ->
            sdvUserAvatar.loadUrl(avatar)

            // The click handler is set only inside this block, so without an avatar the layout
            // does not react to taps.
            layoutUserAvatar.setOnThrottledClick {AppNavigator.startPhotoView(this, arrayOf(avatar))}
        }


    }

}
