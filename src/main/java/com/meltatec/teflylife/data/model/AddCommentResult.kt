package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

/**
 *  添加评论后api返回的数据类
 */
class AddCommentResult(@SerializedName("data")
                       var comment: Comment) : BaseResult()
