/*
 * Runs the share and export screen. It seeds the state from optional share content and keeps a
 * formatted preview in step with the chosen format and options. Each format or option change
 * updates state and then calls regeneratePreview, which formats off the main thread and cancels
 * the previous formatting job. Gated formats and branding removal go through a feature-access
 * check, and a denial is stored in featureAccessResult instead of changing the selection.
 * executeShare waits for the pending preview job so the shared text matches the latest options,
 * then dispatches by format and reports the outcome as an effect.
 */
package com.peldedex.zentetro.presentation.ui.features.share

import com.peldedex.zentetro.analytics.logShareExportFormatSelected
import com.peldedex.zentetro.analytics.logShareExportUpgradeShown
import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.domain.model.usage.FeatureAccessResult
import com.peldedex.zentetro.domain.model.usage.FeatureGate
import com.peldedex.zentetro.domain.usecase.features.usage.CheckFeatureAccessUseCase
import com.peldedex.zentetro.platform.shareText
import com.peldedex.zentetro.platform.export.AudioExportManager
import com.peldedex.zentetro.platform.export.DocxExporter
import com.peldedex.zentetro.platform.export.PdfExporter
import com.peldedex.zentetro.platform.share.FileShareManager
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.share.model.ShareContent
import com.peldedex.zentetro.presentation.ui.features.share.model.ShareFormat
import com.peldedex.zentetro.presentation.ui.features.share.model.ShareOptions
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptData
import com.peldedex.zentetro.presentation.utils.ShareFormatEngine
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable
import io.github.aakira.napier.Napier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.share_branding_prefix
import zentetro.composeapp.generated.resources.share_export_heading_summary
import zentetro.composeapp.generated.resources.share_export_heading_transcript

/**
 * shareContent may be null; then the seeded state keeps its defaults, and both regeneratePreview
 * and executeShare return without doing anything.
 */
class ShareViewModel(
    private val shareContent: ShareContent?,
    private val billingRepository: IBillingRepository,
    private val checkFeatureAccessUseCase: CheckFeatureAccessUseCase,
    private val pdfExporter: PdfExporter,
    private val docxExporter: DocxExporter,
    private val audioExportManager: AudioExportManager,
    private val fileShareManager: FileShareManager,
    private val analyticsHelper: AnalyticsHelper
) : BaseViewModel<ShareContract.Event, ShareContract.State, ShareContract.Effect>() {

    /**
     * These strings are resolved once at construction and reused by every buildPreview call,
     * including the calls made on the background dispatcher.
     */
    private val brandingPrefix: String = getStringOutsideComposable(Res.string.share_branding_prefix)
    private val summaryHeading = getStringOutsideComposable(Res.string.share_export_heading_summary)
    private val transcriptHeading = getStringOutsideComposable(Res.string.share_export_heading_transcript)

    /**
     * Holds the latest preview formatting coroutine. regeneratePreview cancels it before starting
     * a new one, and executeShare joins it. It stays null until the first non-audio preview.
     */
    private var previewJob: kotlinx.coroutines.Job? = null

    override fun createInitialState(): ShareContract.State = ShareContract.State()

    init {
        // A missing or blank summary counts as unavailable; for example, "  " gives false, so
        // includeSummary is false whatever includeSummaryDefault says.
        val summaryAvail = shareContent?.summaryMarkdown?.isNotBlank() == true
        // Example: with a summary, includeSummaryDefault true and includeTranscriptDefault false,
        // only the summary is included. With no summary, includeSummary is false and
        // includeTranscript is true. With null content, hasSegments is false, because isInsight ==
        // false fails on null.
        setState {
            copy(
                options = options.copy(
                    includeSummary = summaryAvail && shareContent?.includeSummaryDefault == true,
                    // With a summary, use the content's default; without one the transcript is always included
                    includeTranscript = if (summaryAvail) (shareContent?.includeTranscriptDefault ?: true) else true
                ),
                // Speaker options visible for segmented transcripts but NOT insights
                hasSegments = shareContent?.hasSegments == true || (shareContent?.transcriptData is TranscriptData.Segmented && shareContent?.isInsight == false),
                hasAudio = shareContent?.audioFilePath != null,
                isInsight = shareContent?.isInsight == true,
                contentLabel = shareContent?.contentLabel ?: "",
                recordingName = shareContent?.recordingName ?: "",
                summaryAvailable = summaryAvail,
                transcriptAvailable = shareContent?.transcriptData != null
            )
        }
        // The seeding setState has to come first, because regeneratePreview reads options and
        // selectedFormat from currentState.
        observeUserSubscription()
        regeneratePreview()
    }

    private fun observeUserSubscription() {
        screenModelScope.launch {
            // Collection lasts as long as screenModelScope, and each isSubscribed emission goes to
            // the collector built around this view model.
            billingRepository.isSubscribed.collect(ShareViewModelObserveUserSubscriptionClosure1x1(this@ShareViewModel))
        }
    }

    /**
     * The summary and transcript toggles write the value directly, with no gating, and then
     * rebuild the preview. TogglePreview only flips whether the preview is expanded and does not
     * reformat.
     */
    override fun handleEvent(event: ShareContract.Event) {
        when (event) {
            is ShareContract.Event.SelectFormat -> handleSelectFormat(event.format)
            is ShareContract.Event.ToggleSpeakerNames -> handleToggleSpeakerNames(event.enabled)
            is ShareContract.Event.ToggleTimestamps -> handleToggleTimestamps(event.enabled)
            is ShareContract.Event.ToggleMergeSpeakers -> handleToggleMergeSpeakers(event.enabled)
            is ShareContract.Event.ToggleMonologueMode -> handleToggleMonologueMode(event.enabled)
            is ShareContract.Event.ToggleRemoveBranding -> handleToggleRemoveBranding(event.enabled)
            is ShareContract.Event.ToggleIncludeSummary -> {
                setState { copy(options = options.copy(includeSummary = event.enabled)) }
                regeneratePreview()
            }
            is ShareContract.Event.ToggleIncludeTranscript -> {
                setState { copy(options = options.copy(includeTranscript = event.enabled)) }
                regeneratePreview()
            }
            is ShareContract.Event.TogglePreview -> setState { copy(previewExpanded = !previewExpanded) }
            is ShareContract.Event.OnShareClick -> checkFormatGate(currentState.selectedFormat)
            is ShareContract.Event.DismissUpgradePrompt -> setState { copy(featureAccessResult = null) }
        }
    }

    /**
     * Ungated formats, or any format when the state is pro, apply at once. Otherwise the access
     * check runs in a coroutine. Both paths log the selection along with whether the format is
     * gated.
     */
    private fun handleSelectFormat(format: ShareFormat) {
        val gate = ShareExportGate.gateFor(format)
        if (gate == null || currentState.isPro) {
            analyticsHelper.logShareExportFormatSelected(format.extension, gate != null)
            applyFormat(format)
            return
        }
        screenModelScope.launch {
            // If the access check itself fails, getOrDefault treats the result as Allowed, so an
            // error in the check never blocks the format.
            val result = checkFeatureAccessUseCase(gate).getOrDefault(FeatureAccessResult.Allowed)
            analyticsHelper.logShareExportFormatSelected(format.extension, gate != null)
            if (result is FeatureAccessResult.Allowed) {
                applyFormat(format)
            } else {
                analyticsHelper.logShareExportUpgradeShown(format.extension)
                // Selection stays unchanged; surface upgrade for the gated format
                setState { copy(featureAccessResult = result) }
            }
        }
    }

    /**
     * The order matters: regeneratePreview reads selectedFormat from currentState, so the state
     * must be updated before it runs.
     */
    private fun applyFormat(format: ShareFormat) {
        setState { copy(selectedFormat = format) }
        regeneratePreview()
    }

    private fun handleToggleSpeakerNames(enabled: Boolean) {
        setState { copy(options = options.copy(showSpeakerNames = enabled)) }
        regeneratePreview()
    }

    private fun handleToggleTimestamps(enabled: Boolean) {
        setState { copy(options = options.copy(showTimestamps = enabled)) }
        regeneratePreview()
    }

    private fun handleToggleMergeSpeakers(enabled: Boolean) {
        setState { copy(options = options.copy(mergeSpeakers = enabled)) }
        regeneratePreview()
    }

    /**
     * Turning monologue mode off leaves speaker names and timestamps off; they stay false until
     * toggled again.
     */
    private fun handleToggleMonologueMode(enabled: Boolean) {
        if (enabled) {
            // Monologue mode turns speaker names and timestamps off
            setState { copy(options = options.copy(showSpeakerNames = false, showTimestamps = false, monologueMode = true)) }
        } else {
            setState { copy(options = options.copy(monologueMode = false)) }
        }
        regeneratePreview()
    }

    /**
     * Only enabling branding removal needs the check, and only for non-pro users. Disabling it, or
     * enabling it as pro, applies at once.
     */
    private fun handleToggleRemoveBranding(enabled: Boolean) {
        if (enabled && !currentState.isPro) {
            screenModelScope.launch {
                val result = checkFeatureAccessUseCase(FeatureGate.RemoveBranding)
                    .getOrDefault(FeatureAccessResult.Allowed)
                // As elsewhere, a failed access check defaults to Allowed, which turns branding
                // off.
                if (result is FeatureAccessResult.Allowed) {
                    setState { copy(options = options.copy(removeBranding = true)) }
                    regeneratePreview()
                } else {
                    analyticsHelper.logShareExportUpgradeShown("remove_branding")
                    setState { copy(featureAccessResult = result) }
                }
            }
        } else {
            setState { copy(options = options.copy(removeBranding = enabled)) }
            regeneratePreview()
        }
    }

    /**
     * Does nothing without share content. The audio case updates state synchronously and starts no
     * coroutine.
     */
    private fun regeneratePreview() {
        val content = shareContent ?: return
        val format = currentState.selectedFormat

        // Example: an audioFilePath of "/data/rec/a.m4a" gives a preview of "a.m4a", and with no
        // path the preview is the recordingName. exportContent is cleared and wordCount is set to
        // 0.
        if (format == ShareFormat.AUDIO) {
            setState {
                copy(
                    previewText = content.audioFilePath?.substringAfterLast('/') ?: content.recordingName,
                    exportContent = "",
                    wordCount = 0
                )
            }
            return
        }

        // includeBranding is the inverse of the Remove branding option
        val includeBranding = !currentState.options.removeBranding
        // Options are captured before launching, so the background work uses a fixed snapshot;
        // later changes start a new job.
        val options = currentState.options
        // Cancelling means an older, slower job cannot write its result over a newer one. A
        // cancelled job throws when withContext returns, so it never reaches its setState.
        previewJob?.cancel()
        previewJob = screenModelScope.launch {
            // Formatting runs on Dispatchers.Default. The result is split into preview text,
            // export content and word count, then written back from the launching coroutine.
            val (text, markdown, wordCount) = withContext(
                Dispatchers.Default,
                ShareViewModelRegeneratePreviewClosure2x1(this@ShareViewModel, content, format, options, includeBranding)
            )
            setState { copy(previewText = text, exportContent = markdown, wordCount = wordCount) }
        }
    }

    /**
     * Returns the pair (preview body, export content). For PDF the body is formatted twice, once
     * as TXT for the preview and once as PDF for the export. For every other format both values
     * are the same string.
     */
    internal fun buildPreview(content: ShareContent, format: ShareFormat, options: ShareOptions, includeBranding: Boolean): Pair<String, String> {
        val exportContent = ShareFormatEngine.formatForShare(
            transcriptData = content.transcriptData, format = format, options = options,
            recordingName = content.recordingName, recordingDateTime = content.recordingDateTime,
            includeBranding = includeBranding, brandingPrefix = brandingPrefix,
            summaryMarkdown = content.summaryMarkdown,
            summaryHeading = summaryHeading, transcriptHeading = transcriptHeading,
        )
        // For PDF the preview body is formatted as plain text; the export keeps the PDF-formatted body.
        val previewBody = if (format == ShareFormat.PDF) {
            ShareFormatEngine.formatForShare(
                transcriptData = content.transcriptData, format = ShareFormat.TXT, options = options,
                recordingName = content.recordingName, recordingDateTime = content.recordingDateTime,
                includeBranding = includeBranding, brandingPrefix = brandingPrefix,
                summaryMarkdown = content.summaryMarkdown,
                summaryHeading = summaryHeading, transcriptHeading = transcriptHeading,
            )
        } else {
            exportContent
        }
        return previewBody to exportContent
    }

    private fun checkFormatGate(format: ShareFormat) {
        // When canShare is false the click is ignored and no effect is emitted.
        if (!currentState.canShare) return
        val gate = ShareExportGate.gateFor(format)
        // Unlike format selection, this check does not look at isPro, so gated formats go through
        // the access check on every share.
        if (gate == null) {
            executeShare()
            return
        }
        screenModelScope.launch {
            // A failed check defaults to Allowed here too, so the share goes ahead.
            val result = checkFeatureAccessUseCase(gate).getOrDefault(FeatureAccessResult.Allowed)
            if (result is FeatureAccessResult.Allowed) {
                executeShare()
            } else {
                analyticsHelper.logShareExportUpgradeShown(format.extension)
                setState { copy(featureAccessResult = result) }
            }
        }
    }

    private fun executeShare() {
        val content = shareContent ?: return
        // isExporting is set synchronously, before the coroutine starts, so the UI shows progress
        // at once.
        setState { copy(isExporting = true) }
        screenModelScope.launch {
            previewJob?.join()   // exportContent/previewText must reflect the latest options before formatting
            val result = when (currentState.selectedFormat) {
                // TXT, MARKDOWN and SRT share previewText, while PDF and DOCX use exportContent.
                // runCatching turns an exception from shareText into a failed Result. The file
                // name is the sanitized recording name plus the format's extension.
                ShareFormat.TXT -> runCatching { shareText(currentState.previewText) }
                ShareFormat.MARKDOWN, ShareFormat.SRT -> {
                    val ext = currentState.selectedFormat.extension
                    fileShareManager.shareTextFile(
                        content = currentState.previewText,
                        fileName = "${ShareFormatEngine.sanitizeFileName(content.recordingName)}.$ext",
                        mimeType = currentState.selectedFormat.mimeType,
                    )
                }
                ShareFormat.PDF -> pdfExporter.exportMarkdownToPdf(content.recordingName, currentState.exportContent, content.recordingDateTime)
                // DOCX receives the branding flag separately, in addition to the already formatted
                // exportContent.
                ShareFormat.DOCX -> docxExporter.exportToDocx(content.recordingName, currentState.exportContent, content.recordingDateTime, includeBranding = !currentState.options.removeBranding)
                ShareFormat.AUDIO -> {
                    val path = content.audioFilePath
                    // A missing audio path becomes a failure whose message "No audio file" reaches
                    // ShareError.
                    if (path != null) audioExportManager.exportAudioFile(path)
                    else Result.failure(Exception("No audio file"))
                }
            }
            // Exporting is cleared before the effect is emitted, whether the share succeeded or
            // failed.
            setState { copy(isExporting = false) }
            // A failure with a null message is reported as "Export failed" and is also logged
            // together with the error.
            result.fold(
                onSuccess = { setEffect { ShareContract.Effect.ShareCompleted } },
                onFailure = { error ->
                    Napier.e("Share/export failed", error)
                    setEffect { ShareContract.Effect.ShareError(error.message ?: "Export failed") }
                }
            )
        }
    }
}
