/*
 * Holds the identifiers and title passed to the share-people screen.
 */
package com.peldedex.zentetro.presentation.ui.features.sharepeople

data class SharePeopleArgs(
    val localRecordingId: Int,
    val recordingId: Long,
    val title: String,
)
