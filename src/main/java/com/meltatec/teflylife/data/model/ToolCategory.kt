/*
 * Names a tool group, marked as TYPE_TITLE, and defines the category ids that Tool entries carry.
 */
package com.meltatec.teflylife.data.model

data class ToolCategory(val name: String) : ToolData {
    companion object {
        const val CATE_BABY = 1
        const val CATE_PREGNANCY = 2
        const val CATE_OTHER = 3
    }

    override val type: Int
        get() = ToolData.TYPE_TITLE
}
