/*
 * Declares remote storage of labels and their links to recordings. Labels and label-recording
 * relations are created, renamed, listed and removed per user id, and createLabel may return null.
 */
package com.peldedex.zentetro.domain.repository.remote

import com.peldedex.zentetro.domain.model.label.RecordingLabelRelation
import com.peldedex.zentetro.domain.model.label.RemoteLabel

interface LabelApi {
    suspend fun createLabel(localLabelId: Long, userId: String, name: String): RemoteLabel?
    suspend fun deleteLabel(userId: String, id: Long)
    suspend fun deleteRecordingLinksForLabel(userId: String, labelId: Long)
    suspend fun deleteLinksForRecording(userId: String, localRecordingId: Long)
    suspend fun updateLabel(userId: String, id: Long, name: String)
    suspend fun getUserLabels(userId: String): List<RemoteLabel>
    suspend fun getUserRecordingLabels(userId: String): List<RecordingLabelRelation>
    /**
     * Takes the recording id as Int, while deleteLinksForRecording and removeLabelFromRecording
     * take Long.
     */
    suspend fun assignLabelToRecording(userId: String, localRecordingId: Int, labelId: Long)
    suspend fun removeLabelFromRecording(userId: String, recordingId: Long, labelId: Long)
}
