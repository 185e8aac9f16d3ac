/*
 * Holds an optional seconds count and reason string; both are nullable.
 */
package com.peldedex.zentetro.domain.model

data class PartialMarker(val seconds: Long?, val reason: String?)
