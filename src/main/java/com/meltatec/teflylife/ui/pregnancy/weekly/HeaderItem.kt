/*
 * A list row holding a title string; it reports the tip row type.
 */
package com.meltatec.teflylife.ui.pregnancy.weekly

class HeaderItem(val title: String) : WeeklyListItem {
    override fun getListType(): Int {
        return WeeklyListItem.ListTypes.tipType
    }
}
