/*
 * Stores milestone events in Realm: baby milestones use ids 1 to 11, pregnancy milestones use ids
 * 100 to 111, and negative ids mark custom entries. createBabyEvent turns an id into a new,
 * unsaved instance with a localized tag, and getIconResId maps an id to a drawable.
 * getBabyEventList reads stored events filtered by the isPregnancy flag. When nothing is stored
 * for that flag, it first seeds the defaults through initBabyEventList and then queries again, so
 * the first call for each flag writes records.
 */
package com.meltatec.teflylife.data.model

import com.meltatec.teflylife.utils.StringUtils
import com.onemenaapp.teflylife.R
import io.realm.RealmObject
import unnamed.RealmHelper

/**
 * The class and its fields are open because Realm's proxy subclasses override them.
 */
open class BabyEvent() : RealmObject() {
    /**
     * Positive values select a built-in milestone and negative values a custom one; the icon is
     * looked up from this value.
     */
    open var id: Int = CUSTOM_ID
    /**
     * getBabyEventList filters on this property by the literal name "isPregnancy", so renaming it
     * breaks those queries.
     */
    open var isPregnancy: Boolean = false
    open var tag: String? = null

    /**
     * There is no backing field, so the icon is recomputed from id on each access. It is null for
     * ids without a mapping, such as BLANK.
     */
    val iconResId: Int? get() = getIconResId(id)

    /**
     * isPregnancy defaults to false, so every pregnancy event must pass true explicitly.
     */
    constructor(id: Int, tag: String, isPregnancy: Boolean = false) : this() {
        this.id = id
        this.tag = tag
        this.isPregnancy = isPregnancy
    }

    companion object {
        // 宝宝事件ID
        val BLANK = -3                    // 空白ID
        val CUSTOM_ID = -1                // 自定义宝宝事件ID
        /**
         * initBabyEventList seeds this id and getIconResId gives it an icon, but createBabyEvent
         * returns null for it.
         */
        val DEFAULT_CUSTOM = -2           // 默认自定义宝宝事项ID
        val FIRST_SEVEN = 1               // 第一次七天
        val FIRST_CRY = 2                 // 第一次哭
        val FIRST_SMILE = 3               // 第一次笑
        val FIRST_HEADUP = 4              // 第一次抬头
        val FIRST_CREEP = 5               // 第一次爬
        val FIRST_TURN_OVER = 6           // 第一次翻身
        val FIRST_SIT = 7                 // 第一次坐
        val FIRST_CALL_DAD = 8            // 第一次叫爸爸
        val FIRST_CALL_MON = 9            // 第一次叫妈妈
        val FIRST_WALK = 10               // 第一次走
        val FIRST_RUN = 11                // 第一次跑

        // 孕期事件ID
        val FIRST_EAT_FOLIC = 100         // 第一次吃叶酸
        val FIRST_PREGNANCY_TEST = 101    // 第一次验孕棒测试
        val FIRST_MORNING_SICKNESS = 102  // 第一次孕吐
        val FIRST_CREATE_CARD = 103       // 第一次建档
        val FIRST_ANTENATAL_CARE = 104    // 第一次产检
        val FIRST_CHECK_FETAL_HEART = 105 // 第一次听胎心
        val FIRST_B_MODE_ULTRASOUND = 106 // 第一次B超检查
        val FIRST_TAKE_PREGNANCY_PHOTO = 107  // 第一次拍孕妇照
        val FIRST_FETAL_MOVEMENT = 108    // 第一次胎动
        val FIRST_ANTENATAL_TRAINING = 109    // 第一次产前铺导
        val FIRST_BE_OFFERED_A_SEAT = 110 // 第一次被个座
        val FIRST_PREAGNANCY_PAIN = 111   // 第一次孕痛
        /**
         * FIRST_PREAGNANCY_DEFAULT_CUSTOM is seeded and has an icon, but createBabyEvent does not
         * handle it.
         */
        val FIRST_PREAGNANCY_CUSTOM = -100         // 自定义孕期事项ID
        val FIRST_PREAGNANCY_DEFAULT_CUSTOM = -101 // 默认自定义孕期事项ID

        /**
         * The loop ranges match the constant blocks, so every id in them yields an event. The
         * pregnancy branch saves 12 events plus the default custom one (13 records), and the baby
         * branch saves 11 plus one (12 records).
         */
        private fun initBabyEventList(pregnancy: Boolean) {
            if (pregnancy) {
                // ?.let skips an id that createBabyEvent does not map, so a gap in the range would
                // save nothing rather than fail.
                for (i in 100..111) createBabyEvent(i)?.let { RealmHelper.save(it) }
                val name = StringUtils.getString(R.string.customize)
                RealmHelper.save(BabyEvent(FIRST_PREAGNANCY_DEFAULT_CUSTOM, name, true))
            } else {
                for (i in 1..11) createBabyEvent(i)?.let { RealmHelper.save(it) }
                val name = StringUtils.getString(R.string.customize)
                RealmHelper.save(BabyEvent(DEFAULT_CUSTOM, name, false))
            }
        }

        /**
         * Returns an unmanaged instance whose tag comes from a string resource. For example, 105
         * gives id 105 with the check_fetal_heart text and isPregnancy true, while -2 gives null.
         */
        fun createBabyEvent(eventId: Int): BabyEvent? {
            return when (eventId) {
                FIRST_SEVEN -> BabyEvent(FIRST_SEVEN, StringUtils.getString(R.string.seven_days))
                FIRST_CRY -> BabyEvent(FIRST_CRY, StringUtils.getString(R.string.cry))
                FIRST_SMILE -> BabyEvent(FIRST_SMILE, StringUtils.getString(R.string.smile))
                FIRST_HEADUP -> BabyEvent(FIRST_HEADUP, StringUtils.getString(R.string.head_up))
                FIRST_CREEP -> BabyEvent(FIRST_CREEP, StringUtils.getString(R.string.creep))
                FIRST_TURN_OVER -> BabyEvent(FIRST_TURN_OVER, StringUtils.getString(R.string.turn_over))
                FIRST_SIT -> BabyEvent(FIRST_SIT, StringUtils.getString(R.string.sit))
                FIRST_CALL_DAD -> BabyEvent(FIRST_CALL_DAD, StringUtils.getString(R.string.call_dad))
                FIRST_CALL_MON -> BabyEvent(FIRST_CALL_MON, StringUtils.getString(R.string.call_mom))
                FIRST_WALK -> BabyEvent(FIRST_WALK, StringUtils.getString(R.string.walk))
                FIRST_RUN -> BabyEvent(FIRST_RUN, StringUtils.getString(R.string.run))
                // The baby-side custom entry keeps the default isPregnancy of false.
                CUSTOM_ID -> BabyEvent(CUSTOM_ID,StringUtils.getString(R.string.customize))
                FIRST_EAT_FOLIC -> BabyEvent(FIRST_EAT_FOLIC, StringUtils.getString(R.string.eat_folic_cid),true)
                FIRST_PREGNANCY_TEST -> BabyEvent(FIRST_PREGNANCY_TEST, StringUtils.getString(R.string.pregnancy_test),true)
                FIRST_MORNING_SICKNESS -> BabyEvent(FIRST_MORNING_SICKNESS, StringUtils.getString(R.string.morning_sickness),true)
                FIRST_CREATE_CARD -> BabyEvent(FIRST_CREATE_CARD, StringUtils.getString(R.string.create_card),true)
                FIRST_ANTENATAL_CARE -> BabyEvent(FIRST_ANTENATAL_CARE, StringUtils.getString(R.string.antenatal_care),true)
                FIRST_CHECK_FETAL_HEART -> BabyEvent(FIRST_CHECK_FETAL_HEART, StringUtils.getString(R.string.check_fetal_heart),true)
                FIRST_B_MODE_ULTRASOUND -> BabyEvent(FIRST_B_MODE_ULTRASOUND, StringUtils.getString(R.string.b_mode_ultrasound),true)
                FIRST_TAKE_PREGNANCY_PHOTO -> BabyEvent(FIRST_TAKE_PREGNANCY_PHOTO, StringUtils.getString(R.string.take_pregnancy_photo),true)
                FIRST_FETAL_MOVEMENT -> BabyEvent(FIRST_FETAL_MOVEMENT, StringUtils.getString(R.string.fetal_movement),true)
                FIRST_ANTENATAL_TRAINING -> BabyEvent(FIRST_ANTENATAL_TRAINING, StringUtils.getString(R.string.antenatal_training),true)
                FIRST_BE_OFFERED_A_SEAT -> BabyEvent(FIRST_BE_OFFERED_A_SEAT, StringUtils.getString(R.string.be_offered_a_seat),true)
                FIRST_PREAGNANCY_PAIN -> BabyEvent(FIRST_PREAGNANCY_PAIN, StringUtils.getString(R.string.pregnancy_pain),true)
                FIRST_PREAGNANCY_CUSTOM -> BabyEvent(FIRST_PREAGNANCY_CUSTOM,StringUtils.getString(R.string.customize),true)
                else -> null
            }
        }

        /**
         * After seeding, the method calls itself once, and that second query finds the saved
         * records. The two branches differ only in the flag value.
         */
        fun getBabyEventList(pregnancy: Boolean): List<BabyEvent> {
            if (pregnancy) {
                // Only events whose stored flag equals true are returned.
                val list = RealmHelper.query(BabyEvent()) { it.equalTo("isPregnancy", true) }
                if (list.isEmpty()) {
                    initBabyEventList(pregnancy)
                    return getBabyEventList(pregnancy)
                }
                return list
            } else {
                val list = RealmHelper.query(BabyEvent()) { it.equalTo("isPregnancy", false) }
                if (list.isEmpty()) {
                    initBabyEventList(pregnancy)
                    return getBabyEventList(pregnancy)
                }
                return list
            }
        }

        /**
         * Unlike createBabyEvent, this mapping covers both default custom ids, -2 and -101.
         */
        fun getIconResId(id: Int): Int? {
            return when (id) {
                FIRST_SEVEN -> R.drawable.ic_first_seven
                FIRST_CRY -> R.drawable.ic_first_cry
                FIRST_SMILE -> R.drawable.ic_first_smile
                FIRST_HEADUP -> R.drawable.ic_first_headup
                FIRST_CREEP -> R.drawable.ic_first_creep
                FIRST_TURN_OVER -> R.drawable.ic_first_turn_over
                FIRST_SIT -> R.drawable.ic_first_sit
                FIRST_CALL_DAD -> R.drawable.ic_first_call_dad
                FIRST_CALL_MON -> R.drawable.ic_first_call_mom
                FIRST_WALK -> R.drawable.ic_first_walk
                FIRST_RUN -> R.drawable.ic_first_run
                CUSTOM_ID -> R.drawable.ic_baby_custom
                DEFAULT_CUSTOM -> R.drawable.ic_baby_event_custom
                FIRST_EAT_FOLIC -> R.drawable.ic_first_eat_folic
                FIRST_PREGNANCY_TEST -> R.drawable.ic_first_pregnancy_test
                FIRST_MORNING_SICKNESS -> R.drawable.ic_first_morning_sickness
                FIRST_CREATE_CARD -> R.drawable.ic_first_create_card
                FIRST_ANTENATAL_CARE -> R.drawable.ic_first_antenatal_care
                FIRST_CHECK_FETAL_HEART -> R.drawable.ic_first_check_fetal_heart
                FIRST_B_MODE_ULTRASOUND -> R.drawable.ic_first_b_mode_ultrasound
                FIRST_TAKE_PREGNANCY_PHOTO -> R.drawable.ic_first_take_pregnancy_photo
                FIRST_FETAL_MOVEMENT -> R.drawable.ic_first_fetal_movement
                FIRST_ANTENATAL_TRAINING -> R.drawable.ic_first_antenatal_training
                FIRST_BE_OFFERED_A_SEAT -> R.drawable.ic_first_be_offered_a_seat
                FIRST_PREAGNANCY_PAIN -> R.drawable.ic_first_pregnancy_pain
                FIRST_PREAGNANCY_CUSTOM -> R.drawable.ic_pregnancy_custom
                FIRST_PREAGNANCY_DEFAULT_CUSTOM -> R.drawable.ic_pregnancy_event_custom
                else -> null
            }
        }

        /**
         * Returns its argument unchanged for ids 1 to 4 and null otherwise, so isGuideEventTag(3)
         * gives 3 and isGuideEventTag(5) gives null.
         */
        fun isGuideEventTag(tag: Int): Int? {
            return when (tag) {
                FIRST_CRY -> tag
                FIRST_SEVEN -> tag
                FIRST_CREEP -> tag
                FIRST_SMILE -> tag
                else -> null
            }
        }
    }
}
