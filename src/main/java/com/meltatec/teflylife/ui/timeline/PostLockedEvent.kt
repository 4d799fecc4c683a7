package com.meltatec.teflylife.ui.timeline

import com.meltatec.teflylife.data.model.ForumPost

/**
 * 鎖帖事件
 */
data class PostLockedEvent(
    val post: ForumPost,
    val message: String?,
)
