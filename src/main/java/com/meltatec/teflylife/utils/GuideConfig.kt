/*
 * Persists which in-app guides and tips have been shown, using two SharedPreferences files: one
 * for per-feature and per-baby guide flags, and a separate one holding the created-post counter,
 * the bind-tip opt-out and the per-count markers, which clearConstantGuide wipes together. The
 * bind guide works from that second file: incrementPostCount raises the counter, and
 * shouldShowBindGuide both decides and records that a milestone was used, so each milestone fires
 * once. Flags addressed by string keys treat true as show, while GuideType flags store true as
 * already seen, and both live in the same file.
 */
package com.meltatec.teflylife.utils

import android.content.Context
import android.content.SharedPreferences
import com.meltatec.teflylife.App

object GuideConfig {

  private const val GUIDE_PREFS = "guide_config"

  private const val CONSTANT_GUIDE_PREFS = "constant_guide_config"

  private const val KEY_BABY_ADD_PHOTO_GUIDE = "baby_add_photo_guide_"
  private const val KEY_BABY_ADD_EVENTS_GUIDE = "baby_add_events_guide_"
  private const val KEY_BABY_ADD_RECORD_GUIDE = "baby_add_record_guide_"
  private const val KEY_BABY_GROWTH_RECORD_GUIDE = "baby_growth_record_guide_"
  private const val KEY_SHOW_USER_UPLOAD_GUIDE = "show_user_upload_guide"
  private const val KEY_SHOW_PARENTS_GROUP_GUIDE = "show_parents_group_guide"
  private const val KEY_USER_CREATED_POST_COUNT = "user_created_post_count"
  private const val KEY_SHOW_BIND_POST_COUNT = "show_post_count_"
  private const val KEY_NOT_SHOW_BIND_TIPS = "not_show_bind_tips"

  private const val TAG = "bind_guide"

    fun clearConstantGuide() {
        // commit writes synchronously, so the counter and markers are gone before this returns,
        // and later bind checks start again from a post count of 0.
        getConstantGuidePreferences().edit().clear().commit()
    }

  fun getGuidePreferences(): SharedPreferences {
    return App.INSTANCE.getSharedPreferences(GUIDE_PREFS,
        Context.MODE_PRIVATE)
  }

  fun getConstantGuidePreferences(): SharedPreferences {
    return App.INSTANCE.getSharedPreferences(CONSTANT_GUIDE_PREFS,
        Context.MODE_PRIVATE)
  }

  fun setBabyAddPhotoGuide(babyUUID: String, value: Boolean) {
    getGuidePreferences().edit().putBoolean(KEY_BABY_ADD_PHOTO_GUIDE + babyUUID, value).apply()
  }

  fun shouldShowParentsGroupGuide(): Boolean {
    return getGuidePreferences().getBoolean(KEY_SHOW_PARENTS_GROUP_GUIDE, true)
  }

  fun shouldShowUserUploadGuide(): Boolean {
    return getGuidePreferences().getBoolean(KEY_SHOW_USER_UPLOAD_GUIDE, true)
  }

  fun disableBindTips() {
    getConstantGuidePreferences().edit().putBoolean(KEY_NOT_SHOW_BIND_TIPS, true).apply()
  }

  /**
   * Example: at postCount 3 this returns true once; at 13, 23, 33 and so on (gap 10, 20, 30) it
   * returns true once each; counts such as 4 to 12 or 14 return false, and after disableBindTips
   * every call returns false.
   */
  fun shouldShowBindGuide(): Boolean {
    val preferences = getConstantGuidePreferences()
    if (preferences.getBoolean(KEY_NOT_SHOW_BIND_TIPS, false)) {
      return false
    }
    val postCount = preferences.getInt(KEY_USER_CREATED_POST_COUNT, 0)

    DebugLog.warn(TAG, "check post count: $postCount")

    // Reaching 3 needs its own case because the gap there is 0 and the gap test below requires at
    // least 10.
    if (postCount == 3 && shouldShowPostCountGuide(3)) {
      markPostCountGuideShown(3)
      DebugLog.warn(TAG, "show bind guide at post count: $postCount")
      return true
    }

    val gap = postCount - 3
    //1用户进去前3次不弹，3次达成后弹一次
    //2用户达成3次后，每10X个动态弹一次
    return if (gap >= 10 && gap % 10 == 0 && shouldShowPostCountGuide(postCount)) {
      // Marking before returning true means a second call at the same count returns false.
      markPostCountGuideShown(postCount)
      DebugLog.warn(TAG, "show bind guide at post count: $postCount")
      true
    } else {
      false
    }
  }

  private fun markPostCountGuideShown(postCount: Int) {
    val key = KEY_SHOW_BIND_POST_COUNT + postCount
    getConstantGuidePreferences().edit().putBoolean(key, false).apply()
  }

  /**
   * A missing marker means that milestone was never used; markPostCountGuideShown writes false,
   * which then blocks it.
   */
  private fun shouldShowPostCountGuide(postCount: Int): Boolean {
    val preferences = getConstantGuidePreferences()
    val key = KEY_SHOW_BIND_POST_COUNT + postCount
    return if (preferences.contains(key)) {
      preferences.getBoolean(key, false)
    } else true
  }

  fun setBabyAddEventsGuide(babyUUID: String, value: Boolean) {
    getGuidePreferences().edit().putBoolean(KEY_BABY_ADD_EVENTS_GUIDE + babyUUID, value).apply()
  }

  fun setBabyAddRecordGuide(babyUUID: String, value: Boolean) {
    getGuidePreferences().edit().putBoolean(KEY_BABY_ADD_RECORD_GUIDE + babyUUID, value).apply()
  }

  fun setBabyGrowthRecordGuide(babyUUID: String, value: Boolean) {
    getGuidePreferences().edit().putBoolean(KEY_BABY_GROWTH_RECORD_GUIDE + babyUUID, value).apply()
  }

  fun incrementPostCount() {
    val constantGuidePreferences = getConstantGuidePreferences()
    val postCount = constantGuidePreferences.getInt(KEY_USER_CREATED_POST_COUNT, 0)
    DebugLog.verbose("GuideConfig", "post count : ${postCount + 1}")
    constantGuidePreferences.edit().putInt(KEY_USER_CREATED_POST_COUNT, postCount + 1).apply()
  }

  fun shouldShowBabyAddEventsGuide(babyUUID: String): Boolean {
    // Defaults to false, unlike the string-key guides, so this guide appears only after
    // setBabyAddEventsGuide has stored true for that baby.
    return getGuidePreferences().getBoolean(KEY_BABY_ADD_EVENTS_GUIDE + babyUUID, false)
  }

  fun shouldShowBabyAddRecordGuide(babyUUID: String): Boolean {
    return getGuidePreferences().getBoolean(KEY_BABY_ADD_RECORD_GUIDE + babyUUID, false)
  }

  fun setUserUploadGuide(visible: Boolean) {
    getGuidePreferences().edit().putBoolean(KEY_SHOW_USER_UPLOAD_GUIDE, visible).commit()
  }

  fun setParentsGroupGuide(visible: Boolean) {
    getGuidePreferences().edit().putBoolean(KEY_SHOW_PARENTS_GROUP_GUIDE, visible).commit()
  }

  /**
   * A key never written reads as true, so any new guide key is shown until disableGuideKey stores
   * false for it.
   */
  fun shouldShowGuideKey(key: String): Boolean {
    return getGuidePreferences().getBoolean(key, true)
  }

  fun disableGuideKey(key: String) {
    getGuidePreferences().edit().putBoolean(key, false).commit()
  }

  /**
   * The key joins the baby UUID and the name, so each pair has its own flag, shown until
   * disableBabyFirstGuide stores false.
   */
  fun shouldShowBabyFirstGuide(babyUUID: String,
                               name: String): Boolean {
    return getGuidePreferences()
        .getBoolean("baby_first_$babyUUID" + "_" + name, true)
  }

  fun disableBabyFirstGuide(babyUUID: String,
                            name: String) {
    getGuidePreferences().edit()
        .putBoolean("baby_first_$babyUUID" + "_" + name, false).commit()
  }

  /**
   * Despite sharing its name with the String overload, this stores true through markGuideSeen,
   * following the GuideType convention.
   */
  fun disableGuideKey(guide: GuideType) = markGuideSeen(guide)

  fun markGuideSeen(guide: GuideType)
  {
    getGuidePreferences().edit().putBoolean(guide.name,true).apply()
  }

  fun shouldShowGuide(guide: GuideType): Boolean {
    // An unset flag reads as false, so an unseen guide returns true until markGuideSeen flips it.
    return !getGuidePreferences().getBoolean(guide.name, false);
  }

  /**
   * 设置或修改某个引导的展示状态
   * @param guide 要设置的引导类型 (GuideType.invitePeople)
   * @param shown 是否已展示 (true已展示 false未展示)
   */
  fun setGuideShown(guide: GuideType, shown: Boolean = false) {
    // Writes shown as given; with the default false, shouldShowGuide returns true again for that
    // guide.
    getGuidePreferences().edit().putBoolean(guide.name, shown).apply()
  }
}

/** The name part of the code gives GuideConfig. */
typealias Config = GuideConfig
