package com.meltatec.teflylife.data.model

import unnamed.JsonName

/**
 * Holds a list of records under data, plus the inherited status and error.
 */
class BabyRecordsResult(
        @JsonName("data") var records: List<BabyRecord>) : BaseResult()
