/*
 * Marks an owner's recording, keyed by a local Long id, as shared to an organization.
 */
package com.peldedex.zentetro.domain.model.organization

import kotlin.time.Instant

data class RecordingShare(
    val id: String,
    val recordingOwnerId: String,
    val localRecordingId: Long,
    val organizationId: String,
    val sharedBy: String,
    val sharedAt: Instant,
)
