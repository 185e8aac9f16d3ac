/*
 * Serializable wrapper whose only field is the list of note items.
 */
package com.peldedex.zentetro.data.remote.share.sharednotes

import kotlinx.serialization.Serializable

@Serializable
internal data class ListResponse(val notes: List<ListItemDto>)
