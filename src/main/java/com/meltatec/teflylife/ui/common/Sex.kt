package com.meltatec.teflylife.ui.common

enum class Sex(private val value:Int) {
  boy(1),girl(0);

  fun getValue()=value

}
