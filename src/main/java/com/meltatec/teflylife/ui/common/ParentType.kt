/*
 * Maps parent roles to integer codes: other 0, mother 1, father 2.
 */
package com.meltatec.teflylife.ui.common

enum class ParentType(@JvmField val value:Int) {
  other(0),
  mother(1),
  father(2);

  fun getValue()=value

}
