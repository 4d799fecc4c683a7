package com.meltatec.teflylife.data.model

import unnamed.p02

/**
 * Result holding a non-null MySelf profile alongside the BaseResult fields.
 */
class MySelfResult(
        @p02("data") var mySelf: MySelf
) : BaseResult()
