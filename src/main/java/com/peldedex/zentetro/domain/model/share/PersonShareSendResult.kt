/*
 * One email's send status; share is nullable, so readers must handle null.
 */
package com.peldedex.zentetro.domain.model.share

data class PersonShareSendResult(
    val email: String,
    val status: PersonShareSendStatus,
    val share: NotePersonShare?,
)
