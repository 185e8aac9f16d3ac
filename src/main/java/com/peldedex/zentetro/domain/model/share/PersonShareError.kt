package com.peldedex.zentetro.domain.model.share

/** Failure of a person-share operation, with optional status and error code. */
class PersonShareError(
    message: String,
    val status: Int? = null,
    val code: String? = null,
) : RuntimeException(message)
