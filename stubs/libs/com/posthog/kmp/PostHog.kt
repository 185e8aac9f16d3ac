// Stand-in for the PostHog Kotlin Multiplatform SDK (com.posthog.kmp), which is not served for this
// build. Only the members ZenteTro calls (analytics/posthog/ProductInsights.kt). It sends nothing
// over the network: it keeps the opt-out state and the identified user in memory and logs the calls
// when the config asks for debug. With the blank project token the app never calls setup.
package com.posthog.kmp

import io.github.aakira.napier.Napier

/** Process-wide analytics client. */
object PostHog {
    private const val TAG = "PostHog"

    @Volatile private var config: PostHogConfig? = null
    @Volatile private var optedOut = true
    @Volatile private var distinctId: String? = null

    /** Keeps [config]; events are dropped while opted out (as [PostHogConfig.optOut] starts it). */
    fun setup(config: PostHogConfig, context: PostHogContext) {
        this.config = config
        optedOut = config.optOut
        log("setup host=${config.host} optOut=${config.optOut} replay=${config.sessionRecording != null}")
    }

    fun optIn() {
        optedOut = false
        log("optIn")
    }

    fun optOut() {
        optedOut = true
        log("optOut")
    }

    fun identify(distinctId: String) {
        this.distinctId = distinctId
        log("identify $distinctId")
    }

    fun reset() {
        distinctId = null
        log("reset")
    }

    fun screen(screenTitle: String) = record("\$screen $screenTitle")

    fun capture(event: String, properties: Map<String, Any>? = null) = record("$event ${properties.orEmpty()}")

    private fun record(what: String) {
        if (config == null || optedOut) return
        log("capture (not sent) user=$distinctId $what")
    }

    private fun log(message: String) {
        if (config?.debug == true) Napier.d(message, tag = TAG)
    }
}
