/*
 * Pairs per-email send results with a list of NotePersonShare records.
 */
package com.peldedex.zentetro.domain.model.share

data class PersonShareSendOutcome(
    val results: List<PersonShareSendResult>,
    val shares: List<NotePersonShare>,
)
