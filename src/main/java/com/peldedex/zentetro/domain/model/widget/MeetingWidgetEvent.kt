/*
 * Carries one meeting event as kotlinx-serializable data with a nullable title.
 */
package com.peldedex.zentetro.domain.model.widget

import kotlinx.serialization.Serializable

/**
 * Because companyName defaults to null, input without that field still decodes.
 */
@Serializable
data class MeetingWidgetEvent(
    val id: String,
    val title: String?,
    val startAtEpochMs: Long,
    val companyName: String? = null,
)
