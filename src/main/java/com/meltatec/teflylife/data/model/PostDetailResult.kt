package com.meltatec.teflylife.data.model

import com.google.gson.annotations.SerializedName

/**
 * 获取某一条动态的返回结果类
 */
class PostDetailResult(
    @field:SerializedName("data")
    var post: Post
) : BaseResult()
