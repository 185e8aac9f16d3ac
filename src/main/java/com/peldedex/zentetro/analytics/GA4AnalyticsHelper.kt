/*
 * Collects analytics events as JSON objects and sends them in batches over HTTP POST to the GA4
 * Measurement Protocol endpoint, with Sentry getting user details and non-fatal errors. logEvent
 * adds session data to each event and puts it on a concurrent queue. A background loop drains that
 * queue every 15 seconds, and an extra drain is launched once the queue holds 20 or more. A JVM
 * shutdown hook sends one last batch before exit. The client id, user id and email are kept in
 * java.util.prefs, so they carry over between runs.
 */
package com.peldedex.zentetro.analytics

import com.peldedex.zentetro.BuildKonfig
import com.peldedex.zentetro.platform.SentryInitializer
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.prefs.Preferences
import kotlin.math.absoluteValue
import kotlin.random.Random
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * GA4 Measurement Protocol analytics for desktop.
 *
 * Sends POST requests to:
 * `https://www.google-analytics.com/mp/collect?measurement_id={GA4_ID}&api_secret={API_SECRET}`
 *
 * Each request includes:
 * - client_id (persistent per-device)
 * - session_id (renewed after 30 min of inactivity)
 * - engagement_time_msec
 * - app_platform: "desktop_macos"
 */
class GA4AnalyticsHelper(
    private val httpClient: HttpClient,
) : AnalyticsHelper {

    /**
     * Per-user preferences node that keeps the client id, user id and email across app runs.
     */
    private val prefs = Preferences.userRoot().node("com/peldedex/zentetro/ga4")
    /**
     * SupervisorJob keeps a failing child from cancelling the periodic flush loop or other
     * launched flushes.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Shared by logEvent callers, the flush coroutines and the shutdown hook, so it must be safe
     * for concurrent use.
     */
    private val queue = ConcurrentLinkedQueue<JsonObject>()

    // Persistent per-device ID
    private val clientId: String by lazy {
        // A missing stored id falls back to the blank default, so one is generated, saved and
        // reused from then on.
        prefs.get(KEY_CLIENT_ID, "").ifBlank {
            // nextInt excludes its upper bound, so the random part lies in
            // 100,000,000..2,147,483,646, followed by a dot and the current epoch seconds.
            val id = "${Random.nextInt(100_000_000, Int.MAX_VALUE.absoluteValue)}.${Clock.System.now().epochSeconds}"
            prefs.put(KEY_CLIENT_ID, id)
            id
        }
    }

    // New session_id after 30 min of inactivity.
    // Checked on every logEvent().
    private val sessionId: Long = Clock.System.now().epochSeconds
    /**
     * The session clock starts at construction, so the first event joins the session created with
     * this object.
     */
    private var lastEventTime: Long = Clock.System.now().toEpochMilliseconds()
    private var currentSessionId: Long = sessionId

    // Restored from preferences, updated by setCrashlyticsUserId()
    private var userId: String? = prefs.get(KEY_USER_ID, null)

    private val measurementId: String get() = BuildKonfig.GA4_MEASUREMENT_ID
    private val apiSecret: String get() = BuildKonfig.GA4_API_SECRET

    init {
        startBatchFlush()
        registerShutdownHook()
    }

    override fun logEvent(event: AnalyticsEvent) {
        val now = Clock.System.now().toEpochMilliseconds()
        // GA4 session rule: new session after 30 min of inactivity
        if (now - lastEventTime > SESSION_TIMEOUT_MS) {
            // Example: the last event was at 0 ms and this one is at 1,800,001 ms, so it gets a
            // new id from the current seconds; at exactly 1,800,000 ms the old id is kept.
            currentSessionId = Clock.System.now().epochSeconds
        }
        lastEventTime = now

        val params = buildJsonObject {
            put("session_id", currentSessionId.toString())
            // Every event reports the same fixed engagement time.
            put("engagement_time_msec", "100")
            put("app_platform", "desktop_macos")
            // Keys are cut to 40 chars and values to 100; an extra whose key matches an earlier
            // one, including session_id, replaces that entry.
            event.extras.forEach { extra ->
                put(extra.key.take(40), extra.value.take(100))
            }
        }

        val eventObj = buildJsonObject {
            put("name", event.type.take(40))
            put("params", params)
        }

        queue.add(eventObj)
        Napier.d("GA4: queued event '${event.type}' (queue=${queue.size})",
            tag = "GA4AnalyticsHelper")

        // The threshold is below MAX_BATCH_SIZE, so one early drain takes everything queued so
        // far.
        if (queue.size >= 20) {
            scope.launch { flush() }
        }
    }

    override fun setUserProperty(name: String, value: String) {
        // Properties are only logged; nothing is queued or sent.
        Napier.d("GA4: setUserProperty $name=$value (no-op for web stream)",
            tag = "GA4AnalyticsHelper")
    }

    override fun setCrashlyticsUserId(userId: String) {
        this.userId = userId
        prefs.put(KEY_USER_ID, userId)
        Napier.d("GA4: setCrashlyticsUserId $userId", tag = "GA4AnalyticsHelper")
        // Also set Sentry user for crash reporting
        val email = prefs.get(KEY_USER_EMAIL, null)
        // The email comes from preferences and may be null if setUserEmail was never called.
        SentryInitializer.setUser(userId, email)
    }

    /**
     * Sets user email for Sentry crash reporting.
     */
    fun setUserEmail(email: String) {
        prefs.put(KEY_USER_EMAIL, email)
        // The email is stored either way, but Sentry is updated only once a user id is known; a
        // later setCrashlyticsUserId picks up the stored email.
        userId?.let { SentryInitializer.setUser(it, email) }
    }

    override fun logNonFatalCrash(message: String, exception: Throwable?) {
        if (exception != null) {
            Napier.e(message, exception, tag = "GA4AnalyticsHelper")
        } else {
            Napier.e(message, tag = "GA4AnalyticsHelper")
        }
        // Forward to Sentry
        SentryInitializer.addBreadcrumb(message)
        // When no throwable is given, the message is wrapped so Sentry still gets an exception.
        SentryInitializer.captureException(exception ?: NonFatalAnalyticsException(message))
    }

    // ── Private ─────────────────────────────────────────────────────────────

    private fun startBatchFlush() {
        scope.launch {
            while (true) {
                delay(FLUSH_INTERVAL_MS)
                flush()
            }
        }
    }

    private fun registerShutdownHook() {
        Runtime.getRuntime().addShutdownHook(Thread {
            // Only one batch of at most 25 is sent here. runBlocking waits for the POST, and
            // runCatching keeps a failure from breaking shutdown.
            val events = drainQueue()
            if (events.isNotEmpty()) {
                runCatching {
                    runBlocking { postEvents(events) }
                }
            }
        })
    }

    private suspend fun flush() {
        val events = drainQueue()
        if (events.isNotEmpty()) {
            postEvents(events)
        }
    }

    private fun drainQueue(): List<JsonObject> {
        val batch = mutableListOf<JsonObject>()
        // Polls exactly 25 times. Example: with 30 queued, 25 are taken and 5 wait for the next
        // flush.
        repeat(MAX_BATCH_SIZE) {
            queue.poll()?.let { batch.add(it) }
        }
        return batch
    }

    @Suppress("SwallowedException")
    private suspend fun postEvents(events: List<JsonObject>) {
        // Events are already drained at this point, so with missing config they are dropped, not
        // requeued.
        if (measurementId.isBlank() || apiSecret.isBlank()) {
            Napier.w("GA4: measurement_id or api_secret not configured, skipping",
                tag = "GA4AnalyticsHelper")
            return
        }

        val endpoint = "https://www.google-analytics.com/mp/collect"

        val payload = buildJsonObject {
            put("client_id", clientId)
            // user_id is sent only after setCrashlyticsUserId or when one was restored from
            // preferences.
            userId?.let { put("user_id", it) }
            put("events", JsonArray(events))
        }

        try {
            // Exceptions from the request are logged and the batch is discarded; the response body
            // is not read.
            httpClient.preparePost(
                "$endpoint?measurement_id=$measurementId&api_secret=$apiSecret"
            ) {
                contentType(ContentType.Application.Json)
                setBody(Json.encodeToString(JsonObject.serializer(), payload))
            }.execute()
            Napier.d("GA4: posted ${events.size} events", tag = "GA4AnalyticsHelper")
        } catch (e: Exception) {
            Napier.e("GA4: failed to post events", e, tag = "GA4AnalyticsHelper")
        }
    }

    private class NonFatalAnalyticsException(message: String) : Exception(message)

    /**
     * Flushing every 15 s with batches of up to 25 sets the most that can be sent per interval,
     * not counting size-triggered drains.
     */
    companion object {
        private const val KEY_CLIENT_ID = "ga4_client_id"
        private const val KEY_USER_ID = "ga4_user_id"
        private const val KEY_USER_EMAIL = "ga4_user_email"
        private const val FLUSH_INTERVAL_MS = 15_000L
        private const val MAX_BATCH_SIZE = 25
        // New session after 30 min of inactivity
        private const val SESSION_TIMEOUT_MS = 30 * 60 * 1000L
    }
}
