/*
 * Contract for logging events, setting user properties, tagging crash reports with a user id, and
 * recording non-fatal errors, with an optional exception.
 */
package com.peldedex.zentetro.analytics

interface AnalyticsHelper {
    fun logEvent(event: AnalyticsEvent)
    fun setUserProperty(name: String, value: String)
    fun setCrashlyticsUserId(userId: String)
    fun logNonFatalCrash(message: String, exception: Throwable? = null)
}
