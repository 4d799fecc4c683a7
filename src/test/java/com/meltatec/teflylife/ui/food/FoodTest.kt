/*
 * Opens the baby-food pager and the recommended-recipe pager, each from a single extra. The
 * baby-food pager gets a saved baby's uuid and the recipe pager gets a pregnancy tag. Each test
 * checks which tab is selected when the screen opens and which texts are shown.
 */
package com.meltatec.teflylife.ui.food

import androidx.viewpager.widget.ViewPager
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.ArticleTestSupport.screen
import com.meltatec.teflylife.Launcher.open
import com.meltatec.teflylife.Launcher.texts
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.Tag
import com.onemenaapp.teflylife.R
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.RealmHelper

/** The baby food of each age and the recommended pregnancy recipes. */
@RunWith(RobolectricTestRunner::class)
class FoodTest {
    @Before fun setUp() { Launcher.setUp(clock = true); Launcher.signIn() }
    @After fun tearDown() = Launcher.tearDown()

    @Test
    fun babyFoodOpensOnTheTabOfTheBabysAgeWithTheReminder() {
        // The baby is eight months and two days old. It is saved first because the activity looks
        // it up by uuid.
        val baby = Baby().apply { setBirthdayLocalDate(LocalDate.now().minusMonths(8).minusDays(2)) }
        RealmHelper.save(baby)
        val food = open<BabyFoodActivity> { putExtra("baby_uuid", baby.uuid) }

        // Index 1, the second tab, is the one this age selects. The 6-month and 8-month labels and
        // the porridge recipe are both on screen.
        assertEquals(1, food.findViewById<ViewPager>(R.id.foodViewPager).currentItem)
        val shown = texts(screen(food))
        assertTrue(shown.containsAll(listOf("6 months", "8 months", "Banana oat porridge")))
        assertTrue(shown.contains("Offer one new food at a time."))
    }

    @Test
    fun recipesOpenOnTheTabOfThePregnancyStageTheyWereAskedFor() {
        // The tag carries no id, only the middle-pregnancy stage name. The pager must open on
        // index 1 for it.
        val recipes = open<RecommendFoodActivity> { putExtra("tag", Tag(null, "pregnancy_middle")) }

        assertEquals(1, recipes.findViewById<ViewPager>(R.id.vpRecommendFood).currentItem)
        assertTrue(texts(screen(recipes)).contains("Salmon with rice"))
    }
}
