package com.peldedex.zentetro.domain.repository.local.record

/**
 * Outcome of [RecordRepository.registerLocalRecording]: the local row's id,
 * and whether this call created it.
 */
data class Registration(val localRecordingId: Int, val created: Boolean)
