/*
 * Checks that BabyPageItemComparator puts one row of each baby page type, given in shuffled order,
 * into a fixed page sequence.
 */
package com.meltatec.teflylife.ui.baby.data

import org.junit.Assert.assertEquals
import org.junit.Test

/** The baby page sorts its rows by type: each section's title, rows and ad stay together, in page order. */
class BabyPageOrderTest {
    @Test
    fun rowsSortIntoThePagesSections() {
        val rows = listOf(BabyPageHotPostsAd(), BabyPageTopics(), BabyPageFeedAd(), BabyPageBanner(), BabyPageBannerAd(),
            BabyPageFooter(), BabyPageRemind("Vaccine", "BCG"), BabyPageHeader(), BabyPageSection())
        // Only the class names are compared, so row contents such as the reminder's text have no
        // effect on the order.
        val sorted = rows.sortedWith(BabyPageItemComparator()).map { it.javaClass.simpleName }
        assertEquals(listOf("BabyPageSection", "BabyPageHeader", "BabyPageRemind", "BabyPageFooter", "BabyPageBannerAd",
            "BabyPageTopics", "BabyPageFeedAd", "BabyPageBanner", "BabyPageHotPostsAd"), sorted)
    }
}
