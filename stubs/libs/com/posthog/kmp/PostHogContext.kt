// Stand-in for the PostHog Kotlin Multiplatform SDK (com.posthog.kmp), which is not served for this
// build: the platform context PostHog.setup takes. On the desktop JVM it carries nothing.
package com.posthog.kmp

/** Platform handle given to [PostHog.setup]. */
class PostHogContext
