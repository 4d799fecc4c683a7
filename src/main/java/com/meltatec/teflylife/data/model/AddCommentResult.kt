package com.meltatec.teflylife.data.model

import unnamed.p02

/**
 *  添加评论后api返回的数据类
 */
class AddCommentResult(@p02("data")
                       var comment: Comment) : BaseResult()
