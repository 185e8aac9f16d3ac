/*
 * Implements AppsflyerAnalyticsHelper by logging only the event name at debug level, with no tag;
 * eventValues never appear in the log.
 */
package com.peldedex.zentetro.analytics

import io.github.aakira.napier.Napier

class StubAppsflyerAnalyticsHelper : AppsflyerAnalyticsHelper {
    override fun logEvent(eventName: String, eventValues: Map<String, Any>?) {
        Napier.d("[StubAppsflyer] logEvent: $eventName")
    }
}
