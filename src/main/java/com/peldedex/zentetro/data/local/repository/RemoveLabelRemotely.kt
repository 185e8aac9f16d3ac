/*
 * Detaches a label from a recording through the label API, widening both ids to Long; any failure
 * is only logged, never rethrown.
 */
package com.peldedex.zentetro.data.local.repository

import com.peldedex.zentetro.domain.repository.remote.LabelApi

import io.github.aakira.napier.Napier

internal suspend fun removeLabelRemotely(
    labelApi: LabelApi,
    userId: String,
    recordingId: Int,
    labelId: Int,
) {
    try {
        labelApi.removeLabelFromRecording(userId, recordingId.toLong(), labelId.toLong())
    } catch (e: Exception) {
        Napier.e("Failed to remove label remotely: ${e.message}")
    }
}
