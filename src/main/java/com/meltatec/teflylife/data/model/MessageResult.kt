package com.meltatec.teflylife.data.model

import unnamed.JsonField

/**
 * The "data" array maps here. Other result fields come from BaseResult.
 */
class MessageResult(
        @field:JsonField("data") var babyActivityMessages: List<BabyActivityMessage>
) : BaseResult()
