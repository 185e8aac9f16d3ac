package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.platform.model.AppPlatform
import com.peldedex.zentetro.presentation.overlay.TipContext

/**
 * Assembles the [TipContext] the Home hint is picked against. "Own note" = a recording
 * that is NOT the welcome sample.
 */
object HomeTipContext {
    /**
     * Matched exactly and case-sensitively against file names, so a renamed sample counts as an
     * own note.
     */
    const val WELCOME_FILE_NAME = "welcome_to_parrot_notes.mp3"

    /**
     * Counts the recordings in [ownFileNames] that are not the welcome sample.
     */
    fun realNoteCount(ownFileNames: List<String>): Int = ownFileNames.count { it != WELCOME_FILE_NAME }

    /**
     * Builds the [TipContext]. [ownRealNoteCount] is the non-sample-recording count (see
     * [realNoteCount]) or null. The last flag is true on every [platform] except desktop.
     */
    fun from(
        ownRealNoteCount: Int?,
        isCapturing: Boolean,
        askAnythingEnabled: Boolean,
        foldersEnabled: Boolean,
        platform: AppPlatform,
    ): TipContext = TipContext(
        ownRealNoteCount,
        isCapturing,
        askAnythingEnabled,
        foldersEnabled,
        platform != AppPlatform.DESKTOP,
    )
}
