package com.meltatec.teflylife.data.model

import unnamed.JsonName

/**
 * Detail response with its payload carried under "data".
 */
class VaccineDetailResult(
        @JsonName("data")
        var vaccines: VaccinesDetail): BaseResult()
