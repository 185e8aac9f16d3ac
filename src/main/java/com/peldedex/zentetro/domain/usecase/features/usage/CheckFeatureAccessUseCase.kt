/*
 * Decides whether the user may use a gated feature, returning Allowed or a result naming the limit
 * that blocked it. block reads the subscription flag once and routes each FeatureGate to one of
 * five checks: a usage-counter check, the AI-powered recording quota, chat thread or chat message
 * counts queried from the database, or a Pro-only switch. These checks only read state; recording
 * usage is left to callers.
 */
package com.peldedex.zentetro.domain.usecase.features.usage

import com.aallam.openai.api.core.Role
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.chat.ChatMessageStatus
import com.peldedex.zentetro.domain.model.usage.FeatureAccessResult
import com.peldedex.zentetro.domain.model.usage.FeatureGate
import com.peldedex.zentetro.domain.model.usage.UsageCounterType
import com.peldedex.zentetro.domain.repository.local.usage.AiPoweredRecordingRepository
import com.peldedex.zentetro.domain.repository.local.usage.UsageRepository
import com.peldedex.zentetro.domain.usecase.base.BaseUseCase

import kotlinx.coroutines.CoroutineDispatcher

class CheckFeatureAccessUseCase(
    private val billingRepository: IBillingRepository,
    private val usageRepository: UsageRepository,
    private val aiPoweredRecordingRepository: AiPoweredRecordingRepository,
    private val database: ZenteTroDatabase,
    dispatcher: CoroutineDispatcher,
) : BaseUseCase<FeatureGate, FeatureAccessResult>(dispatcher) {

    override suspend fun block(param: FeatureGate): FeatureAccessResult {
        // Read once so every check in this call sees the same Pro status.
        val isPro = billingRepository.isSubscribed.value

        // There is no else branch, so a new FeatureGate subtype must be routed here before this
        // compiles; counter-backed gates ignore isPro and rely on tierLimit alone.
        return when (param) {
            is FeatureGate.AiPoweredRecording ->
                checkAiPoweredRecording(isPro, param.recordingId)
            is FeatureGate.CreateChatThread ->
                checkChatThreadLimit(isPro, param.recordingId)
            is FeatureGate.SendChatMessage ->
                checkChatMessageLimit(isPro, param.chatId)
            is FeatureGate.StartRecording ->
                checkCounter(UsageCounterType.RECORDING_MINUTES, param.recordingDurationMinutes)
            is FeatureGate.AudioImport ->
                checkCounter(UsageCounterType.AUDIO_IMPORTS, 1.0)
            is FeatureGate.ShareToAppImport ->
                checkCounter(UsageCounterType.SHARE_TO_APP_IMPORTS, 1.0)

            // Pro-only features
            is FeatureGate.CustomTemplate -> checkProOnly(isPro, "custom_template")
            is FeatureGate.SemanticSearch -> checkProOnly(isPro, "semantic_search")
            is FeatureGate.MultilingualTranscription -> checkProOnly(isPro, "multilingual")
            is FeatureGate.SpeakerIdentification -> checkProOnly(isPro, "speaker_id")
            is FeatureGate.ExportPdf -> checkProOnly(isPro, "export_pdf")
            is FeatureGate.McpClaude -> checkProOnly(isPro, "mcp_claude")
            is FeatureGate.McpChatGpt -> checkProOnly(isPro, "mcp_chatgpt")
            is FeatureGate.AdFree -> checkProOnly(isPro, "ad_free")
            is FeatureGate.OfflineTranscription -> checkProOnly(isPro, "offline_transcription")
            is FeatureGate.SpeakerRename -> checkProOnly(isPro, "speaker_rename")
            is FeatureGate.ExportAudio -> checkProOnly(isPro, "export_audio")
            is FeatureGate.ExportDocx -> checkProOnly(isPro, "export_docx")
            is FeatureGate.ExportSrt -> checkProOnly(isPro, "export_srt")
            is FeatureGate.RemoveBranding -> checkProOnly(isPro, "remove_branding")
        }
    }

    /**
     * A recording already counted in the current period never costs a second slot.
     */
    private suspend fun checkAiPoweredRecording(
        isPro: Boolean,
        recordingId: Long,
    ): FeatureAccessResult {
        if (isPro) return FeatureAccessResult.Allowed

        // No counter means no quota is enforced.
        val counter = usageRepository.getCounter(UsageCounterType.AI_POWERED_RECORDINGS)
            ?: return FeatureAccessResult.Allowed

        // The lookup is keyed on the counter's periodStart as well as the recording.
        val isExisting = aiPoweredRecordingRepository
            .isRecordingAiPowered(recordingId, counter.periodStart)

        if (isExisting) {
            return FeatureAccessResult.Allowed
        }

        // With used 3 and tierLimit 3, wouldBeTotal is 4 and the result is
        // AiRecordingLimitReached(3, 3); with used 2 it is allowed.
        val wouldBeTotal = counter.used + 1
        return if (wouldBeTotal <= counter.tierLimit) {
            FeatureAccessResult.Allowed
        } else {
            FeatureAccessResult.AiRecordingLimitReached(
                used = counter.used,
                limit = counter.tierLimit,
            )
        }
    }

    /**
     * The cap is per recording, 10 threads for Pro and 2 otherwise; the query takes the id as a
     * string.
     */
    private fun checkChatThreadLimit(isPro: Boolean, recordingId: Int): FeatureAccessResult {
        val maxThreads: Int = if (isPro) 10 else 2
        val currentThreads: Int = database.chatEntityQueries
            .countChatsForRecording(recordingId.toString())
            .executeAsOne()
            .toInt()

        // Strict less-than: a free user with 2 threads is refused a third.
        return if (currentThreads < maxThreads) {
            FeatureAccessResult.Allowed
        } else {
            FeatureAccessResult.ChatThreadLimitReached(
                currentThreads = currentThreads,
                maxThreads = maxThreads,
            )
        }
    }

    private fun checkChatMessageLimit(isPro: Boolean, chatId: String): FeatureAccessResult {
        if (isPro) return FeatureAccessResult.Allowed

        // Free users get 5 user messages per chat; Pro returned above with no cap.
        val maxMessages = 5
        // Only User messages in SENT status count, so assistant replies and messages in other
        // states use none of the allowance.
        val currentMessages: Int = database.chatMessageEntityQueries
            .countChatMessagesWithChatId(chatId, Role.User, ChatMessageStatus.SENT)
            .executeAsOne()
            .toInt()

        // With 4 sent, the fifth is allowed; at 5 the result is ChatMessageLimitReached(5, 5).
        return if (currentMessages < maxMessages) {
            FeatureAccessResult.Allowed
        } else {
            FeatureAccessResult.ChatMessageLimitReached(
                currentMessages = currentMessages,
                maxMessages = maxMessages,
            )
        }
    }

    /**
     * The amount is the requested minutes for recordings and 1.0 per import.
     */
    private suspend fun checkCounter(
        counterType: UsageCounterType,
        amount: Double,
    ): FeatureAccessResult {
        // A missing counter allows access.
        val counter = usageRepository.getCounter(counterType)
            ?: return FeatureAccessResult.Allowed

        // Fitting exactly is allowed; used 25.5, limit 30 and a 5-minute recording give 30.5, so
        // LimitReached reports used 25.5 and limit 30.
        return if (counter.used + amount <= counter.tierLimit) {
            FeatureAccessResult.Allowed
        } else {
            FeatureAccessResult.LimitReached(counterType, counter.used, counter.tierLimit)
        }
    }

    /**
     * featureName is the key returned in ProRequired so callers can tell which feature was
     * refused.
     */
    private fun checkProOnly(
        isPro: Boolean,
        featureName: String,
    ): FeatureAccessResult {
        return if (isPro) {
            FeatureAccessResult.Allowed
        } else {
            FeatureAccessResult.ProRequired(featureName)
        }
    }
}
