package com.peldedex.zentetro.analytics

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * A class that provides access to the [UnifiedAnalyticsHelper] instance.
 */
class UnifiedAnalyticsInjected: KoinComponent {
    /**
     * Resolved lazily on first read through Koin, not when the class is constructed.
     */
    val unifiedAnalyticsHelper: UnifiedAnalyticsHelper by inject<UnifiedAnalyticsHelper>()
}
