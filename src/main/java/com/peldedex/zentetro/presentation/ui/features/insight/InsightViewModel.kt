/*
 * Drives the insight screen for one recording: it loads a stored insight, generates one when none
 * exists, and saves the result. It also shares the insight, exports it to PDF and deletes it. Init
 * starts loadInsight, which reads the recording and the matching insight and fills state. When
 * nothing is stored, loadInsight calls generateInsight, after a feature-access check for every
 * type except SUMMARY. generateInsight streams output through GenerateInsightCollector, then saves
 * whatever currentState.currentInsight holds at the end of the stream. Custom prompts are stored
 * as SUMMARY under the language key "custom:<title>", and load, generate and delete must all build
 * that key the same way.
 */
package com.peldedex.zentetro.presentation.ui.features.insight

import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.domain.model.InsightType
import com.peldedex.zentetro.domain.model.NoteType
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
import com.peldedex.zentetro.domain.model.tips.TipId
import com.peldedex.zentetro.domain.model.usage.FeatureAccessResult
import com.peldedex.zentetro.domain.model.usage.FeatureGate
import com.peldedex.zentetro.domain.repository.local.insight.InsightGeneratorRepository
import com.peldedex.zentetro.domain.repository.local.insight.InsightRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.usecase.features.account.GetProfileNameUseCase
import com.peldedex.zentetro.domain.usecase.features.tips.CompleteTipUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.CheckFeatureAccessUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.MarkRecordingAiPoweredUseCase
import com.peldedex.zentetro.platform.export.PdfExporter
import com.peldedex.zentetro.platform.shareText
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptData
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptSegment
import com.peldedex.zentetro.presentation.ui.features.transcript.model.applySpeakerNamesToTranscriptText
import com.peldedex.zentetro.presentation.utils.formatTranscriptAsMarkdown
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable
import com.peldedex.zentetro.presentation.utils.toUserFriendlyFormat

import io.github.aakira.napier.Napier

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.insight_action_items
import zentetro.composeapp.generated.resources.insight_blog_post
import zentetro.composeapp.generated.resources.insight_email
import zentetro.composeapp.generated.resources.insight_key_points
import zentetro.composeapp.generated.resources.insight_linkedin_post
import zentetro.composeapp.generated.resources.insight_make_notes
import zentetro.composeapp.generated.resources.insight_meeting_report
import zentetro.composeapp.generated.resources.insight_offer_tips
import zentetro.composeapp.generated.resources.insight_sales_bant
import zentetro.composeapp.generated.resources.insight_sales_meddic
import zentetro.composeapp.generated.resources.insight_sales_spin
import zentetro.composeapp.generated.resources.insight_sentiment
import zentetro.composeapp.generated.resources.insight_shopping_list
import zentetro.composeapp.generated.resources.insight_summary
import zentetro.composeapp.generated.resources.insight_translate
import zentetro.composeapp.generated.resources.insight_tweet
import zentetro.composeapp.generated.resources.speaker_you

import org.jetbrains.compose.resources.getString
import org.koin.core.component.KoinComponent

/**
 * recordingId must be a numeric string. It is parsed with toLong for insight storage, feature
 * gates and AI marking, and with toInt for record lookups. customPromptText switches every storage
 * key and the generator call to the custom-prompt path.
 */
class InsightViewModel(
    private val recordingId: String,
    internal val insightTypePassed: InsightType,
    internal val targetLanguagePassed: String? = null,
    private val customPromptText: String? = null,
    internal val customPromptTitle: String? = null,
    private val insightRepository: InsightRepository,
    private val insightGeneratorRepository: InsightGeneratorRepository,
    private val preferenceRepository: UserPreferencesRepository,
    private val recordRepository: RecordRepository,
    private val billingRepository: IBillingRepository,
    private val pdfExporter: PdfExporter,
    private val checkFeatureAccessUseCase: CheckFeatureAccessUseCase,
    private val markRecordingAiPoweredUseCase: MarkRecordingAiPoweredUseCase,
    private val noteFeatureFlagsProvider: NoteFeatureFlagsProvider,
    private val getProfileNameUseCase: GetProfileNameUseCase,
    internal val completeTipUseCase: CompleteTipUseCase,
) : BaseViewModel<InsightContract.Event, InsightContract.State, InsightContract.Effect>(),
    KoinComponent {

    /**
     * ignoreUnknownKeys lets stored segments carry fields that TranscriptSegment lacks. isLenient
     * accepts relaxed JSON, such as unquoted strings, without failing the parse.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    /**
     * Both calls only launch coroutines on screenModelScope, so the constructor returns before any
     * loading or subscription collection happens.
     */
    init {
        loadInsight()
        observeUserSubscription()
    }

    /**
     * The custom prompt fields are in state from the start, so the UI can show the custom title
     * before loadInsight finishes.
     */
    override fun createInitialState(): InsightContract.State {
        return InsightContract.State(
            customPromptText = customPromptText,
            customPromptTitle = customPromptTitle,
        )
    }

    /**
     * Dispatches each UI event. Some cases change state synchronously, while delete, gated
     * generation and PDF export run in screenModelScope coroutines.
     */
    override fun handleEvent(event: InsightContract.Event) {
        when (event) {
            InsightContract.Event.OnDismissDialogs -> {
                // Clears both dialog flags at once. featureAccessResult is reset separately by
                // DismissUpgradePrompt.
                setState {
                    copy(
                        showDeleteDialog = false,
                        showPremiumDialog = false,
                    )
                }
            }

            InsightContract.Event.ShowDeleteWarningDialog -> {
                setState {
                    copy(
                        showDeleteDialog = true,
                    )
                }
            }

            // The delete key must match the key used by loadInsight and generateInsight. For
            // example, a custom title "Recap" deletes SUMMARY under "custom:Recap", and a null
            // title deletes under "custom:Custom".
            InsightContract.Event.OnDelete -> {
                screenModelScope.launch {
                    try {
                        insightRepository.deleteInsight(
                            localRecordingId = recordingId.toLong(),
                            insightType = if (customPromptText != null) InsightType.SUMMARY else insightTypePassed,
                            targetLanguage = if (customPromptText != null) "custom:${customPromptTitle ?: "Custom"}" else targetLanguagePassed
                        )

                        // The screen navigates back only after deleteInsight returns without
                        // throwing. Any exception instead produces the failure message.
                        setEffect {
                            InsightContract.Effect.NavigateBack
                        }
                    } catch (e: Exception) {
                        // Show error message
                        setEffect {
                            InsightContract.Effect.ShowMessage("Failed to delete insight")
                        }
                    }
                }
            }

            InsightContract.Event.OnCopy -> {
                // This branch only emits the confirmation message. No clipboard write happens in
                // this method.
                setEffect {
                    InsightContract.Effect.ShowMessage("Insight copied to clipboard")
                }
            }

            InsightContract.Event.OnGenerateInsight -> {
                // SUMMARY skips the access check entirely, matching the automatic path in
                // loadInsight.
                if (insightTypePassed == InsightType.SUMMARY) {
                    generateInsight()
                } else {
                    // Non-summary insight types are gated by AI feature access up-front.
                    screenModelScope.launch {
                        val gate = FeatureGate.AiPoweredRecording(recordingId = recordingId.toLong())
                        // A failed access check falls back to Allowed, so an error in the check
                        // lets generation proceed rather than blocking it.
                        val access = checkFeatureAccessUseCase(gate)
                            .getOrElse { FeatureAccessResult.Allowed }
                        if (access !is FeatureAccessResult.Allowed &&
                            access !is FeatureAccessResult.AllowedByok
                        ) {
                            // A blocking result is parked in state and generation stops.
                            // DismissUpgradePrompt clears featureAccessResult again.
                            setState { copy(featureAccessResult = access) }
                        } else {
                            generateInsight()
                        }
                    }
                }
            }

            is InsightContract.Event.OnShareClick -> {
                // Format content from the already parsed data or re-parse
                val data = currentState.insightData ?: parseInsightData(event.content)
                // Uses the insightData parsed at load time when present. Otherwise it parses the
                // event content, so segmented JSON is still rendered as Markdown instead of raw
                // JSON.
                val textToShare = formatTranscriptAsMarkdown(data)
                shareText(textToShare)
            }

            is InsightContract.Event.OnExportToPdf -> {
                // Format content from the already parsed data or re-parse
                val data = currentState.insightData ?: parseInsightData(event.content)
                // Export uses the same Markdown formatting as sharing, so the PDF matches the
                // shared text.
                val formattedContent = formatTranscriptAsMarkdown(data)
                exportToPdf(formattedContent)
            }

            InsightContract.Event.DismissUpgradePrompt -> {
                // Only the access result is cleared. The user must send OnGenerateInsight again to
                // retry generation.
                setState { copy(featureAccessResult = null) }
            }
        }
    }

    private fun observeUserSubscription() {
        // Collects for as long as screenModelScope lives and mirrors every emitted subscription
        // value into userIsSubscribed.
        screenModelScope.launch {
            billingRepository.isSubscribed.collect { subscribed ->
                setState { copy(userIsSubscribed = subscribed) }
            }
        }
    }

    /**
     * Only content that, once trimmed, starts with "[" and ends with "]" is decoded as a segment
     * list. For example, "  [{...}]  " becomes Segmented and "[]" becomes Segmented with no
     * segments. Plain "Hello" becomes PlainText, and so does "[oops]", because decoding throws and
     * the catch takes over. PlainText always keeps the original untrimmed content.
     */
    internal fun parseInsightData(content: String): TranscriptData {
        return try {
            // Try to parse as JSON array of TranscriptSegment
            val trimmed = content.trim()
            Napier.d("Parsing insight data. Content length: ${trimmed.length}, starts with '[': ${trimmed.startsWith("[")}, ends with ']': ${trimmed.endsWith("]")}")

            if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                val segments = json.decodeFromString(ListSerializer(TranscriptSegment.serializer()), trimmed)
                Napier.d("Successfully parsed ${segments.size} segments from JSON")
                TranscriptData.Segmented(segments)
            } else {
                Napier.d("Content is not JSON array format, treating as plain text")
                // If not JSON, treat as plain text
                TranscriptData.PlainText(content)
            }
        } catch (e: Exception) {
            Napier.w("Failed to parse insight as JSON, treating as plain text: ${e.message}")
            // If parsing fails, treat as plain text
            TranscriptData.PlainText(content)
        }
    }

    private fun exportToPdf(content: String) {
        screenModelScope.launch {
            try {
                // Missing metadata is not an error. The name falls back to "Insight" and the date
                // falls back to an empty string.
                val recording = recordRepository.getRecordingMetadata(recordingId.toInt()).getOrNull()
                val recordingName = recording?.displayName ?: "Insight"
                val dateTime = recording?.dateTime?.toUserFriendlyFormat() ?: ""
                // The title comes from state.insightType, which loadInsight sets to
                // insightTypePassed. A custom-prompt insight is therefore titled by the passed
                // type, not by its custom title.
                val insightType = currentState.insightType
                // The when is an expression over InsightType, so adding an enum entry requires a
                // new branch here before the code compiles.
                val titleRes = when (insightType) {
                    InsightType.TRANSLATE -> Res.string.insight_translate
                    InsightType.SUMMARY -> Res.string.insight_summary
                    InsightType.KEY_POINTS -> Res.string.insight_key_points
                    InsightType.ACTION_ITEMS -> Res.string.insight_action_items
                    InsightType.MEETING_REPORT -> Res.string.insight_meeting_report
                    InsightType.TWEET -> Res.string.insight_tweet
                    InsightType.LINKEDIN_POST -> Res.string.insight_linkedin_post
                    InsightType.BLOG_POST -> Res.string.insight_blog_post
                    InsightType.EMAIL -> Res.string.insight_email
                    InsightType.SENTIMENT -> Res.string.insight_sentiment
                    InsightType.OFFER_TIPS -> Res.string.insight_offer_tips
                    InsightType.MAKE_NOTES -> Res.string.insight_make_notes
                    InsightType.SHOPPING_LIST -> Res.string.insight_shopping_list
                    InsightType.SALES_MEDDIC -> Res.string.insight_sales_meddic
                    InsightType.SALES_SPIN -> Res.string.insight_sales_spin
                    InsightType.SALES_BANT -> Res.string.insight_sales_bant
                }
                val insightTitle = getString(titleRes)
                // The title joins the localized type name and the recording name with " - ", for
                // example "<summary title> - Team sync".
                val fullTitle = "$insightTitle - $recordingName"
                // A failed Result and a thrown exception both end in the same user message. Only
                // the log text differs.
                pdfExporter.exportMarkdownToPdf(fullTitle, content, dateTime).onFailure { error ->
                    Napier.e("PDF export failed", error)
                    setEffect { InsightContract.Effect.ShowMessage("PDF export failed") }
                }
            } catch (e: Exception) {
                Napier.e("Error exporting PDF", e)
                setEffect { InsightContract.Effect.ShowMessage("PDF export failed") }
            }
        }
    }

    private fun loadInsight() {
        screenModelScope.launch {
            // isLoading is turned off on success or on exception. If the recording lookup returns
            // nothing, the early return leaves isLoading unchanged.
            setState { copy(isLoading = true) }

            try {
                val recording = recordRepository.getRecording(recordingId.toInt()).getOrNull()
                    ?: return@launch
                Napier.d("targetLanguagePassed: $targetLanguagePassed")
                Napier.d("insightTypePassed: $insightTypePassed")
                // This is the same custom-prompt key mapping used in delete and save. With
                // customPromptTitle null, the language becomes "custom:Custom".
                val effectiveInsightType = if (customPromptText != null) InsightType.SUMMARY else insightTypePassed
                val effectiveLanguage = if (customPromptText != null) "custom:${customPromptTitle ?: "Custom"}" else targetLanguagePassed

                // A non-null language picks the language-specific query, so custom prompts and
                // translations never match a plain entry of the same type. first() reads one
                // snapshot and does not keep observing later changes.
                val insight = if (effectiveLanguage != null) {
                    insightRepository.getInsightByTypeAndRecordingIdAndLanguage(
                        localRecordingId = recordingId.toLong(),
                        insightType = effectiveInsightType,
                        targetLanguage = effectiveLanguage
                    ).first()
                } else {
                    insightRepository.getInsightByTypeAndRecordingId(
                        localRecordingId = recordingId.toLong(),
                        insightType = effectiveInsightType
                    ).first()
                }

                Napier.d("insight: $insight")
                // The state update is switched to the Main dispatcher explicitly. The follow-up
                // generation logic below runs back on the launching context.
                withContext(Dispatchers.Main) {
                    setState {
                        copy(
                            isLoading = false,
                            insightType = insightTypePassed,
                            recordingName = recording.displayName,
                            currentInsight = insight?.content ?: "",
                            insightData = insight?.content?.let { parseInsightData(it) },
                        )
                    }
                }
                // Generate the insight when none is stored yet
                if (insight == null) {
                    // The automatic first generation follows the same rule as OnGenerateInsight:
                    // SUMMARY goes straight through, and other types need Allowed or AllowedByok.
                    // A failed check also counts as Allowed here.
                    if (insightTypePassed == InsightType.SUMMARY) {
                        generateInsight()
                    } else {
                        // Non-summary insight types are gated by AI feature access up-front.
                        val gate = FeatureGate.AiPoweredRecording(recordingId = recordingId.toLong())
                        val access = checkFeatureAccessUseCase(gate)
                            .getOrElse { FeatureAccessResult.Allowed }
                        if (access !is FeatureAccessResult.Allowed &&
                            access !is FeatureAccessResult.AllowedByok
                        ) {
                            setState {
                                copy(isLoading = false, featureAccessResult = access)
                            }
                        } else {
                            generateInsight()
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception from lookup, query, parsing or generation scheduling ends up here.
                // generateInsight runs in its own coroutine, so its failures are handled there
                // instead.
                setEffect {
                    InsightContract.Effect.ShowMessage("Failed to load insight")
                }
                setState { copy(isLoading = false) }
            }
        }
    }

    /**
     * Text notes are sent as-is. Recorded notes send their transcript bytes decoded as UTF-8,
     * optionally rewritten with speaker names. A missing recording, text, transcript or
     * name-applied result returns silently, and isGeneratingInsight stays unset.
     */
    private fun generateInsight() {
        screenModelScope.launch {
            try {
                val recording = recordRepository.getRecording(recordingId.toInt()).getOrNull()
                    ?: return@launch

                val textToProcess = if (recording.noteType == NoteType.TEXT.type) {
                    recording.textContent ?: return@launch
                } else {
                    // Apply speaker names to the transcript before sending it for generation.
                    val applyNames = noteFeatureFlagsProvider.current().speakerNamesUiEnabled
                    // The profile name and the localized "you" label are fetched only when the
                    // speaker-names flag is on. Otherwise both stay null and are never used.
                    val profileName = if (applyNames) getProfileNameUseCase(Unit).getOrNull() else null
                    val speakerYou = if (applyNames) getStringOutsideComposable(Res.string.speaker_you) else null
                    val rawTranscript = recording.transcript?.decodeToString() ?: return@launch
                    if (applyNames) {
                        applySpeakerNamesToTranscriptText(rawTranscript, recording.speakerNames, speakerYou, profileName)
                            ?: return@launch
                    } else {
                        rawTranscript
                    }
                }

                // The generating flag is raised only after source text is resolved, so silent
                // early returns never leave a spinner running.
                setState { copy(isGeneratingInsight = true) }

                // Custom prompts bypass insightType and targetLanguage completely. Only the prompt
                // text and title, defaulting to "Custom", reach the generator.
                val insightFlow = if (customPromptText != null) {
                    insightGeneratorRepository.generateCustomInsight(
                        transcript = textToProcess,
                        customPrompt = customPromptText,
                        customTitle = customPromptTitle ?: "Custom"
                    )
                } else {
                    insightGeneratorRepository.generateInsight(
                        transcript = textToProcess,
                        insightType = insightTypePassed,
                        targetLanguage = targetLanguagePassed
                    )
                }

                // collect suspends until the generator flow completes. The collector receives this
                // view model, and saving only starts after the whole stream has been consumed.
                insightFlow.collect(GenerateInsightCollector(this@InsightViewModel))

                // Save to database
                val saveInsightType = if (customPromptText != null) InsightType.SUMMARY else insightTypePassed
                // The save key must equal the one loadInsight queries, or the next visit would not
                // find the insight and would generate it again.
                val saveTargetLanguage = if (customPromptText != null) "custom:${customPromptTitle ?: "Custom"}" else targetLanguagePassed

                // The stored content is read from state at this moment, not from the flow itself.
                insightRepository.insertInsight(
                    localRecordingId = recordingId.toLong(),
                    insightType = saveInsightType,
                    content = currentState.currentInsight,
                    targetLanguage = saveTargetLanguage
                )

                // Mark this recording as AI-powered
                markRecordingAiPoweredUseCase(recordingId.toLong())

                // Generation also marks the AI chat step as completed in preferences, then
                // completes two tips in a separate coroutine. The flag reset below therefore does
                // not wait for the tip updates.
                preferenceRepository.setAiChatCompleted()
                completeTips(TipId.NOTE_INSIGHTS, TipId.NOTE_ASK)
                setState { copy(isGeneratingInsight = false) }
            } catch (e: Exception) {
                // An exception from any step reaches this catch, including after the insert has
                // already succeeded. The flag is reset and the same generic message is shown in
                // every case.
                Napier.e("Failed to generate insight", e)
                setState { copy(isGeneratingInsight = false) }
                setEffect {
                    InsightContract.Effect.ShowMessage("Failed to generate insight")
                }
            }
        }
    }

    /**
     * The ids are completed one after another in argument order, inside one new coroutine on
     * screenModelScope.
     */
    private fun completeTips(vararg ids: TipId) {
        screenModelScope.launch {
            ids.forEach { completeTipUseCase(it) }
        }
    }
}
