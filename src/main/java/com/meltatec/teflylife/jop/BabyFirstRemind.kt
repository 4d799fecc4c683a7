/*
 * Pairs a reminder moment with a string naming its kind.
 */
package com.meltatec.teflylife.jop

import org.joda.time.DateTime

data class BabyFirstRemind(val remindTime: DateTime, val remindType: String)
