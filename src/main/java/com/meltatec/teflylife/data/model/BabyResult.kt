package com.meltatec.teflylife.data.model

import unnamed.JsonName

/**
 * Holds one Baby under data, plus the inherited status and error.
 */
class BabyResult (
        @JsonName("data") var baby: Baby
) : BaseResult()
