package com.peldedex.zentetro.analytics

/**
 * Logs named events with optional parameters to AppsFlyer; the events themselves are the
 * extensions in AppsflyerAnalyticsExtensions.kt.
 */
interface AppsflyerAnalyticsHelper {
    fun logEvent(eventName: String, params: Map<String, Any>? = null)
}
