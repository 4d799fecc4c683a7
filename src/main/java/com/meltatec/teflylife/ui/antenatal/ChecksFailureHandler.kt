/*
 * Failure callback that ignores the error code and message and reports false.
 */
package com.meltatec.teflylife.ui.antenatal

internal class ChecksFailureHandler(private val rx: ((Boolean) -> Unit)?) : (Int, String) -> Unit {
  override fun invoke(p1: Int, p2: String) {
    rx?.invoke(false)
  }
}
