/*
 * Turns a failed chat send into a ChatSendFailure and computes a free user's remaining questions.
 * Both functions check the quota switch first, so when it is off callers get Generic or null and
 * never a limit state.
 */
package com.peldedex.zentetro.presentation.ui.features.chat

import com.peldedex.zentetro.domain.model.ask.AskError
import com.peldedex.zentetro.domain.model.ask.AskQuota
import com.peldedex.zentetro.domain.model.usage.FeatureAccessResult

/** 免费用户每日 ask 配额默认值。 */
internal const val FREE_DAILY_LIMIT_FALLBACK = 3

/**
 * 依据配额开关与错误类型，把一次 Chat 发送失败归类为 [ChatSendFailure]。
 *
 * - [askOn]=false 时，任何失败都按 [ChatSendFailure.Generic] 处理，不归限额态。
 * - [AskError.DailyLimitFree]：免费用户日配额耗尽。错误里没有配额快照时退到 [latest]，
 *   最后退到默认 used=limit=[FREE_DAILY_LIMIT_FALLBACK]。
 * - [AskError.DailyLimitPro]：[ChatSendFailure.ProLimit]。
 * - [AskError.ServiceBusy]：[ChatSendFailure.Busy]。
 * - 其它错误：[ChatSendFailure.Generic]。
 */
internal fun classifyChatSendFailure(
    error: Throwable?,
    askOn: Boolean,
    latest: AskQuota?,
): ChatSendFailure = when {
    // This branch comes first, so a limit error with the switch off still yields Generic.
    !askOn -> ChatSendFailure.Generic
    error is AskError.DailyLimitFree -> {
        // The error's own snapshot wins. With no snapshot, latest used=2 and limit=5 gives
        // AskDailyLimitReached(2, 5).
        val q = error.quota ?: latest
        ChatSendFailure.FreeLimit(
            FeatureAccessResult.AskDailyLimitReached(
                used = q?.used ?: FREE_DAILY_LIMIT_FALLBACK,
                limit = q?.limit ?: FREE_DAILY_LIMIT_FALLBACK,
            ),
        )
    }
    error is AskError.DailyLimitPro -> ChatSendFailure.ProLimit
    error is AskError.ServiceBusy -> ChatSendFailure.Busy
    else -> ChatSendFailure.Generic
}

/**
 * 免费用户剩余次数。Pro 用户、开关关闭（[askOn]=false）或配额未加载时返回 null。
 */
internal fun freeQuestionsLeft(askOn: Boolean, quota: AskQuota?): Int? = when {
    // When used exceeds limit, the clamp gives 0 instead of a negative count. For example, limit 3
    // and used 5 gives 0.
    !askOn || quota == null || quota.isPro -> null
    else -> (quota.limit - quota.used).coerceAtLeast(0)
}
