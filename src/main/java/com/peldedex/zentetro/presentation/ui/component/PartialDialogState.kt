package com.peldedex.zentetro.presentation.ui.component

import com.peldedex.zentetro.domain.model.PartialAction
import com.peldedex.zentetro.domain.model.PartialReason

/**
 * UI state of the partial-recording dialog.
 *
 * 录音不完整时弹窗的 UI 状态。
 */
data class PartialDialogState(
    /** Recording id / 录音 id */
    val recordingId: Int,
    /** Recorded duration label / 录制时长文本 */
    val durationLabel: String,
    /** Transcribed minutes / 已转写分钟数 */
    val transcribedMinutes: Int,
    /** Why transcription is partial / 不完整原因 */
    val reason: PartialReason,
    /** Currently-selected action / 当前选中的操作 */
    val action: PartialAction,
    /** Whether a submission is in progress / 是否正在提交 */
    val isSubmitting: Boolean = false,
)
