/*
 * Unchecked error whose optional status and code both default to null when absent.
 */
package com.peldedex.zentetro.data.remote.share.people

class NotePeopleShareApiException(
    message: String,
    val status: Int? = null,
    val code: String? = null,
) : RuntimeException(message)
