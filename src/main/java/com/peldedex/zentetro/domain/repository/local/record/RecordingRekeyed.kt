package com.peldedex.zentetro.domain.repository.local.record

/**
 * A registered recording row was re-keyed from [oldId] (the caller's
 * optimistic id) to [newId] (the real id).
 */
data class RecordingRekeyed(val oldId: Int, val newId: Int, val fileName: String? = null)
