/*
 * Randomly places the user in an A/B group, reports the group name to Firebase Analytics as a user
 * property and stores its numeric tag in app preferences, so later reads can recover the group
 * without drawing again.
 */
package com.meltatec.teflylife.utils

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.meltatec.teflylife.App
import java.util.Random

object AbTestAssigner {
  fun assignAbTest(context: Context): String {
    val ran = Random().nextInt(10)
    val group: String
    val tag: Int
    // 0-3: default, 4: a, 5-8: b, 9: c
    if (ran in 0..3) {
      group = "default"
      tag = 0
    } else {
      group = when (ran) {
        4 -> {
          tag = 1
          "a"
        }
        in 5..8 -> {
          tag = 2
          "b"
        }
        9 -> {
          tag = 3
          "c"
        }
        else -> {
          tag = 0
          "default"
        }
      }
    }
    FirebaseAnalytics.getInstance(context).setUserProperty("app_abtest_3_6_0",
        group)
    saveAbTestGroup(tag)
    return group
  }

  fun saveAbTestGroup(tag: Int) {
    App.api.preferences.putInt2(
      "app_abtest_3_6_0_tag", tag)
  }
  fun getSavedAbTestGroup(): Int {
    // Returns -1 when no tag was ever saved; tags 0 to 3 stand for default, a, b and c as assigned
    // above.
    return App.api.preferences.getInt("app_abtest_3_6_0_tag", -1)
  }

}
