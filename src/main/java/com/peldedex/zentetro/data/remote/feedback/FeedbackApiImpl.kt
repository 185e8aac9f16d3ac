/*
 * Sends one in-app feedback entry as a multipart POST authenticated with the current access token,
 * then turns the response status into a typed feedback error. share checks for a token first,
 * builds text parts from the draft and client info plus an optional screenshot part, and sets a
 * 30-second limit on the request, connect and socket phases. Transport exceptions become Network
 * errors, while cancellation passes through unchanged. Only status 200 counts as success; any
 * other status is logged with a truncated body and then classified.
 */
package com.peldedex.zentetro.data.remote.feedback

import com.peldedex.zentetro.BuildKonfig
import com.peldedex.zentetro.data.remote.chatproxy.AccessTokenProvider
import com.peldedex.zentetro.domain.model.feedback.AppFeedbackDraft
import com.peldedex.zentetro.domain.model.feedback.AppFeedbackError
import com.peldedex.zentetro.domain.model.feedback.FeedbackClientInfo

import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.plugins.timeout
import io.ktor.client.request.header
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode

import java.util.concurrent.CancellationException

/**
 * HTTP 实现:multipart POST 到 edge function `send-feedback`,以登录 JWT 认证。
 *
 * - `Authorization: Bearer <JWT>`;
 * - multipart 文本字段原样透传;`screenshot`(可选)二进制 part;
 * - 响应 200 即成功;其余按状态映射为 [AppFeedbackError]。
 *
 * 无重试:失败一次即终止。
 */
class FeedbackApiImpl(
    private val httpClient: HttpClient,
    private val tokens: AccessTokenProvider,
    private val url: String = BuildKonfig.SUPABASE_PROJECT_URL + "/functions/v1/send-feedback",
) : FeedbackApi {

    /**
     * The token lookup happens before the form is built, so a signed-out user causes no network
     * traffic at all.
     */
    override suspend fun share(draft: AppFeedbackDraft, info: FeedbackClientInfo) {
        // 拿不到 JWT 视同未登录,不发请求。
        val jwt = tokens.currentAccessTokenOrNull()
            ?: throw AppFeedbackError.NotSignedIn()

        val response = try {
            // Ktor sends this as multipart/form-data with POST, and the lambda after formData
            // configures that single request.
            httpClient.submitFormWithBinaryData(
                url = url,
                formData = formData {
                    // The rating goes out as the text of its numeric value, so a value of 4 is
                    // sent as "4".
                    append("rating", draft.rating.value.toString())
                    // 标签按枚举序排序后以稳定 key 逗号拼接。
                    append(
                        "topics",
                        draft.topics.sortedBy { it.ordinal }.joinToString(",") { it.key },
                    )
                    append("message", draft.message)
                    append("client_id", draft.clientId)
                    append("entry", draft.entry.key)
                    append("app_version", info.appVersion)
                    append("platform", info.platform)
                    append("device", info.device)
                    append("language", info.language)
                    // The screenshot part is added only when the draft carries one; otherwise the
                    // server receives only the text fields.
                    draft.screenshot?.let { shot ->
                        append(
                            key = "screenshot",
                            value = shot.bytes,
                            headers = Headers.build {
                                // The type comes only from the file name's ending: "shot.PNG"
                                // gives image/png, while "shot.jpg" or a name with no extension
                                // gives image/jpeg.
                                append(HttpHeaders.ContentType, contentTypeOf(shot.fileName))
                                append(HttpHeaders.ContentDisposition, "filename=\"${shot.fileName}\"")
                            },
                        )
                    }
                },
            ) {
                header(HttpHeaders.Authorization, "Bearer $jwt")
                timeout {
                    requestTimeoutMillis = TIMEOUT_MS
                    connectTimeoutMillis = TIMEOUT_MS
                    socketTimeoutMillis = TIMEOUT_MS
                }
            }
        } catch (ce: CancellationException) {
            // This catch must come before the Exception catch, because CancellationException is an
            // Exception and would otherwise be reported as a Network error.
            throw ce
        } catch (t: Exception) {
            Napier.e("send-feedback: request failed", t)
            throw AppFeedbackError.Network(t)
        }

        // Other 2xx codes, such as 204, are not treated as success and end up as Server errors.
        if (response.status == HttpStatusCode.OK) return

        // If the body cannot be read it becomes empty, so a 400 then maps to Server rather than
        // ScreenshotInvalid.
        val body = runCatching { response.bodyAsText() }.getOrDefault("")
        Napier.e("send-feedback: ${response.status.value} ${body.take(200)}")

        throw when (response.status) {
            HttpStatusCode.TooManyRequests -> AppFeedbackError.RateLimited()
            HttpStatusCode.PayloadTooLarge -> AppFeedbackError.ScreenshotTooLarge()
            // A 401 from the server is reported the same way as a missing token.
            HttpStatusCode.Unauthorized -> AppFeedbackError.NotSignedIn()
            // 400 且响应体含 screenshot_invalid 时视为截图无效,其余 400 归为 Server。
            HttpStatusCode.BadRequest ->
                if (body.contains(SCREENSHOT_INVALID)) AppFeedbackError.ScreenshotInvalid()
                else AppFeedbackError.Server()
            else -> AppFeedbackError.Server()
        }
    }

    /** 仅用于 multipart part 的 Content-Type 标注。 */
    private fun contentTypeOf(fileName: String): String =
        if (fileName.endsWith(".png", ignoreCase = true)) "image/png" else "image/jpeg"

    private companion object {
        const val TIMEOUT_MS = 30_000L

        /** 服务端返回的截图校验错误码。 */
        const val SCREENSHOT_INVALID = "screenshot_invalid"
    }
}
