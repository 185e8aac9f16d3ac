/*
 * Folds each feature-flag emission into the view model's note flags, pinning two flags to their
 * first-seen values through refs that the caller shares across emissions.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlags
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

class NoteFlagsCollector(
    private val latchedV2: Ref.ObjectRef<Boolean?>,
    private val latchedShareSheet: Ref.ObjectRef<Boolean?>,
    private val viewModel: TranscriptViewModel,
) : FlowCollector<NoteFeatureFlags> {
    /**
     * Each ref starts as null, so the first emission stores its flag value, and only
     * noteFeedbackEnabled follows later flag changes.
     */
    override suspend fun emit(flags: NoteFeatureFlags) {
        // The V2 and share-sheet flags keep the value seen on the first emission.
        val v2 =
            latchedV2.element
                ?: flags.noteScreenV2Enabled.also { latchedV2.element = it }
        val shareSheet =
            latchedShareSheet.element
                ?: flags.shareSheetEnabled.also { latchedShareSheet.element = it }

        // Other noteFlags fields keep their current values because the existing noteFlags is
        // copied.
        viewModel.setState {
            copy(
                noteFlags =
                    noteFlags.copy(
                        noteScreenV2Enabled = v2,
                        noteFeedbackEnabled = flags.noteFeedbackEnabled,
                        shareSheetEnabled = shareSheet,
                    ),
            )
        }
    }
}
