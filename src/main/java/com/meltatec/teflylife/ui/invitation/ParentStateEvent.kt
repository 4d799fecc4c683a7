/*
 * Wraps one Int position; equal positions give equal instances.
 */
package com.meltatec.teflylife.ui.invitation

data class ParentStateEvent(val position: Int)
