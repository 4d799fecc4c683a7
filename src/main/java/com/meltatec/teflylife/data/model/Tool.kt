/*
 * Defines the entries shown in the app's tool lists, builds those lists for each category and
 * screen, and opens the screen for a chosen tool. getTool maps a numeric id to a Tool with a
 * localized name, an icon and a category. Every list builder is made of getTool calls, so each id
 * it names must have a branch there. The visible-list builders choose a layout from the
 * fund-activity state and add the custom ad when one is configured. route finds or takes a baby,
 * dispatches on the id to an AppNavigator call or the ad launcher, then logs a click event.
 */
package com.meltatec.teflylife.data.model

import android.app.Activity
import android.content.Context
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.AppUpdateConfig
import com.meltatec.teflylife.base.FundActivityHelper
import com.meltatec.teflylife.data.model.ToolCategory.Companion.CATE_BABY
import com.meltatec.teflylife.data.model.ToolCategory.Companion.CATE_OTHER
import com.meltatec.teflylife.data.model.ToolCategory.Companion.CATE_PREGNANCY
import com.meltatec.teflylife.ui.doeat.BabyStageResolver
import com.meltatec.teflylife.ui.splash.SplashAdLauncher
import com.meltatec.teflylife.utils.BabyRepository
import com.meltatec.teflylife.utils.ResourceUtils.getString
import com.onemenaapp.teflylife.R
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker

/**
 * One entry of a tool list. id is one of the companion's constants and categoryId is one of
 * ToolCategory's CATE_ values. Because this is a data class, two Tools built from the same id
 * compare equal.
 */
data class Tool(
    val id: Int,
    val name: String,
    val iconResId: Int,
    val categoryId: Int
) : ToolData {
    companion object {
        /**
         * Tool ids. route logs each one as id + 1, so BABY_ALBUM is reported as "1".
         */
        const val BABY_ALBUM = 0
        const val BABY_VACCINE = 1
        const val BABY_FOOD = 2
        const val BABY_RECORD = 3
        const val PREG_ALBUM = 4
        const val PREG_CHECK = 5
        const val PREG_BOY_OR_GIRL = 6
        const val PREG_EXPECT = 7
        const val KNOWLEDGE_PARK = 8
        const val PREG_WEEKLY_PAGE = 9
        const val SONG = 10
        const val CHECK_DO = 11
        const val CHECK_EAT = 12
        const val ULTRASOUND_B = 13
        const val ACTIVITY_FUND = 14
        const val CUSTOM_AD = 15
        /**
         * Stands apart from the 0 to 15 run, and route reports it as "101".
         */
        const val MORE = 100

        /**
         * Builds a new Tool on every call, resolving the name from string resources each time.
         * Returns null for any id without a branch, such as 16 or -1.
         */
        fun getTool(toolId: Int): Tool? {
            return when (toolId) {
                BABY_ALBUM -> {
                    Tool(
                        BABY_ALBUM,
                        getString(R.string.baby_album),
                        R.drawable.ic_baby_album,
                        CATE_BABY
                    )
                }

                BABY_VACCINE -> {
                    Tool(
                        BABY_VACCINE,
                        getString(R.string.vaccination),
                        R.drawable.ic_vaccine,
                        CATE_BABY
                    )
                }

                BABY_FOOD -> {
                    Tool(
                        BABY_FOOD,
                        getString(R.string.baby_food),
                        R.drawable.ic_baby_food,
                        CATE_BABY
                    )
                }

                BABY_RECORD -> {
                    Tool(
                        BABY_RECORD,
                        getString(R.string.life_record),
                        R.drawable.ic_life_record,
                        CATE_BABY
                    )
                }

                PREG_ALBUM -> {
                    Tool(
                        PREG_ALBUM,
                        getString(R.string.pregnancy_diary),
                        R.drawable.ic_baby_album,
                        CATE_PREGNANCY
                    )
                }

                PREG_CHECK -> {
                    Tool(
                        PREG_CHECK,
                        getString(R.string.antenatal_check),
                        R.drawable.ic_antenatal_record,
                        CATE_PREGNANCY
                    )
                }

                PREG_BOY_OR_GIRL -> {
                    Tool(
                        PREG_BOY_OR_GIRL,
                        getString(R.string.boy_or_gill_test),
                        R.drawable.ic_baby_or_girl,
                        CATE_PREGNANCY
                    )
                }

                PREG_EXPECT -> {
                    Tool(
                        PREG_EXPECT,
                        getString(R.string.calculate_EDOF),
                        R.drawable.ic_calculate_expect,
                        CATE_PREGNANCY
                    )
                }

                KNOWLEDGE_PARK -> {
                    Tool(
                        KNOWLEDGE_PARK,
                        getString(R.string.knowledge_park),
                        R.drawable.ic_knowledge_park,
                        CATE_OTHER
                    )
                }

                PREG_WEEKLY_PAGE -> {
                    Tool(
                        PREG_WEEKLY_PAGE,
                        getString(R.string.pregnancy_trend),
                        R.drawable.ic_pregnancy_weekly,
                        CATE_PREGNANCY
                    )
                }

                SONG -> {
                    Tool(
                        SONG,
                        getString(R.string.baby_song),
                        R.drawable.ic_baby_song_tool,
                        CATE_BABY
                    )
                }

                CHECK_DO -> {
                    Tool(
                        CHECK_DO,
                        getString(R.string.can_do),
                        R.drawable.ic_can_do,
                        CATE_OTHER
                    )
                }

                CHECK_EAT -> {
                    Tool(
                        CHECK_EAT,
                        getString(R.string.can_eat),
                        R.drawable.ic_can_eat,
                        CATE_OTHER
                    )
                }

                ULTRASOUND_B -> {
                    Tool(
                        ULTRASOUND_B,
                        getString(R.string.ultrasound_b),
                        R.drawable.ic_baby_ultrasound_b_note,
                        CATE_PREGNANCY
                    )
                }

                ACTIVITY_FUND -> {
                    Tool(
                        ACTIVITY_FUND,
                        getString(R.string.baby_fund),
                        R.drawable.ic_activity_fund,
                        CATE_PREGNANCY
                    )
                }

                CUSTOM_AD -> {
                    // Unlike every other entry, the name here is a fixed literal rather than a
                    // string resource.
                    Tool(
                        CUSTOM_AD,
                        "custom_ad",
                        R.drawable.drawable_d8,
                        CATE_OTHER
                    )
                }

                MORE -> {
                    Tool(
                        MORE,
                        getString(R.string.more),
                        R.drawable.ic_all_tools,
                        CATE_OTHER
                    )
                }

                else -> {
                    // Callers that use !! on the result depend on never passing an id that reaches
                    // this branch.
                    null
                }
            }
        }

        /**
         * Fixed lists for each category. Each !! holds because every id named has a branch in
         * getTool; adding an id here without one would throw NullPointerException.
         */
        fun getBabyTools(): List<Tool> {
            return listOf(
                getTool(BABY_VACCINE)!!,
                getTool(BABY_FOOD)!!,
                getTool(BABY_ALBUM)!!,
                getTool(BABY_RECORD)!!
            )
        }

        /**
         * Five pregnancy tools in this fixed order, with no MORE entry and no custom ad, unlike
         * getVisiblePregnacyTools.
         */
        fun getPregnacyTools(): List<Tool> {
            return listOf(
                getTool(PREG_CHECK)!!,
                getTool(PREG_WEEKLY_PAGE)!!, getTool(ULTRASOUND_B)!!,
                getTool(PREG_EXPECT)!!, getTool(PREG_ALBUM)!!
            )
        }

        fun getOtherTools(): List<Tool> {
            // ACTIVITY_FUND is appended last only when FundActivityHelper allows it, giving five
            // entries instead of four.
            return if (FundActivityHelper.shouldShowActivityFund()) {
                listOf(
                    getTool(CHECK_EAT)!!, getTool(CHECK_DO)!!, getTool(SONG)!!,
                    getTool(KNOWLEDGE_PARK)!!, getTool(ACTIVITY_FUND)!!
                )
            } else {
                listOf(
                    getTool(CHECK_EAT)!!, getTool(CHECK_DO)!!, getTool(SONG)!!,
                    getTool(KNOWLEDGE_PARK)!!
                )
            }
        }

        /**
         * ACTIVITY_FUND appears only when isShowTitle or fund participation holds and
         * shouldShowActivityFund is also true. In every other case the same nine-entry list ending
         * in MORE is returned.
         */
        fun getVisibleBabyTools(isShowTitle: Boolean): List<Tool> {
            val tools = if (isShowTitle || FundActivityHelper.isParticipatedActivityFund()) {
                if (FundActivityHelper.shouldShowActivityFund()) {
                    // The fund entry goes third here, right after BABY_VACCINE, for ten entries.
                    listOf(
                        getTool(BABY_ALBUM)!!,
                        getTool(BABY_VACCINE)!!,
                        getTool(ACTIVITY_FUND)!!,
                        getTool(BABY_FOOD)!!,
                        getTool(KNOWLEDGE_PARK)!!,
                        getTool(BABY_RECORD)!!, getTool(SONG)!!,
                        getTool(CHECK_EAT)!!, getTool(CHECK_DO)!!,
                        getTool(MORE)!!
                    )
                } else {
                    listOf(
                        getTool(BABY_ALBUM)!!,
                        getTool(BABY_VACCINE)!!,
                        getTool(BABY_FOOD)!!,
                        getTool(KNOWLEDGE_PARK)!!,
                        getTool(BABY_RECORD)!!, getTool(SONG)!!,
                        getTool(CHECK_EAT)!!, getTool(CHECK_DO)!!,
                        getTool(MORE)!!
                    )
                }
            } else {
                // The same nine entries as the non-fund branch above.
                listOf(
                    getTool(BABY_ALBUM)!!,
                    getTool(BABY_VACCINE)!!,
                    getTool(BABY_FOOD)!!,
                    getTool(KNOWLEDGE_PARK)!!,
                    getTool(BABY_RECORD)!!, getTool(SONG)!!,
                    getTool(CHECK_EAT)!!, getTool(CHECK_DO)!!,
                    getTool(MORE)!!
                )
            }
            // A configured custom ad is shown as the fourth entry
            if (!AppUpdateConfig.instance.customAdContent.isNullOrEmpty()) {
                // Copied into a mutable list so that index 3 can take the ad. With the fund entry
                // shown this gives ALBUM, VACCINE, ACTIVITY_FUND, CUSTOM_AD, FOOD and so on,
                // eleven entries in all.
                return tools.toMutableList().also {
                    it.add(3, getTool(CUSTOM_AD)!!)
                }
            }
            return tools
        }

        /**
         * Follows the same rules as getVisibleBabyTools. The base list has eight entries, and the
         * fund entry, when shown, goes third after PREG_WEEKLY_PAGE, making nine.
         */
        fun getVisiblePregnacyTools(isShowTitle: Boolean): List<Tool> {
            val tools = if (isShowTitle || FundActivityHelper.isParticipatedActivityFund()) {
                if (FundActivityHelper.shouldShowActivityFund()) {
                    listOf(
                        getTool(PREG_ALBUM)!!,
                        getTool(PREG_WEEKLY_PAGE)!!, getTool(ACTIVITY_FUND)!!,
                        getTool(KNOWLEDGE_PARK)!!, getTool(PREG_CHECK)!!,
                        getTool(CHECK_EAT)!!, getTool(CHECK_DO)!!,
                        getTool(ULTRASOUND_B)!!,
                        getTool(MORE)!!
                    )
                } else {
                    listOf(
                        getTool(PREG_ALBUM)!!,
                        getTool(PREG_WEEKLY_PAGE)!!, getTool(KNOWLEDGE_PARK)!!,
                        getTool(PREG_CHECK)!!,
                        getTool(CHECK_EAT)!!, getTool(CHECK_DO)!!,
                        getTool(ULTRASOUND_B)!!,
                        getTool(MORE)!!
                    )
                }
            } else {
                listOf(
                    getTool(PREG_ALBUM)!!,
                    getTool(PREG_WEEKLY_PAGE)!!, getTool(KNOWLEDGE_PARK)!!,
                    getTool(PREG_CHECK)!!,
                    getTool(CHECK_EAT)!!, getTool(CHECK_DO)!!,
                    getTool(ULTRASOUND_B)!!,
                    getTool(MORE)!!
                )
            }
            // A configured custom ad is shown as the fourth entry
            if (!AppUpdateConfig.instance.customAdContent.isNullOrEmpty()) {
                // Without the fund entry, the ad lands between KNOWLEDGE_PARK and PREG_CHECK.
                return tools.toMutableList().also {
                    it.add(3, getTool(CUSTOM_AD)!!)
                }
            }
            return tools
        }

        /**
         * Uses the last visited baby. When BabyRepository returns none, nothing opens and no click
         * event is logged.
         */
        fun route(context: Context, toolId: Int) {
            BabyRepository.getLastVisitedBaby()?.let {
                route(context, toolId, it)
            }
        }

        /**
         * Dispatches on toolId. An id with no branch opens nothing but still reaches the click log
         * at the end.
         */
        fun route(context: Context, toolId: Int, baby: Baby) {
            when (toolId) {
                BABY_ALBUM -> {
                    AppNavigator.startTimeline(context, baby.uuid)
                }

                BABY_VACCINE -> {
                    // The vaccine, record, antenatal-check and due-date branches all run only when
                    // baby.id is set. The album, diary, weekly, ultrasound and MORE branches use
                    // baby.uuid instead.
                    baby.id?.let {
                        AppNavigator.startVaccines(context, it)
                    }
                }

                BABY_FOOD -> {
                    // Runs only when baby.id is set, but the call itself takes baby.uuid.
                    baby.id?.let {
                        AppNavigator.startBabyFoodOptional(context, baby.uuid)
                    }
                }

                BABY_RECORD -> {
                    baby.id?.let {
                        AppNavigator.startDevRecord(context, it)
                    }
                }

                PREG_ALBUM -> {
                    AppNavigator.startPregnancyDiary(context, baby.uuid)
                }

                PREG_CHECK -> {
                    baby.id?.let {
                        AppNavigator.startPregnancyCheck(it, context)
                    }
                }

                PREG_BOY_OR_GIRL -> {
                    AppNavigator.startBoyOrGirlTest(context)
                }

                PREG_EXPECT -> {
                    baby.id?.let {
                        AppNavigator.startCalculateEDOF(context, it)
                        // Logged only in this branch, after the calculator opens, with a fixed
                        // from value of "3".
                        AnalyticsTracker.logEventWithArguments(
                            context, AnalyticsEvent.edc_enter, Argument(
                                "from", "3"
                            )
                        )
                    }
                }

                KNOWLEDGE_PARK -> {
                    AppNavigator.startPark(context)
                }

                PREG_WEEKLY_PAGE -> {
                    AppNavigator.startPregnancyWeekly(
                        context, baby.uuid,
                        (if (baby.isBorn) null else baby.getPregnancyBabyDate())?.countWeek ?: 0
                    )
                }

                SONG -> {
                    AppNavigator.startAudioList(context)
                }

                ULTRASOUND_B -> {
                    AppNavigator.startUltrasound(context,baby.uuid)
                }

                ACTIVITY_FUND -> {
                    AppNavigator.startBabyFundWebView(context)
                }

                CHECK_DO -> {
                    // The boolean selects the list: false for CHECK_DO and true for CHECK_EAT.
                    // Both receive the stage that BabyStageResolver derives from the baby.
                    AppNavigator.startDoEatCates(
                        context, false,
                        BabyStageResolver.resolveStage(baby)
                    )
                }

                CHECK_EAT -> {
                    AppNavigator.startDoEatCates(
                        context, true,
                        BabyStageResolver.resolveStage(baby)
                    )
                }

                CUSTOM_AD -> {
                    // open_game is logged even when no ad opens. The ad opens only from an
                    // Activity context and only when customAdContent is non-null.
                    AnalyticsTracker.logEvent(context, AnalyticsEvent.open_game)
                    if (context is Activity) {
                        AppUpdateConfig.instance.customAdContent?.let {
                            SplashAdLauncher.openAd(context, it)
                        }
                    }
                }

                MORE -> {
                    AppNavigator.startTools(baby.uuid, context)
                }
            }
            // Logged for every toolId after dispatch. id is toolId + 1, so SONG (10) becomes "11",
            // and from is "1" for a born baby and "0" otherwise.
            AnalyticsTracker.logEventWithArguments(
                context, AnalyticsEvent.tools_item_click, Argument("id", (toolId + 1).toString()),
                Argument(
                    "from", if (baby.isBorn)
                        "1" else
                        "0"
                )
            )
        }
    }

    /**
     * Marks tool items so that holders of ToolData can tell them apart from ToolCategory titles,
     * which report TYPE_TITLE.
     */
    override val type: Int
        get() = ToolData.TYPE_TOOL
}
