/*
 * Common type for tool items and category titles, told apart by type.
 */
package com.meltatec.teflylife.data.model

interface ToolData {
    val type: Int

    companion object {
        val TYPE_TOOL = 1
        val TYPE_TITLE = 2
    }
}
