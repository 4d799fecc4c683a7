package com.meltatec.teflylife.ui.timeline

import com.meltatec.teflylife.data.model.ArticleComment

/**
 * add 评论事件
 */
data class PostCommentAddedEvent(
        val topicId: String?,
        val postId: String,
        val comment: ArticleComment
)
