package com.peldedex.zentetro.domain.model.usage

/** Which limit will stop the live recording, and how many seconds until it bites. */
data class RecordingCap(
    val seconds: Int,
    val reason: CapReason,
)
