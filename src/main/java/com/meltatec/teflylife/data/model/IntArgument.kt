/*
 * Pairs a required String key with an Int value.
 */
package com.meltatec.teflylife.data.model

data class IntArgument(
    var key: String,
    var value: Int
)
