package com.peldedex.zentetro.data.remote.organization

import com.peldedex.zentetro.BuildKonfig
import com.peldedex.zentetro.domain.model.organization.Organization
import com.peldedex.zentetro.domain.model.organization.OrganizationInvite
import com.peldedex.zentetro.domain.model.organization.OrganizationMember
import com.peldedex.zentetro.domain.model.organization.RecordingShare
import com.peldedex.zentetro.domain.model.organization.SharedRecordingView
import io.github.aakira.napier.Napier
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.ktor.client.HttpClient
import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * The injected HttpClient needs Ktor's HttpTimeout plugin for stdTimeout and a JSON
 * content-negotiation plugin for setBody with request objects. The class holds no mutable state,
 * so calls share only the URLs, the key and the Json configuration.
 */
class OrganizationApiImpl(
    private val httpClient: HttpClient,
    private val supabaseClient: SupabaseClient,
) : OrganizationApi {

    /**
     * Base for the edge function endpoints; each method appends a function name such as
     * org-create.
     */
    private val baseUrl = "${BuildKonfig.SUPABASE_PROJECT_URL}/functions/v1"
    /**
     * PostgREST table endpoint, used only by fetchMyOrganization and fetchSharedRecordings.
     */
    private val restUrl = "${BuildKonfig.SUPABASE_PROJECT_URL}/rest/v1"
    /**
     * Sent as the apikey header on PostgREST calls only; edge-function calls carry just the Bearer
     * token.
     */
    private val anonKey = BuildKonfig.SUPABASE_ANON_KEY

    /**
     * ignoreUnknownKeys lets the server add fields without breaking decoding, and isLenient
     * accepts looser JSON such as unquoted strings.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    /**
     * Called first in every public method, so a signed-out user fails with
     * OrganizationApiException before any network request is made.
     */
    private fun requireToken(): String =
        supabaseClient.auth.currentAccessTokenOrNull()
            ?: throw OrganizationApiException(
                "JWT token is not available. User might not be logged in.",
            )

    private fun HttpRequestBuilder.authHeaders(token: String) {
        header(HttpHeaders.Authorization, "Bearer $token")
    }

    /**
     * PostgREST requests carry the project apikey as well as the user's Bearer token.
     */
    private fun HttpRequestBuilder.postgrestHeaders(token: String) {
        header(HttpHeaders.Authorization, "Bearer $token")
        header("apikey", anonKey)
    }

    /**
     * Applies the same 30-second request, connect and socket limits to every call.
     */
    private fun HttpRequestBuilder.stdTimeout() {
        timeout {
            requestTimeoutMillis = 30_000
            connectTimeoutMillis = 30_000
            socketTimeoutMillis = 30_000
        }
    }

    /**
     * Returns silently for any 2xx status; otherwise it logs and throws. Reading the body is
     * wrapped in runCatching, so a failed read yields an empty body instead of a second exception.
     */
    private suspend fun ensureOk(response: HttpResponse, op: String) {
        if (response.status.isSuccess()) return
        val body = runCatching { response.bodyAsText() }.getOrDefault("")
        Napier.e(
            "OrganizationApi $op failed: status=${response.status.value} body=$body",
        )
        // Parse a structured error body so the error code and organization
        // names can be passed on with the exception.
        val parsed = runCatching { json.parseToJsonElement(body) as? JsonObject }.getOrNull()
        // Example: status 409 with body {"code":"x"} gives status 409, code "x" and both
        // organization names null. A non-JSON or empty body makes parsed null, so all three fields
        // are null. Only the first 200 body characters go into the message.
        throw OrganizationApiException(
            message = "$op failed: ${response.status.value} ${body.take(200)}",
            status = response.status.value,
            code = parsed.stringField("code"),
            currentOrganizationName = parsed.stringField("current_organization_name"),
            inviteOrganizationName = parsed.stringField("invite_organization_name"),
        )
    }

    /**
     * Returns a field only when it is a JSON string. {"code":42} and {"code":null} both give null,
     * as do a missing key and a null receiver.
     */
    private fun JsonObject?.stringField(name: String): String? {
        val element: JsonElement = this?.get(name) ?: return null
        val primitive = element as? JsonPrimitive ?: return null
        return if (primitive.isString) primitive.content else null
    }

    override suspend fun createOrganization(name: String): Organization {
        val token = requireToken()
        val response = httpClient.post("$baseUrl/org-create") {
            authHeaders(token)
            contentType(ContentType.Application.Json)
            setBody(CreateOrgRequest(name = name))
            stdTimeout()
        }
        ensureOk(response, "org-create")
        // The reply wraps the organization in an outer object, so the inner organization is
        // unwrapped before mapping.
        val wrapper = json.decodeFromString<OrgWrapper>(response.bodyAsText())
        return wrapper.organization.toDomain()
    }

    override suspend fun listMembers(
        orgId: String,
    ): Pair<List<OrganizationMember>, List<OrganizationInvite>> {
        val token = requireToken()
        val response = httpClient.get("$baseUrl/org-list-members?organization_id=$orgId") {
            authHeaders(token)
            stdTimeout()
        }
        ensureOk(response, "org-list-members")
        val payload = json.decodeFromString<MembersAndInvitesResponse>(response.bodyAsText())
        // Members and pending invites arrive in one payload; the pair keeps that order, members
        // first.
        return payload.members.map { it.toDomain() } to payload.invites.map { it.toDomain() }
    }

    override suspend fun inviteMember(orgId: String, email: String): OrganizationInvite {
        val token = requireToken()
        val response = httpClient.post("$baseUrl/org-invite") {
            authHeaders(token)
            contentType(ContentType.Application.Json)
            setBody(InviteRequest(organizationId = orgId, email = email))
            stdTimeout()
        }
        ensureOk(response, "org-invite")
        val payload = json.decodeFromString<InviteWrapper>(response.bodyAsText())
        // emailDelivered comes from the wrapper rather than from the invite object, so it is
        // copied onto the mapped invite.
        return payload.invite.toDomain().copy(emailDelivered = payload.emailDelivered)
    }

    /**
     * Sends no parameters, so the token alone identifies whose invites are listed.
     */
    override suspend fun listPendingInvitesForMe(): List<OrganizationInvite> {
        val token = requireToken()
        val response = httpClient.get("$baseUrl/org-invite-list-pending") {
            authHeaders(token)
            stdTimeout()
        }
        ensureOk(response, "org-invite-list-pending")
        val payload = json.decodeFromString<InvitesListResponse>(response.bodyAsText())
        return payload.invites.map { it.toDomain() }
    }

    /**
     * inviteId and code are both nullable and forwarded unchanged, leaving the choice of which one
     * identifies the invite to the server. The reply carries both the joined organization and the
     * caller's membership, returned as that pair.
     */
    override suspend fun acceptInvite(
        inviteId: String?,
        code: String?,
        switchTeam: Boolean,
    ): Pair<Organization, OrganizationMember> {
        val token = requireToken()
        val response = httpClient.post("$baseUrl/org-invite-accept") {
            authHeaders(token)
            contentType(ContentType.Application.Json)
            setBody(
                AcceptInviteRequest(
                    inviteId = inviteId,
                    code = code,
                    switchTeam = switchTeam,
                ),
            )
            stdTimeout()
        }
        ensureOk(response, "org-invite-accept")
        val payload = json.decodeFromString<AcceptInviteResponse>(response.bodyAsText())
        return payload.organization.toDomain() to payload.member.toDomain()
    }

    override suspend fun removeMember(orgId: String, userId: String) {
        val token = requireToken()
        val response = httpClient.post("$baseUrl/org-remove-member") {
            authHeaders(token)
            contentType(ContentType.Application.Json)
            setBody(RemoveMemberRequest(organizationId = orgId, userId = userId))
            stdTimeout()
        }
        ensureOk(response, "org-remove-member")
    }

    /**
     * Nothing is read on success; only a failure produces output, through the exception from
     * ensureOk.
     */
    override suspend fun leaveOrganization(orgId: String) {
        val token = requireToken()
        val response = httpClient.post("$baseUrl/org-leave") {
            authHeaders(token)
            contentType(ContentType.Application.Json)
            setBody(LeaveOrganizationRequest(organizationId = orgId))
            stdTimeout()
        }
        ensureOk(response, "org-leave")
    }

    override suspend fun shareRecording(
        localRecordingId: Long,
        orgId: String,
    ): RecordingShare {
        val token = requireToken()
        val response = httpClient.post("$baseUrl/org-share-recording") {
            authHeaders(token)
            contentType(ContentType.Application.Json)
            setBody(
                ShareRecordingRequest(
                    organizationId = orgId,
                    localRecordingId = localRecordingId,
                ),
            )
            stdTimeout()
        }
        ensureOk(response, "org-share-recording")
        val payload = json.decodeFromString<ShareWrapper>(response.bodyAsText())
        return payload.share.toDomain()
    }

    /**
     * Uses the same request body type as shareRecording, so only the endpoint differs; no body is
     * read on success.
     */
    override suspend fun unshareRecording(localRecordingId: Long, orgId: String) {
        val token = requireToken()
        val response = httpClient.post("$baseUrl/org-unshare-recording") {
            authHeaders(token)
            contentType(ContentType.Application.Json)
            setBody(
                ShareRecordingRequest(
                    organizationId = orgId,
                    localRecordingId = localRecordingId,
                ),
            )
            stdTimeout()
        }
        ensureOk(response, "org-unshare-recording")
    }

    /**
     * Resolves the user's organization in up to three PostgREST reads. Owned organizations take
     * priority over memberships, and null means neither exists. A failed step throws from ensureOk
     * rather than falling through to the next step.
     */
    override suspend fun fetchMyOrganization(userId: String): Organization? {
        val token = requireToken()

        // 1) Owner — organizations.owner_id = userId
        val ownedResponse = httpClient.get(
            "$restUrl/organizations?select=id,name,slug,owner_id,created_at&owner_id=eq.$userId",
        ) {
            postgrestHeaders(token)
            stdTimeout()
        }
        ensureOk(ownedResponse, "organizations(owner)")
        val owned = json.decodeFromString<List<OrgDto>>(ownedResponse.bodyAsText())
        // If several owned organizations match, the first in server order is returned.
        if (owned.isNotEmpty()) return owned.first().toDomain()

        // 2) Membership — organization_members.user_id = userId AND status = active
        val membershipResponse = httpClient.get(
            "$restUrl/organization_members?select=organization_id,status" +
                "&user_id=eq.$userId&status=eq.active",
        ) {
            postgrestHeaders(token)
            stdTimeout()
        }
        ensureOk(membershipResponse, "organization_members")
        val memberships = json.decodeFromString<List<MembershipRowDto>>(
            membershipResponse.bodyAsText(),
        )
        // With no active membership the lookup ends with null and skips the third request.
        val memberOrgId = memberships.firstOrNull()?.organizationId ?: return null

        val orgResponse = httpClient.get(
            "$restUrl/organizations?select=id,name,slug,owner_id,created_at" +
                "&id=eq.$memberOrgId",
        ) {
            postgrestHeaders(token)
            stdTimeout()
        }
        ensureOk(orgResponse, "organizations(member)")
        val orgs = json.decodeFromString<List<OrgDto>>(orgResponse.bodyAsText())
        // An empty result here also yields null, even though a membership row was found.
        return orgs.firstOrNull()?.toDomain()
    }

    /**
     * Returns one view per share the server lets this token read, newest first through
     * order=shared_at.desc.
     */
    override suspend fun fetchSharedRecordings(): List<SharedRecordingView> {
        val token = requireToken()
        // PostgREST embed: share columns plus the linked user_recording,
        // joined through the named foreign key.
        val select = "id,recording_owner_id,local_recording_id,organization_id," +
            "shared_at,user_recordings!fk_recording_shares_user_recording" +
            "(id,display_name,transcript)"
        val response = httpClient.get(
            "$restUrl/recording_shares?select=$select&order=shared_at.desc",
        ) {
            postgrestHeaders(token)
            stdTimeout()
        }
        ensureOk(response, "recording_shares")
        val rows = json.decodeFromString<List<RecordingShareWithRecordingDto>>(
            response.bodyAsText(),
        )
        // Rows whose embedded user_recordings is null are dropped instead of failing the whole
        // list.
        return rows.mapNotNull { row ->
            val rec = row.userRecordings ?: return@mapNotNull null
            SharedRecordingView(
                recordingId = "${row.recordingOwnerId}:${row.localRecordingId}",
                displayName = rec.displayName.orEmpty(),
                transcriptPreview = rec.transcript?.take(MAX_PREVIEW_CHARS),
                sharedByDisplayName = null,
                organizationId = row.organizationId,
                sharedAt = parseInstant(row.sharedAt),
            )
        }
    }

    companion object {
        /**
         * Upper bound on transcriptPreview length in fetchSharedRecordings.
         */
        private const val MAX_PREVIEW_CHARS = 240
    }
}
