package com.peldedex.zentetro.data.local.repository.ask

import kotlinx.serialization.Serializable

/** One cited note in a message's stored `sourcesJson`. */
@Serializable
internal data class SourceJson(
    val n: Int,
    val localRecordingId: Int,
    val title: String,
    val dateTime: String? = null,
    val durationSec: Int? = null,
)
