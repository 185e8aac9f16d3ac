/*
 * Forwards the upload percent of one recording: each progress map from upstream becomes
 * uploadPercent of that recording's entry, or of 0 when the entry is absent.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.uploadPercent

import kotlinx.coroutines.flow.FlowCollector

class RecordingPercentCollector(
    private val downstream: FlowCollector<Int?>,
    private val recordingId: Int,
) : FlowCollector<Map<Int, Float>> {
    override suspend fun emit(value: Map<Int, Float>) {
        downstream.emit(uploadPercent(value[recordingId] ?: 0f))
    }
}
