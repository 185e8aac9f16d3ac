package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.feedback.NoteFeedbackTarget
import com.peldedex.zentetro.domain.model.feedback.NoteRating

/**
 * Feedback 用户反馈切片。
 *
 * `feedback`：按 [NoteFeedbackTarget] 键控的评分 map，默认空。
 * `isRatingSaving`：评分保存中标记，默认 false。
 * `reasonsSheet`：原因抽屉状态，null 表示未打开。
 */
data class FeedbackSlice(
    val feedback: Map<NoteFeedbackTarget, NoteRating> = emptyMap(),
    val isRatingSaving: Boolean = false,
    val reasonsSheet: ReasonsSheetState? = null,
)
