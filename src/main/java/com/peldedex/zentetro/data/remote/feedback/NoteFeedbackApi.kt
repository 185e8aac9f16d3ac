package com.peldedex.zentetro.data.remote.feedback

/**
 * 用户对 AI 笔记的评分/标签反馈在服务端的远程契约。
 *
 * 所有方法为挂起函数,可在协程上下文中直接调用。
 */
interface NoteFeedbackApi {

    /** 写入(新建/覆盖式更新)用户对某次录音 AI 笔记的反馈,返回服务端行。 */
    suspend fun upsert(dto: NoteFeedbackUpsertDto): NoteFeedbackRow

    /** 拉取该录音的反馈。 */
    suspend fun fetchForRecording(localRecordingId: Int): List<NoteFeedbackRow>
}
