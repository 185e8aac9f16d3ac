package com.peldedex.zentetro.domain.model.ask

/**
 * Источник ответа.
 */
data class AskSource(
    val n: Int,
    val localRecordingId: Int,
    val title: String,
    val dateTime: String?,
    val durationSec: Int?,
)
