package com.meltatec.teflylife.data.model

import unnamed.JsonName

/**
 * Holds one record under data, plus the inherited status and error.
 */
class BabyRecordResult(
        @JsonName("data") var record: BabyRecord) : BaseResult()
