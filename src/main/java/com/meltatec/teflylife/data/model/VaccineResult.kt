package com.meltatec.teflylife.data.model

import unnamed.JsonName

/**
 * Response with the list of vaccine groups under "data".
 */
class VaccineResult(
        @JsonName("data")
        var vaccines: List<VaccineGroup>): BaseResult()
