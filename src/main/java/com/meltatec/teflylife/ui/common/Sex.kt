/*
 * Maps boy and girl to integer codes 1 and 0, read through value or getValue.
 */
package com.meltatec.teflylife.ui.common

enum class Sex(@JvmField val value:Int) {
  boy(1),girl(0);

  fun getValue()=value

}
