package com.peldedex.zentetro.presentation.ui.features.planlimit

import com.peldedex.zentetro.domain.model.usage.CapReason

/**
 * Describes a plan limit that was reached: why, the cap in minutes, the Pro cap in
 * minutes, and the surface it was reached from.
 */
data class PlanLimitNotice(
    val reason: CapReason,
    val capMinutes: Int,
    val proCapMinutes: Int,
    val surface: String,
)
