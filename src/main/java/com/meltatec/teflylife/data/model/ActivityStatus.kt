package com.meltatec.teflylife.data.model

import unnamed.p02

/**
 * Non-null flags; equality and hashCode compare both.
 */
data class ActivityStatus(
        @p02("is_limit_participate")
        val isLimitParticipate: Boolean,
        @p02("is_limit_amount")
        val isLimitAmount: Boolean)
