/*
 * Serves 40 pages, one PregnancyWeeklyFragment each. The position is passed on as the zero-based
 * week, while the title uses position + 1, so page 0 is titled as week 1.
 */
package com.meltatec.teflylife.ui.pregnancy.weekly

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.meltatec.teflylife.utils.ResourceUtils
import com.onemenaapp.teflylife.R

class WeeklyPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    override fun getPageTitle(position: Int): CharSequence {
        return ResourceUtils.getFormattedString(R.string.pregnancy_week_format, position + 1)
    }

    override fun getItem(position: Int): Fragment {
        return PregnancyWeeklyFragment.newInstance(position)
    }

    override fun getCount(): Int = 40
}
