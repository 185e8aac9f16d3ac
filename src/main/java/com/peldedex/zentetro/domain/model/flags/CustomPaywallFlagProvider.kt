package com.peldedex.zentetro.domain.model.flags

import kotlinx.coroutines.flow.Flow

/**
 * Provides the custom-paywall feature flag.
 *
 * [DEFAULT] is on.
 */
interface CustomPaywallFlagProvider {
    /**
     * Emits whether the custom paywall is on; use DEFAULT when nothing is known.
     */
    fun observe(): Flow<Boolean>

    companion object {
        const val DEFAULT: Boolean = true
    }
}
