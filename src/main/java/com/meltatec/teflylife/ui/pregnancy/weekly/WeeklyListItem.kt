package com.meltatec.teflylife.ui.pregnancy.weekly

interface WeeklyListItem {
    fun getListType(): Int

    /**
     * Each item reports one of these from getListType, so keep the numbers distinct.
     */
    companion object ListTypes {
        val titleType = 1
        val contentType = 2
        val moreType = 3
        val tipType = 4
    }
}
