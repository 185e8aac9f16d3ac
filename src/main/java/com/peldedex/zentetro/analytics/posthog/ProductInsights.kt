/*
 * Wraps the PostHog KMP SDK in a process-wide singleton. start configures the SDK once, and only
 * when a project token is present. Every other call goes through guarded, which does nothing until
 * setup has succeeded and logs SDK exceptions instead of rethrowing them. Consent is applied as
 * PostHog opt-out at setup and can be changed later with setCaptureAllowed.
 */
package com.peldedex.zentetro.analytics.posthog

import com.peldedex.zentetro.BuildKonfig
import com.peldedex.zentetro.platform.platform
import com.peldedex.zentetro.platform.model.AppPlatform
import com.posthog.kmp.PostHog
import com.posthog.kmp.PostHogConfig
import com.posthog.kmp.PostHogContext
import com.posthog.kmp.SessionRecordingConfig
import io.github.aakira.napier.Napier

/**
 * Lifecycle + guarded API for PostHog product analytics (session replay).
 *
 * - [start] initializes the SDK once per process. It is not gated on consent; captured
 *   data is controlled by [setCaptureAllowed] via PostHog's opt-in/out.
 */
object ProductInsights {
    private const val TAG = "ProductInsights"

    /**
     * Set only after PostHog.setup returns without throwing. A failed setup therefore leaves every
     * guarded call a no-op and lets start be tried again.
     */
    @Volatile private var started = false
    @Volatile private var replayOn = false

    /** True only when replay was enabled at [start]. */
    val isReplayOn: Boolean get() = replayOn

    fun isConfigured(): Boolean = BuildKonfig.POSTHOG_PROJECT_TOKEN.isNotBlank()

    fun start(
        context: PostHogContext,
        captureAllowed: Boolean,
        recordThisLaunch: Boolean,
        debug: Boolean = false,
    ) {
        // Returns early after a successful start and whenever the token is blank, so the SDK is
        // not set up twice.
        if (started || !isConfigured()) return
        try {
            PostHog.setup(
                config = PostHogConfig(
                    apiKey = BuildKonfig.POSTHOG_PROJECT_TOKEN,
                    host = BuildKonfig.POSTHOG_HOST,
                    optOut = !captureAllowed,
                    sessionRecording = if (recordThisLaunch) SessionRecordingConfig(
                        true,
                        platform.os == AppPlatform.IOS,
                        false,
                        false,
                        false,
                        true,
                        false,
                    ) else null,
                    debug = debug,
                ),
                context = context,
            )
            started = true
            replayOn = recordThisLaunch
        } catch (t: Throwable) {
            Napier.e("PostHog setup failed", t, TAG)
        }
    }

    /** Re-evaluate analytics consent after setup. */
    fun setCaptureAllowed(allowed: Boolean) = guarded {
        if (allowed) PostHog.optIn() else PostHog.optOut()
    }

    fun identify(userId: String) = guarded {
        // Blank user ids are skipped instead of being sent to PostHog.
        if (userId.isNotBlank()) PostHog.identify(userId)
    }

    fun reset() = guarded { PostHog.reset() }

    fun screen(name: String) = guarded { PostHog.screen(name) }

    fun capture(event: String, properties: Map<String, Any>? = null) =
        guarded { PostHog.capture(event, properties) }

    private inline fun guarded(block: () -> Unit) {
        if (!started) return
        try {
            block()
        } catch (t: Throwable) {
            Napier.e("PostHog call failed", t, TAG)
        }
    }
}
