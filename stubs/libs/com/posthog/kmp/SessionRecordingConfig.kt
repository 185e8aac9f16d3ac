// Stand-in for the PostHog Kotlin Multiplatform SDK (com.posthog.kmp), which is not served for this
// build: the session-replay settings ZenteTro passes, positionally, in PostHogConfig
// (analytics/posthog/ProductInsights.kt). The stand-in records no sessions, so it only keeps them.
package com.posthog.kmp

/** Session replay settings: the switch, then the capture and masking options. */
class SessionRecordingConfig(
    val enabled: Boolean,
    val screenshotMode: Boolean,
    val maskAllTextInputs: Boolean,
    val maskAllImages: Boolean,
    val captureLogs: Boolean,
    val captureNetworkTelemetry: Boolean,
    val debug: Boolean,
)
