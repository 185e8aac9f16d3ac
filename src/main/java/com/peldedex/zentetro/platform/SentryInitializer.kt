package com.peldedex.zentetro.platform

import com.peldedex.zentetro.BuildKonfig
import io.sentry.Sentry
import io.sentry.SentryLevel
import io.sentry.protocol.User
import java.io.File
import java.util.prefs.Preferences

/**
 * Top-level singleton that initializes Sentry for Desktop JVM (macOS).
 * Call [init] once at app startup.
 */
object SentryInitializer {

    private const val PREFS_USER_EMAIL = "ga4_user_email"

    /**
     * Initializes the Sentry SDK with DSN from BuildKonfig.
     * Skipped if DSN is not configured.
     */
    fun init() {
        val dsn = BuildKonfig.SENTRY_DSN
        if (dsn.isBlank()) {
            System.err.println("ZenteTro: Sentry DSN not configured, skipping Sentry init")
            return
        }
        // Environment is inferred from whether the app bundle exists in /Applications, so a run
        // from the build tree reports "development".
        val isPackaged = File("/Applications/ParrotNotes.app").exists()

        Sentry.init { options ->
            options.dsn = dsn
            options.release = BuildKonfig.VERSION_NAME
            options.environment = if (isPackaged) "production" else "development"
            options.setTag("platform", "desktop_macos")
            options.sampleRate = 1.0
            options.isEnableUncaughtExceptionHandler = true
            options.setDiagnosticLevel(SentryLevel.WARNING)
        }

        // Restore persisted user so early exceptions are tagged with correct userId
        try {
            val prefs = Preferences.userRoot()
                .node("com/peldedex/zentetro/ga4")
            val persistedUserId = prefs.get("ga4_user_id", null)
            val persistedEmail = prefs.get(PREFS_USER_EMAIL, null)
            // A blank or absent stored id means no user is restored at all, even if an email was
            // saved.
            if (!persistedUserId.isNullOrBlank()) {
                setUser(persistedUserId, persistedEmail)
            }
        } catch (_: Exception) {
            // Non-critical: don't let preference loading block Sentry init
        }
    }

    /**
     * Sets the user so all Sentry events are tagged with the user ID and
     * optionally email; a non-blank email is persisted across restarts.
     */
    fun setUser(userId: String, email: String? = null) {
        val sentryUser = User().apply {
            id = userId
            // A null email leaves the field unset rather than clearing it to empty.
            if (email != null) this.email = email
        }
        Sentry.setUser(sentryUser)

        // Persist for restoration on next startup
        if (!email.isNullOrBlank()) {
            try {
                val prefs = Preferences.userRoot()
                    .node("com/peldedex/zentetro/ga4")
                prefs.put(PREFS_USER_EMAIL, email)
            } catch (_: Exception) {
                // Non-critical
            }
        }
    }

    /**
     * Captures an exception and sends it to Sentry.
     */
    fun captureException(throwable: Throwable) {
        Sentry.captureException(throwable)
    }

    /**
     * Adds a breadcrumb to the Sentry event timeline.
     */
    fun addBreadcrumb(message: String) {
        Sentry.addBreadcrumb(message)
    }

    /**
     * Closes the Sentry SDK.
     */
    fun close() {
        Sentry.close()
    }
}
