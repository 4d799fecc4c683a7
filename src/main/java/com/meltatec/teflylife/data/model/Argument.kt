/*
 * Mutable key/value string pair; as a data class it compares by both fields.
 */
package com.meltatec.teflylife.data.model

data class Argument(
        var key: String,
        var value: String
)
