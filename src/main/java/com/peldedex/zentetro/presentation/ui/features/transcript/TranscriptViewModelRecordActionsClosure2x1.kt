/*
 * Wraps deleting one recording as a suspend function of a coroutine scope and returns the
 * repository's Result unchanged.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import database.Recording

import kotlinx.coroutines.CoroutineScope

internal class TranscriptViewModelRecordActionsClosure2x1(
    private val viewModel: TranscriptViewModel,
    private val recording: Recording,
) : suspend (CoroutineScope) -> Result<Unit> {
    override suspend fun invoke(scope: CoroutineScope): Result<Unit> =
        viewModel.recordRepository.deleteRecording(recording)
}
