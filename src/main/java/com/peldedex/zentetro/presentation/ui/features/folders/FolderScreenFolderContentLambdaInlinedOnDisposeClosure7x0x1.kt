package com.peldedex.zentetro.presentation.ui.features.folders

import androidx.compose.runtime.DisposableEffectResult
import com.peldedex.zentetro.data.realtime.RecordingRealtimeCoordinator

/**
 * Releases the realtime subscription held by [owner] when the folder screen
 * leaves the composition.
 */
class FolderScreenFolderContentLambdaInlinedOnDisposeClosure7x0x1(
    private val realtimeCoordinator: RecordingRealtimeCoordinator,
    private val owner: String,
) : DisposableEffectResult {
    /**
     * Releases by owner key, so only this screen's hold on the shared coordinator is dropped.
     */
    override fun dispose() {
        realtimeCoordinator.release(owner)
    }
}
