/*
 * Display fields for a recording shared to an organization; the transcript preview and sharer name
 * may be null.
 */
package com.peldedex.zentetro.domain.model.organization

import kotlin.time.Instant

data class SharedRecordingView(
    val recordingId: String,
    val displayName: String,
    val transcriptPreview: String?,
    val sharedByDisplayName: String?,
    val organizationId: String,
    val sharedAt: Instant,
)
