package com.peldedex.zentetro.presentation.ui.features.record

import com.peldedex.zentetro.domain.model.AppRemoteConfig
import com.peldedex.zentetro.domain.model.RemoteConfigKey
import com.peldedex.zentetro.domain.model.boolFlag

/**
 * Resolved remote-config flags consulted by the recording-sheet host.
 */
data class RecordingSheetFlags(
    val sheetV2: Boolean = false,
    val typedNotes: Boolean = false,
    /**
     * Folders master flag. Defaults to `true`, matching the fallback used
     * when the value is missing from the remote store.
     */
    val foldersV2: Boolean = true,
) {
    /**
     * Each field reads its own key with a default equal to the constructor default, so an empty
     * config list yields the same flags as RecordingSheetFlags(): sheet v2 and typed notes off,
     * folders on.
     */
    companion object {
        fun from(configs: List<AppRemoteConfig>): RecordingSheetFlags =
            RecordingSheetFlags(
                sheetV2 = configs.boolFlag(RemoteConfigKey.RECORDING_SHEET_V2_ENABLED, fallback = false),
                typedNotes = configs.boolFlag(RemoteConfigKey.TYPED_NOTES_ENABLED, fallback = false),
                foldersV2 = configs.boolFlag(RemoteConfigKey.FOLDERS_V2, fallback = true),
            )
    }
}
