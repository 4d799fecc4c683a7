package com.meltatec.teflylife.base

import android.util.LruCache

object ClickThrottle {

  private val eventTags: LruCache<String, Long> by lazy {
    // Keeps the four most recent tags; an evicted tag runs immediately next time.
    LruCache<String, Long>(4)
  }

  /**
   * Runs [action] unless an action with the same [tag] ran less than [interval] ms ago.
   */
  fun throttle(action: () -> Unit, tag: String, interval: Int = 500) {
    val currentTime = System.currentTimeMillis()
    val lastTime = eventTags[tag]
    if (lastTime != null) {
      // A stored time in the future means the clock moved back, so the action runs rather than
      // staying blocked.
      if (currentTime - lastTime >= interval || lastTime > currentTime) {
        action.invoke()
        eventTags.put(tag, currentTime)
      }
    } else {
      action.invoke()
      eventTags.put(tag, currentTime)
    }
  }
}
