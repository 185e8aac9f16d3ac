package com.peldedex.zentetro.presentation.ui.component

/**
 * Result of a partial-recording dialog action: close the dialog (optionally
 * with a message), stay with a message and updated state, or show the
 * upgrade prompt.
 *
 * 部分录音弹窗操作的结果: 关闭 (可附带消息)、停留并展示消息, 或展示升级提示。
 */
sealed interface PartialDialogOutcome {
    data class Close(val message: PartialMessage?) : PartialDialogOutcome
    /**
     * Stay always carries a message and the state to keep showing; Close may have none.
     */
    data class Stay(val message: PartialMessage, val state: PartialDialogState) : PartialDialogOutcome
    data class ShowUpgrade(val state: PartialDialogState) : PartialDialogOutcome
}
