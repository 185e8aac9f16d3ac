package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.repository.local.record.RecordingRekeyed

import io.github.aakira.napier.Napier

import kotlinx.coroutines.flow.FlowCollector

internal class RecordingRekeysCollector(private val viewModel: TranscriptViewModel) : FlowCollector<RecordingRekeyed> {
    override suspend fun emit(value: RecordingRekeyed) {
        // Always remember the rekey so the old id can still be resolved later.
        viewModel.rekeyedIds[value.oldId] = value

        // Follow the open note to its new local id; `openRecordingId` guards against
        // a note that is no longer open.
        val openId = viewModel.openRecordingId ?: return
        if (value.oldId != openId) return
        val newId = viewModel.resolveRekeys(openId)
        // resolveRekeys may return the same id; nothing to follow then.
        if (newId == openId) return

        // Checked again after resolving, in case the open note changed meanwhile.
        if (viewModel.openRecordingId != openId) return
        Napier.i("Note $openId moved to local id $newId; following it")

        // Drop the subscription on the old id before re-opening under the new one.
        viewModel.liveSync?.stop()
        viewModel.liveSync = null
        viewModel.trackedRecordingId = null
        // Reset so the reopened note may backfill its transcript once.
        viewModel.lazyTranscriptFetchStarted = false // allow the lazy fetch to run again
        viewModel.transcribeRecording(newId)
    }
}
