/*
 * Unchecked exception carrying an optional status and code beside its message.
 */
package com.peldedex.zentetro.data.remote.share.sharednotes

class NoteAccessApiException(
    message: String,
    val status: Int? = null,
    val code: String? = null,
) : RuntimeException(message)
