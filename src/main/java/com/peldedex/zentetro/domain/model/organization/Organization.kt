/*
 * Plain value record describing one organization, including its owner id and creation instant.
 */
package com.peldedex.zentetro.domain.model.organization

import kotlin.time.Instant

data class Organization(
    val id: String,
    val name: String,
    val slug: String,
    val ownerId: String,
    val createdAt: Instant,
)
