/*
 * Lets the user trim one or more videos, one per pager page, and hands the resulting models back
 * to the caller. The list arrives wrapped in the "models" extra, and each page's fragment is built
 * from one entry. updateModel writes edited models back into that shared list. Changing page
 * retitles the toolbar and refreshes the menu, so only the last page offers finish instead of
 * next.
 */
package com.meltatec.teflylife.ui.video

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.NashVideoModel
import com.meltatec.teflylife.utils.formatString
import com.meltatec.teflylife.utils.setOnPageSelected
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.activity_trim_video.*
import org.parceler.Parcels
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker

class TrimVideoActivity : BaseActivity() {


    private lateinit var modelList: MutableList<NashVideoModel>

    private fun setupToolbar() {
        // The title starts at the first page, e.g. page 1 of 3. Invalidating the menu makes
        // onPrepareOptionsMenu choose between next and finish.
        title = formatString(R.string.video_trim_format, 1, modelList.size)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        invalidateOptionsMenu()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trim_video)

        // Must be assigned before setupToolbar and the adapter run, since both read the lateinit
        // list.
        modelList = Parcels.unwrap(intent.getParcelableExtra("models"))



        // One video logs the single event and more log the list event, with the count passed as a
        // string.
        val event = if (modelList.size > 1) AnalyticsEvent.upload_cut_list else AnalyticsEvent.upload_cut_single
        AnalyticsTracker.logEventWithArguments(this, event, Argument("count", modelList.size.toString()))

        setupToolbar()
        val pagerAdapter = TrimVideoPagerAdapter(modelList, supportFragmentManager)
        vpTrimView.adapter = pagerAdapter


        vpTrimView.setOnPageSelected {
            // The pager index is zero-based, so index 2 of three pages shows as 3 of 3.
            title = formatString(R.string.video_trim_format, it + 1, modelList.size)
            invalidateOptionsMenu()
        }

    }

    class TrimVideoPagerAdapter(
        private val posts: List<NashVideoModel>,
        fragmentManager: FragmentManager
    ) :
        FragmentPagerAdapter(fragmentManager) {


        override fun getCount(): Int {
            return posts.size
        }

        override fun getItem(position: Int): Fragment {
            return TrimVideoFragment.newInstance(posts[position])
        }

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_edit_video, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.action_next_one -> {
                // This item is hidden on the last page, so the step never goes past the final
                // index.
                vpTrimView.setCurrentItem(vpTrimView.currentItem + 1, true)
            }
            R.id.action_finish -> {
                val intent = Intent()
                // A single video is returned under "model", not as a one-item list.
                if (modelList.size == 1) {
                    intent.putExtra("model", Parcels.wrap(modelList[0]))
                } else {
                    intent.putExtra("models", Parcels.wrap(modelList))
                }


                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        // Next and finish fall through to the superclass result instead of returning true.
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Elvis binds tighter than ==, so with no adapter the count is 0 and no page counts as
        // last. Example: currentItem 2 with 3 pages gives 3 == 3, so last.
        val isLastPosition = vpTrimView.currentItem + 1 == vpTrimView.adapter?.count ?: 0
        menu?.findItem(R.id.action_next_one)?.isVisible = !isLastPosition
        menu?.findItem(R.id.action_finish)?.isVisible = isLastPosition
        return super.onPrepareOptionsMenu(menu)
    }

    fun updateModel(model: NashVideoModel) {
        // Every matching entry is replaced, not only the first, and replacing in place keeps the
        // list size unchanged during the loop.
        modelList.forEachIndexed { index, nashVideoModel ->
            if (model.isEqual(nashVideoModel)) {
                modelList[index] = model
            }
        }
    }
}
