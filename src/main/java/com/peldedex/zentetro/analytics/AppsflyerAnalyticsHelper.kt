package com.peldedex.zentetro.analytics

/**
 * Logs events to Appsflyer; the named events are extensions in AppsflyerAnalyticsExtensions.kt.
 */
interface AppsflyerAnalyticsHelper {
    fun logEvent(eventName: String, params: Map<String, Any>? = null)
}
