/*
 * Implements AnalyticsHelper by turning each call into one debug log line through Napier under the
 * StubAnalyticsHelper tag.
 */
package com.peldedex.zentetro.analytics

import io.github.aakira.napier.Napier

private const val TAG = "StubAnalyticsHelper"

/**
 * Analytics helper that only writes the calls it receives to the debug log
 */
class StubAnalyticsHelper : AnalyticsHelper {
    /**
     * The whole event is interpolated, so the message shows whatever the event's toString gives.
     */
    override fun logEvent(event: AnalyticsEvent) {
        Napier.d("Received analytics event: $event", tag = TAG)

    }

    override fun setUserProperty(name: String, value: String) {
        Napier.d("Set user property: $name = $value", tag = TAG)
    }

    override fun setCrashlyticsUserId(userId: String) {
        Napier.d("Set userId: $userId", tag = TAG)

    }

    /**
     * With an exception, it is passed to Napier as the throwable so its stack trace is logged.
     * Only a null exception reaches the elvis branch, since let returns Unit, which is not null.
     */
    override fun logNonFatalCrash(message: String, exception: Throwable?) {
        exception?.let {
            Napier.d("Got a non fatal crash with exception: $message", exception, TAG)
        } ?: Napier.d("Got a non fatal crash: $message", tag = TAG)
    }
}
