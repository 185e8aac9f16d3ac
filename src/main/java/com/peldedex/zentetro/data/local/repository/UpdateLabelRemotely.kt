/*
 * Renames a label through the label API with the id widened to Long; exceptions are logged, not
 * rethrown, so callers see no failure.
 */
package com.peldedex.zentetro.data.local.repository

import com.peldedex.zentetro.domain.repository.remote.LabelApi

import io.github.aakira.napier.Napier

internal suspend fun updateLabelRemotely(
    labelApi: LabelApi,
    userId: String,
    id: Int,
    name: String,
) {
    try {
        labelApi.updateLabel(userId, id.toLong(), name)
    } catch (e: Exception) {
        Napier.e("Failed to update label remotely: ${e.message}")
    }
}
