package com.peldedex.zentetro.analytics

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Convenience class for dependency injection of AppsflyerAnalyticsHelper
 */
class AppsflyerAnalyticsInjected : KoinComponent {
    /**
     * Resolved lazily through Koin the first time the property is read.
     */
    val appsflyerAnalyticsHelper: AppsflyerAnalyticsHelper by inject()
}
