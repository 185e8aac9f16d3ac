package com.peldedex.zentetro

import java.util.Properties

/**
 * Build settings. Defaults come from `buildkonfig.properties` (filled in by the build); a system
 * property or an environment variable of the same name overrides each one.
 */
object BuildKonfig {
    /**
     * Read once, when the object is first used. If the resource is missing, every default is an
     * empty string and nothing fails.
     */
    private val defaults = Properties().apply {
        BuildKonfig::class.java.getResourceAsStream("/buildkonfig.properties")?.use { load(it) }
    }

    /**
     * Lookup order is system property, then environment variable, then bundled default, then "". A
     * value set to an empty string is returned as it is and does not fall through.
     */
    private fun setting(name: String): String =
        System.getProperty(name) ?: System.getenv(name) ?: defaults.getProperty(name, "")

    /**
     * Each value is read once when the object initialises, so later changes to properties or the
     * environment are not seen.
     */
    val SUPABASE_PROJECT_URL: String = setting("SUPABASE_PROJECT_URL")
    val SUPABASE_ANON_KEY: String = setting("SUPABASE_ANON_KEY")
    val VERSION_NAME: String = setting("VERSION_NAME")
    val VERSION_CODE: String = setting("VERSION_CODE")
    val SENTRY_DSN: String = setting("SENTRY_DSN")
    val POSTHOG_PROJECT_TOKEN: String = setting("POSTHOG_PROJECT_TOKEN")
    val POSTHOG_HOST: String = setting("POSTHOG_HOST")
    val GA4_MEASUREMENT_ID: String = setting("GA4_MEASUREMENT_ID")
    val GA4_API_SECRET: String = setting("GA4_API_SECRET")
    val WEB_OAUTH_GOOGLE_CLIENT_ID: String = setting("WEB_OAUTH_GOOGLE_CLIENT_ID")
    val GOOGLE_REVENUECAT_PUBLIC_API_KEY: String = setting("GOOGLE_REVENUECAT_PUBLIC_API_KEY")
    val APPLE_REVENUECAT_PUBLIC_API_KEY: String = setting("APPLE_REVENUECAT_PUBLIC_API_KEY")
    val ANDROID_ADMOB_REWARDED_AD_ID: String = setting("ANDROID_ADMOB_REWARDED_AD_ID")
    val IOS_ADMOB_REWARDED_AD_ID: String = setting("IOS_ADMOB_REWARDED_AD_ID")
}
