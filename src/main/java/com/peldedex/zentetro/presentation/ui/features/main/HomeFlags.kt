package com.peldedex.zentetro.presentation.ui.features.main

import com.peldedex.zentetro.domain.model.AppRemoteConfig
import com.peldedex.zentetro.domain.model.RemoteConfigKey
import com.peldedex.zentetro.domain.model.boolFlag

/**
 * Server-controlled feature flags the launcher screen reads to decide how the home shell renders.
 * Each flag falls back to its default when the remote config does not provide it.
 */
data class HomeFlags(
    val timelineV2: Boolean = true,
    val askAnythingEnabled: Boolean = false,
    val askVoiceInputEnabled: Boolean = true,
    val askHistorySyncEnabled: Boolean = true,
    val foldersV2: Boolean = true
) {
    companion object {
        /**
         * The defaults passed here repeat the constructor defaults, so an empty config list gives
         * the same flags as HomeFlags(). Change both together. Only askAnythingEnabled defaults
         * off; every other flag is on unless the config says otherwise.
         */
        fun from(configs: List<AppRemoteConfig>): HomeFlags = HomeFlags(
            timelineV2 = configs.boolFlag(RemoteConfigKey.HOME_TIMELINE_V2, fallback = true),
            askAnythingEnabled = configs.boolFlag(RemoteConfigKey.ASK_ANYTHING_ENABLED, fallback = false),
            askVoiceInputEnabled = configs.boolFlag(RemoteConfigKey.ASK_VOICE_INPUT_ENABLED, fallback = true),
            askHistorySyncEnabled = configs.boolFlag(RemoteConfigKey.ASK_HISTORY_SYNC_ENABLED, fallback = true),
            foldersV2 = configs.boolFlag(RemoteConfigKey.FOLDERS_V2, fallback = true)
        )
    }
}
