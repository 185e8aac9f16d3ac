package com.peldedex.zentetro.domain.model.outlook

import kotlin.time.ExperimentalTime
import kotlin.time.Instant
import kotlinx.serialization.Serializable

/** Próximo evento de calendario. */
@OptIn(ExperimentalTime::class)
@Serializable
data class UpcomingCalendarEvent(
    val id: String,
    val subject: String?,
    val startAt: Instant,
    val accountName: String? = null,
)
