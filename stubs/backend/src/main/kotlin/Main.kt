/*
 * ZenteTro stand-in backend.
 *
 * Stands in for the hosted Supabase project the desktop app talks to: GoTrue (/auth/v1), PostgREST
 * (/rest/v1, tables and RPCs), the edge functions (/functions/v1), the S3 bucket behind the
 * presigned URLs, the transcription worker, the LLM proxy, and the Stripe and calendar providers.
 * Everything runs in this one process on 127.0.0.1; rows live in memory and are saved to
 * <data>/db.json, objects to <data>/objects. Nothing leaves the machine: one-time codes and
 * "emails" are printed to stdout, billing never takes money and the subscription stays unpaid
 * unless a test sets it through POST /test/subscription.
 *
 * Settings (a -D system property or an environment variable of the same name):
 *   STANDIN_PORT (54321), STANDIN_DATA (stubs/backend/data), STANDIN_PUBLIC_URL
 *   (http://localhost:<port>), STANDIN_ICS (stubs/backend/sample-calendar.ics),
 *   STANDIN_PRICE_MONTHLY_CENTS (999), STANDIN_PRICE_ANNUAL_CENTS (7999), STANDIN_CURRENCY (USD),
 *   STANDIN_TRIAL_DAYS (7), STANDIN_FREE_FILE_CAP_SECONDS (1800), STANDIN_JWT_SECONDS (3600).
 */
package standin

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.request.httpMethod
import io.ktor.server.request.uri
import io.ktor.server.response.respondText
import io.ktor.server.routing.routing
import kotlinx.serialization.json.*
import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

fun setting(name: String, default: String): String =
    System.getProperty(name) ?: System.getenv(name)?.takeIf { it.isNotBlank() } ?: default

object Settings {
    private val base = if (File("stubs/backend/pom.xml").exists()) "stubs/backend/" else ""
    val port = setting("STANDIN_PORT", "54321").toInt()
    val data = File(setting("STANDIN_DATA", base + "data")).absoluteFile
    val publicUrl = setting("STANDIN_PUBLIC_URL", "http://localhost:$port").trimEnd('/')
    val ics = File(setting("STANDIN_ICS", base + "sample-calendar.ics"))
    val monthlyCents = setting("STANDIN_PRICE_MONTHLY_CENTS", "999").toLong()
    val annualCents = setting("STANDIN_PRICE_ANNUAL_CENTS", "7999").toLong()
    val currency = setting("STANDIN_CURRENCY", "USD")
    val trialDays = setting("STANDIN_TRIAL_DAYS", "7").toInt()
    val freeFileCapSeconds = setting("STANDIN_FREE_FILE_CAP_SECONDS", "1800").toInt()
    val jwtSeconds = setting("STANDIN_JWT_SECONDS", "3600").toLong()
}

// ---------------------------------------------------------------- JSON helpers

val json = Json { prettyPrint = false; encodeDefaults = true }

/** Any Kotlin value (null, String, Number, Boolean, Map, List, JsonElement) as a JsonElement. */
fun j(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to j(it.value) })
    is Iterable<*> -> JsonArray(v.map { j(it) })
    else -> JsonPrimitive(v.toString())
}

fun obj(vararg p: Pair<String, Any?>): JsonObject = JsonObject(p.associate { it.first to j(it.second) })
fun JsonObject.with(vararg p: Pair<String, Any?>): JsonObject = JsonObject(this + p.associate { it.first to j(it.second) })
fun JsonObject.str(k: String): String? = (this[k] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
fun JsonObject.long(k: String): Long? = str(k)?.toDoubleOrNull()?.toLong()
fun JsonObject.bool(k: String): Boolean = str(k)?.lowercase() in setOf("true", "1")
fun now(): String = Instant.now().toString()
fun uuid(): String = UUID.randomUUID().toString()
fun randomToken(bytes: Int = 24): String =
    Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(bytes).also { SecureRandom().nextBytes(it) })

suspend fun ApplicationCall.reply(body: JsonElement, status: Int = 200) =
    respondText(body.toString(), ContentType.Application.Json, HttpStatusCode.fromValue(status))

class HttpError(val status: Int, val body: JsonObject) : Exception(body.toString())

// ---------------------------------------------------------------- the store

/** All rows of all tables, plus the auth users, refresh tokens and id sequences; saved as JSON. */
object Db {
    val tables = HashMap<String, MutableList<JsonObject>>()
    private val seq = HashMap<String, Long>()
    private val file = File(Settings.data, "db.json")
    @Volatile private var dirty = false
    lateinit var secret: ByteArray

    fun rows(table: String): MutableList<JsonObject> = tables.getOrPut(table) { mutableListOf() }
    fun nextId(table: String): Long = ((seq[table] ?: 0L) + 1).also { seq[table] = it }
    fun touch() { dirty = true }

    fun load() {
        Settings.data.mkdirs()
        if (file.exists()) {
            val root = json.parseToJsonElement(file.readText()).jsonObject
            root["tables"]?.jsonObject?.forEach { (t, rows) -> tables[t] = rows.jsonArray.map { it.jsonObject }.toMutableList() }
            root["seq"]?.jsonObject?.forEach { (t, v) -> seq[t] = v.jsonPrimitive.long }
            secret = Base64.getDecoder().decode(root["secret"]!!.jsonPrimitive.content)
        } else {
            secret = ByteArray(32).also { SecureRandom().nextBytes(it) }
        }
        Seed.fill()
        dirty = true
        Thread {
            while (true) {
                Thread.sleep(1000)
                if (dirty) synchronized(this) { dirty = false; save() }
            }
        }.apply { isDaemon = true }.start()
    }

    private fun save() {
        val root = obj("secret" to Base64.getEncoder().encodeToString(secret), "seq" to seq,
            "tables" to tables.mapValues { JsonArray(it.value.toList()) })
        val tmp = File(file.path + ".tmp")
        tmp.writeText(root.toString())
        tmp.renameTo(file)
    }
}

// ---------------------------------------------------------------- tokens

fun hmac(data: String): String = Base64.getUrlEncoder().withoutPadding().encodeToString(
    Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(Db.secret, "HmacSHA256")) }.doFinal(data.toByteArray())
)

fun b64url(s: String): String = Base64.getUrlEncoder().withoutPadding().encodeToString(s.toByteArray())

fun sha256b64url(s: String): String =
    Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(s.toByteArray()))

fun signJwt(payload: JsonObject): String {
    val head = b64url("""{"alg":"HS256","typ":"JWT"}""") + "." + b64url(payload.toString())
    return head + "." + hmac(head)
}

/** The payload of a JWT signed here, or null; `expired` tells an expired token from a foreign one. */
fun readJwt(token: String): Pair<JsonObject?, Boolean> {
    val parts = token.split(".")
    if (parts.size != 3 || hmac(parts[0] + "." + parts[1]) != parts[2]) return null to false
    val payload = json.parseToJsonElement(String(Base64.getUrlDecoder().decode(parts[1]))).jsonObject
    val exp = payload.long("exp") ?: 0
    // A token with no exp claim counts as expired here, since exp falls back to 0, while PostgREST
    // accepts a JWT that has no exp.
    return if (exp < Instant.now().epochSecond) null to true else payload to false
}

/** The user id of the request's bearer token; null for the anon key; a 401 for an expired token. */
fun ApplicationCall.uid(required: Boolean = false): String? {
    val token = request.headers["Authorization"]?.removePrefix("Bearer ")?.trim()
    val (payload, expired) = if (token == null) null to false else readJwt(token)
    if (expired) throw HttpError(401, obj("code" to "PGRST301", "message" to "JWT expired", "details" to null, "hint" to null,
        "error" to "unauthorized", "msg" to "JWT expired"))
    // A bearer value that is not three dot-separated parts is taken as the anon key, so the caller
    // stays anonymous, whereas PostgREST answers 401 for any bearer that is not a valid JWT.
    if (token != null && payload == null && token.count { it == '.' } == 2) throw HttpError(401, obj("code" to "PGRST301",
        "message" to "JWT could not be verified", "details" to null, "hint" to null, "error" to "unauthorized", "msg" to "invalid JWT"))
    val sub = payload?.str("sub")
    if (sub != null && Auth.user(sub) == null) throw HttpError(401, obj("code" to "PGRST301", "message" to "user not found",
        "error" to "unauthorized", "details" to null, "hint" to null))
    if (required && sub == null) throw HttpError(401, obj("error" to "unauthorized", "code" to "unauthorized", "message" to "Sign in first"))
    return sub
}

fun ApplicationCall.sessionId(): String? =
    request.headers["Authorization"]?.removePrefix("Bearer ")?.let { readJwt(it).first?.str("session_id") }

// ---------------------------------------------------------------- main

fun main() {
    Db.load()
    embeddedServer(CIO, port = Settings.port, host = "127.0.0.1") {
        install(ContentNegotiation) { json(json) }
        intercept(io.ktor.server.application.ApplicationCallPipeline.Monitoring) {
            val call = context
            try {
                proceed()
            } catch (e: HttpError) {
                call.reply(e.body, e.status)
            } catch (e: Exception) {
                e.printStackTrace()
                call.reply(obj("code" to "XX000", "message" to (e.message ?: e.toString()), "details" to null, "hint" to null,
                    "error" to "internal_error"), 500)
            }
            if (!call.request.uri.startsWith("/s3/")) println("${call.request.httpMethod.value} ${call.request.uri.take(160)} -> ${call.response.status()?.value}")
        }
        routing {
            authRoutes()
            restRoutes()
            functionRoutes()
            pageRoutes()
        }
    }.also { println("Stand-in backend on http://127.0.0.1:${Settings.port}  data: ${Settings.data}") }.start(wait = true)
}
