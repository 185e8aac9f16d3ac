package com.peldedex.zentetro.analytics

/**
 * Sends attribution events to AppsFlyer; [eventValues] are the event's parameters, null for none.
 */
interface AppsflyerAnalyticsHelper {
    /**
     * eventValues defaults to null, so an event can be sent by name alone.
     */
    fun logEvent(eventName: String, eventValues: Map<String, Any>? = null)
}
