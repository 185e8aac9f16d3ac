package com.peldedex.zentetro.data.local.repository

import com.peldedex.zentetro.data.remote.chatproxy.ChatProxyException
import com.peldedex.zentetro.data.remote.chatproxy.ChatProxyMessage
import com.peldedex.zentetro.data.remote.chatproxy.ChatProxyRequest
import com.peldedex.zentetro.data.remote.chatproxy.toAskErrorOrNull

/** System prompt for chats about a transcript. */
private const val TRANSCRIPT_ASSISTANT_PROMPT =
  "You are an assistant specialized in analyzing transcripts. Provide concise and relevant responses based on the transcript content."

/** Wraps the transcript as reference context for the model. */
internal fun transcriptContext(transcript: String): String =
  "Here is the transcript to reference: $transcript"

/**
 * Builds the proxy request for a chat turn; [purpose] and [tz] are only sent when [askOn] is set.
 */
public fun buildChatRequest(
  askOn: Boolean,
  modelId: String,
  messages: List<ChatProxyMessage>,
  stream: Boolean,
  tz: String,
  purpose: String = "note_chat",
): ChatProxyRequest =
  ChatProxyRequest(
    model = modelId,
    messages = messages,
    stream = stream,
    purpose = if (askOn) purpose else null,
    tz = if (askOn) tz else null,
  )

/**
 * With [askOn], maps [e] to its [com.peldedex.zentetro.domain.model.ask.AskError] when there is one;
 * otherwise returns [e] unchanged.
 */
public fun mapChatProxyFailure(e: ChatProxyException, askOn: Boolean): Exception =
  if (askOn) e.toAskErrorOrNull() ?: e else e
