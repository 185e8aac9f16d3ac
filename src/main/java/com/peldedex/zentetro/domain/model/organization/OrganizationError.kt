package com.peldedex.zentetro.domain.model.organization

/**
 * Typed domain exception for organization operations, carrying an optional
 * HTTP [status] and error [code].
 */
class OrganizationError(
    message: String,
    val status: Int? = null,
    val code: String? = null,
) : RuntimeException(message)
