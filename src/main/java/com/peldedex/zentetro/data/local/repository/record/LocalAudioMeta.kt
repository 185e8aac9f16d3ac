package com.peldedex.zentetro.data.local.repository.record

import kotlinx.datetime.LocalDateTime

/**
 * Durable facts for one on-device audio file, passed to [LocalRecordingRegistrar.register].
 */
data class LocalAudioMeta(
    val durationSeconds: Double,
    val dateTime: LocalDateTime,
)
