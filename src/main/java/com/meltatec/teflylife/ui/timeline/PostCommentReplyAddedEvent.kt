package com.meltatec.teflylife.ui.timeline

import com.meltatec.teflylife.data.model.ArticleComment

/**
 * add 回复事件
 */
data class PostCommentReplyAddedEvent(
        val topicId: String?,
        val postId: String,
        val commentId: String,
        val reply: ArticleComment
)
