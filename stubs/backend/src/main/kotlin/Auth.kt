package standin

import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.response.respondRedirect
import io.ktor.http.HttpStatusCode
import io.ktor.http.encodeURLParameter
import io.ktor.server.routing.*
import kotlinx.serialization.json.*
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap

/** The GoTrue subset supabase-kt uses: users live in the `auth.users` table of [Db]. */
object Auth {
    private class Pending(val code: String, val data: JsonObject?, val until: Long)
    private class CodeGrant(val uid: String, val challenge: String?, val method: String)

    private val otps = ConcurrentHashMap<String, Pending>()
    private val emailChanges = ConcurrentHashMap<String, Pair<String, Pending>>() // uid -> new email, code
    private val codes = ConcurrentHashMap<String, CodeGrant>()

    fun user(id: String): JsonObject? = synchronized(Db) { Db.rows("auth.users").find { it.str("id") == id } }
    fun userByEmail(email: String): JsonObject? =
        synchronized(Db) { Db.rows("auth.users").find { it.str("email").equals(email, ignoreCase = true) } }

    private fun save(u: JsonObject): JsonObject = synchronized(Db) {
        val rows = Db.rows("auth.users"); rows.removeIf { it.str("id") == u.str("id") }; rows.add(u); Db.touch(); u
    }

    fun createUser(email: String?, provider: String, meta: JsonObject?, identity: JsonObject? = null): JsonObject {
        val id = uuid(); val t = now()
        val identities = if (email == null) emptyList() else listOf(obj("identity_id" to uuid(), "id" to id, "user_id" to id,
            "identity_data" to (identity ?: obj("email" to email, "sub" to id)), "provider" to provider,
            "created_at" to t, "last_sign_in_at" to t, "updated_at" to t))
        return save(obj("id" to id, "aud" to "authenticated", "role" to "authenticated", "email" to (email ?: ""),
            "phone" to "", "email_confirmed_at" to email?.let { t }, "confirmed_at" to email?.let { t }, "last_sign_in_at" to t,
            "app_metadata" to obj("provider" to (if (email == null) "anonymous" else provider), "providers" to listOfNotNull(email?.let { provider })),
            "user_metadata" to (meta ?: JsonObject(emptyMap())), "identities" to identities,
            "created_at" to t, "updated_at" to t, "is_anonymous" to (email == null)))
    }

    fun session(u: JsonObject, method: String = "otp"): JsonObject {
        val iat = Instant.now().epochSecond; val exp = iat + Settings.jwtSeconds; val sid = uuid()
        val refresh = randomToken(18)
        synchronized(Db) { Db.rows("auth.refresh_tokens").add(obj("token" to refresh, "user_id" to u.str("id"), "session_id" to sid)); Db.touch() }
        val access = signJwt(obj("aud" to "authenticated", "exp" to exp, "iat" to iat, "iss" to "${Settings.publicUrl}/auth/v1",
            "sub" to u.str("id"), "email" to u.str("email"), "phone" to "", "app_metadata" to u["app_metadata"],
            "user_metadata" to u["user_metadata"], "role" to "authenticated", "aal" to "aal1",
            "amr" to listOf(obj("method" to method, "timestamp" to iat)), "session_id" to sid, "is_anonymous" to u["is_anonymous"]))
        return obj("access_token" to access, "token_type" to "bearer", "expires_in" to Settings.jwtSeconds, "expires_at" to exp,
            "refresh_token" to refresh, "user" to u)
    }

    fun newCode(): String = (100000 + java.security.SecureRandom().nextInt(900000)).toString()

    fun sendOtp(email: String, data: JsonObject?) {
        val code = newCode()
        otps[email.lowercase()] = Pending(code, data, System.currentTimeMillis() + 3_600_000)
        // GoTrue emails this code; this stub only prints it to standard output.
        println("\n==== one-time sign-in code for $email: $code ====\n")
    }

    fun verify(type: String, email: String, token: String, caller: String?): JsonObject {
        val bad = HttpError(403, obj("code" to 403, "error_code" to "otp_expired", "msg" to "Token has expired or is invalid"))
        if (type == "email_change") {
            val (newEmail, p) = caller?.let { emailChanges[it] } ?: throw bad
            if (p.code != token || !newEmail.equals(email, true)) throw bad
            emailChanges.remove(caller)
            return session(save(user(caller)!!.with("email" to newEmail, "new_email" to null, "updated_at" to now())))
        }
        val p = otps[email.lowercase()]
        if (p == null || p.code != token || p.until < System.currentTimeMillis()) throw bad
        otps.remove(email.lowercase())
        val u = userByEmail(email) ?: createUser(email, "email", p.data)
        return session(save(u.with("last_sign_in_at" to now())))
    }

    fun refresh(token: String): JsonObject {
        // A used token stays good for 60 s, as GoTrue's reuse interval allows, so two refreshes racing each other both succeed.
        val row = synchronized(Db) {
            val rows = Db.rows("auth.refresh_tokens"); val t = System.currentTimeMillis()
            rows.removeIf { (it.long("used_at") ?: t) < t - 86_400_000 }
            rows.find { it.str("token") == token && (it.long("used_at") ?: t) > t - 60_000 }
                ?.also { r -> if (r.long("used_at") == null) { rows[rows.indexOf(r)] = r.with("used_at" to t) }; Db.touch() }
        }
            ?: throw HttpError(400, obj("code" to 400, "error_code" to "refresh_token_not_found", "msg" to "Invalid Refresh Token: Refresh Token Not Found"))
        val u = user(row.str("user_id")!!) ?: throw HttpError(400, obj("code" to 400, "error_code" to "user_not_found", "msg" to "User not found"))
        return session(u, "token_refresh")
    }

    /** A stand-in identity for an OAuth provider: the same user each time for the same provider. */
    fun providerUser(provider: String): JsonObject {
        val email = "$provider-user@standin.local"
        val name = "Stand-in ${provider.replaceFirstChar { it.uppercase() }} User"
        return userByEmail(email) ?: createUser(email, provider, obj("full_name" to name, "name" to name),
            obj("email" to email, "full_name" to name, "name" to name, "provider_id" to "standin-$provider"))
    }

    fun issueCode(uid: String, challenge: String?, method: String?): String =
        randomToken(16).also { codes[it] = CodeGrant(uid, challenge, method ?: "s256") }

    fun exchange(code: String, verifier: String?): JsonObject {
        val g = codes.remove(code) ?: throw HttpError(404, obj("code" to 404, "error_code" to "flow_state_not_found", "msg" to "invalid flow state, no valid flow state found"))
        if (g.challenge != null) {
            val ok = if (g.method.lowercase() == "plain") verifier == g.challenge else verifier != null && sha256b64url(verifier) == g.challenge
            if (!ok) throw HttpError(403, obj("code" to 403, "error_code" to "bad_code_verifier", "msg" to "code challenge does not match previously saved code verifier"))
        }
        return session(user(g.uid)!!, "oauth")
    }

    fun updateUser(uid: String, body: JsonObject): JsonObject {
        var u = user(uid)!!
        body["data"]?.jsonObject?.let { d -> u = u.with("user_metadata" to JsonObject(u["user_metadata"]!!.jsonObject + d)) }
        // The password is kept as a SHA-256 hash, where GoTrue stores bcrypt hashes.
        body.str("password")?.let { u = u.with("password_hash" to null); Db.rows("auth.passwords").apply { removeIf { it.str("user_id") == uid }; add(obj("user_id" to uid, "hash" to sha256b64url(it))) } }
        val email = body.str("email")
        if (email != null && !email.equals(u.str("email"), true)) {
            if (u.bool("is_anonymous")) {
                u = u.with("email" to email, "is_anonymous" to false, "email_confirmed_at" to now())
            } else {
                val code = newCode()
                emailChanges[uid] = email to Pending(code, null, System.currentTimeMillis() + 3_600_000)
                println("\n==== email change code for $email: $code ====\n")
                u = u.with("new_email" to email, "email_change_sent_at" to now())
            }
        }
        return save(u.with("updated_at" to now()))
    }

    fun deleteUser(uid: String) = synchronized(Db) {
        Db.rows("auth.users").removeIf { it.str("id") == uid }
        Db.rows("auth.refresh_tokens").removeIf { it.str("user_id") == uid }
        Db.touch()
    }
}

private suspend fun ApplicationCall.body(): JsonObject =
    receiveText().takeIf { it.isNotBlank() }?.let { json.parseToJsonElement(it) as? JsonObject } ?: JsonObject(emptyMap())

fun Route.authRoutes() = route("/auth/v1") {
    get("/settings") {
        call.reply(obj("external" to obj("email" to true, "anonymous_users" to true, "google" to true, "apple" to true,
            "facebook" to true, "azure" to true), "disable_signup" to false, "mailer_autoconfirm" to false))
    }
    post("/otp") {
        val b = call.body()
        val email = b.str("email") ?: throw HttpError(400, obj("code" to 400, "error_code" to "validation_failed", "msg" to "Only email one-time codes are served here"))
        Auth.sendOtp(email, b["data"] as? JsonObject)
        call.reply(JsonObject(emptyMap()))
    }
    post("/verify") {
        val b = call.body()
        val caller = runCatching { call.uid() }.getOrNull()
        call.reply(Auth.verify(b.str("type") ?: "email", b.str("email") ?: "", b.str("token") ?: "", caller))
    }
    post("/signup") {
        val b = call.body()
        val email = b.str("email")
        val u = if (email == null) Auth.createUser(null, "anonymous", b["data"] as? JsonObject) else {
            if (Auth.userByEmail(email) != null) throw HttpError(422, obj("code" to 422, "error_code" to "user_already_exists", "msg" to "User already registered"))
            Auth.createUser(email, "email", b["data"] as? JsonObject).also { u ->
                synchronized(Db) { Db.rows("auth.passwords").add(obj("user_id" to u.str("id"), "hash" to sha256b64url(b.str("password") ?: ""))); Db.touch() }
            }
        }
        // Unlike GoTrue with autoconfirm off, email signup here marks the address confirmed and
        // returns a session at once.
        call.reply(Auth.session(u, if (email == null) "anonymous" else "password"))
    }
    post("/token") {
        val b = call.body()
        val s = when (call.request.queryParameters["grant_type"]) {
            "refresh_token" -> Auth.refresh(b.str("refresh_token") ?: "")
            "pkce" -> Auth.exchange(b.str("auth_code") ?: "", b.str("code_verifier"))
            "password" -> {
                val u = Auth.userByEmail(b.str("email") ?: "")
                val ok = u != null && synchronized(Db) { Db.rows("auth.passwords").any { it.str("user_id") == u.str("id") && it.str("hash") == sha256b64url(b.str("password") ?: "") } }
                if (!ok) throw HttpError(400, obj("code" to 400, "error_code" to "invalid_credentials", "msg" to "Invalid login credentials"))
                Auth.session(u!!, "password")
            }
            "id_token" -> Auth.session(Auth.providerUser(b.str("provider") ?: "apple"), "oauth")
            else -> throw HttpError(400, obj("code" to 400, "error_code" to "unsupported_grant_type", "msg" to "unsupported grant type"))
        }
        call.reply(s)
    }
    get("/user") { call.reply(Auth.user(call.uid(true)!!)!!) }
    put("/user") { call.reply(Auth.updateUser(call.uid(true)!!, call.body())) }
    post("/logout") {
        val sid = call.sessionId()
        val uid = runCatching { call.uid() }.getOrNull()
        synchronized(Db) {
            Db.rows("auth.refresh_tokens").removeIf { if (call.request.queryParameters["scope"] == "global") it.str("user_id") == uid else it.str("session_id") == sid }
            Db.touch()
        }
        call.respond(HttpStatusCode.NoContent)
    }
    get("/authorize") {
        val q = call.request.queryParameters
        val provider = q["provider"] ?: "google"
        val redirect = q["redirect_to"] ?: "login-callback://parrotnotes"
        val u = Auth.providerUser(provider)
        println("OAuth stand-in: $provider signs in as ${u.str("email")}")
        val challenge = q["code_challenge"]
        val target = if (challenge != null) {
            val code = Auth.issueCode(u.str("id")!!, challenge, q["code_challenge_method"])
            redirect + (if ('?' in redirect) "&" else "?") + "code=" + code
        } else {
            val s = Auth.session(u, "oauth")
            redirect + "#" + listOf("access_token", "refresh_token", "expires_in", "expires_at", "token_type")
                .joinToString("&") { "$it=${s.str(it)!!.encodeURLParameter()}" } + "&type=signup"
        }
        call.respondRedirect(target)
    }
}
