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

        /** The weekly list's row types as the items and WeeklyTimelineAdapter ask for them. */
        val TYPES: ListTypes get() = this
        fun babyType() = 5
        fun momType() = 6
        fun babyWeekly() = babyType()
        fun momWeekly() = momType()
        fun title() = tipType
    }
}
