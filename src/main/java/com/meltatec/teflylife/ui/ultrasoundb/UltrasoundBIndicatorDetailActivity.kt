/*
 * Shows one IndicatorInfo passed as the "info" parcelable extra. Its title goes to the toolbar,
 * its logo is scaled to the full screen width, and its notes become the body text. Without the
 * extra, nothing is filled in beyond the inflated layout.
 */
package com.meltatec.teflylife.ui.ultrasoundb

import android.net.Uri
import android.os.Bundle
import android.view.View
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.getScreenSize
import com.meltatec.teflylife.base.runSafelyForResult
import com.meltatec.teflylife.data.model.IndicatorInfo
import com.meltatec.teflylife.utils.loadResized
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.activity_ultrasound_b_detail.*

class UltrasoundBIndicatorDetailActivity : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ultrasound_b_detail)

        val indicatorInfo = intent.getParcelableExtra<IndicatorInfo>("info")

        indicatorInfo?.let { info ->

            info.title?.let {
                setTitle(it)
            }

            info.logo?.let {
                ivIcon.visibility = View.VISIBLE
                val screenSize = getScreenSize(this)
                val finalWidth = screenSize[0]
                // Keeps a 375:188 aspect ratio: a 1080 px wide screen gives 1080 * 188 / 375 =
                // 541.44, truncated to 541.
                val finalHeight = (finalWidth * 188f / 375f).toInt()
                // When runSafelyForResult yields null, no image is loaded, although ivIcon has
                // already been made visible.
                val uri = runSafelyForResult { Uri.parse(it) }
                uri?.let {
                    ivIcon.loadResized(it, finalWidth, finalHeight)
                }
            }

            // Each note is followed by a blank line, so the text ends with two newlines; a null
            // note list leaves the text empty.
            val builder = StringBuilder()
            info.note?.forEach {
                builder.append(it)
                builder.append("\n\n")
            }
            tvInfo.text = builder

        }

    }
}
