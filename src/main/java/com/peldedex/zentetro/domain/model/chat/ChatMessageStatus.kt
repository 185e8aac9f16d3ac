/*
 * Enumerates stored chat message states; isFailed compares against FAILED.
 */
package com.peldedex.zentetro.domain.model.chat

enum class ChatMessageStatus {
    LOADING,
    SENT,
    FAILED,
    CONTEXT
}
