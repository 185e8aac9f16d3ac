/*
 * Exposes an AnalyticsHelper that Koin resolves lazily when the property is first read.
 */
package com.peldedex.zentetro.analytics

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AnalyticsInjected : KoinComponent {
    val analyticsHelper: AnalyticsHelper by inject()
}
