package com.peldedex.zentetro.domain.model.email

/** An address shown as a chip. [error] holds a problem with it, if any. */
data class EmailChip(val email: String, val error: String? = null)
