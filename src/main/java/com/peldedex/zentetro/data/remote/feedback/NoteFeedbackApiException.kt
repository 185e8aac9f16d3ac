package com.peldedex.zentetro.data.remote.feedback

/**
 * note_feedback 请求失败,[code] 为可选的服务端错误码,供 App 层映射为本地化文案。
 */
class NoteFeedbackApiException(
    val code: String?,
    cause: Throwable? = null,
) : Exception("note_feedback request failed (code=$code)", cause)
