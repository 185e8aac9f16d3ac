/*
 * Describes the wire shape of a shared note for kotlinx.serialization; every field may be absent
 * from the input, and only the sharer's name decodes to a non-null default.
 */
package com.peldedex.zentetro.data.remote.share.sharednotes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class NoteDto(
    val title: String? = null,
    @SerialName("date_time") val dateTime: String? = null,
    val duration: Double? = null,
    @SerialName("note_type") val noteType: String? = null,
    val transcript: String? = null,
    @SerialName("text_content") val textContent: String? = null,
    @SerialName("speaker_names") val speakerNames: Map<String, String?>? = null,
    val insights: List<InsightDto>? = null,
    @SerialName("shared_by_name") val sharedByName: String = ""
)
