/*
 * Unchecked exception with a message plus an optional status and code, both null by default.
 */
package com.peldedex.zentetro.data.remote.share.sharednotes

class SharedNotesApiException(
    message: String,
    val status: Int? = null,
    val code: String? = null,
) : RuntimeException(message)
