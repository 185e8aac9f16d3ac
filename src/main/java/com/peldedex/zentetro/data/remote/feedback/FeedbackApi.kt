package com.peldedex.zentetro.data.remote.feedback

import com.peldedex.zentetro.domain.model.feedback.AppFeedbackDraft
import com.peldedex.zentetro.domain.model.feedback.FeedbackClientInfo

/**
 * 向开发者提交 App 内反馈(意见建议)的远端抽象。
 *
 * - [share] 把反馈连同可选截图一次性提交到 edge function `send-feedback`。
 * - 提交必须带登录 JWT。
 * - 成功即返回(无结果载荷);失败按 HTTP 状态映射为类型化的
 *   [com.peldedex.zentetro.domain.model.feedback.AppFeedbackError]。
 */
interface FeedbackApi {

    /**
     * 提交一条 App 反馈。
     * @param draft 待提交的反馈草稿。
     * @param info 客户端上报的版本/平台等元信息。
     * @throws com.peldedex.zentetro.domain.model.feedback.AppFeedbackError 网络、限流/过大截图、未登录或服务端失败。
     */
    suspend fun share(draft: AppFeedbackDraft, info: FeedbackClientInfo)
}
