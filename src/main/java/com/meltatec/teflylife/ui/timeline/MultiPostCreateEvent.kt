package com.meltatec.teflylife.ui.timeline

import com.meltatec.teflylife.data.model.Post

/**
 * 多个帖子被创建
 */
data class MultiPostCreateEvent(val babyUUID: String, val posts: List<Post>)
