package com.peldedex.zentetro.presentation.ui.features.main

import com.peldedex.zentetro.domain.model.AppRemoteConfig
import com.peldedex.zentetro.domain.model.RemoteConfigKey
import com.peldedex.zentetro.domain.model.boolFlag

/**
 * Resolved new-user-tips feature flag + session cap.
 */
data class TipsConfig(
    val enabled: Boolean,
    val maxPerSession: Int,
) {
    /**
     * A missing or unparseable enable flag defaults to true. A max of " 5 " trims to 5, "-1" or
     * "abc" gives 3, and "0" keeps 0, disabling tips per session.
     */
    companion object {
        /**
         * A missing, non-numeric or negative `tips_max_per_session` falls through to the
         * default, and zero stays valid.
         */
        fun from(configs: List<AppRemoteConfig>): TipsConfig = TipsConfig(
            enabled = configs.boolFlag(RemoteConfigKey.NEW_USER_TIPS_ENABLED, true),
            maxPerSession = configs.firstOrNull { it.configName == RemoteConfigKey.TIPS_MAX_PER_SESSION.key }
                ?.configValue?.trim()?.toIntOrNull()?.takeIf { it >= 0 }
                ?: 3,
        )
    }
}
