// Stand-in for the PostHog Kotlin Multiplatform SDK (com.posthog.kmp), which is not served for this
// build: the settings ZenteTro passes to PostHog.setup (analytics/posthog/ProductInsights.kt).
package com.posthog.kmp

/** SDK settings; [sessionRecording] null leaves session replay off. */
class PostHogConfig(
    val apiKey: String,
    val host: String,
    val optOut: Boolean = false,
    val sessionRecording: SessionRecordingConfig? = null,
    val debug: Boolean = false,
)
