/*
 * Builds two view models by resolving every constructor dependency from a Koin Scope, so Koin
 * module definitions can delegate to these functions instead of inlining the constructor calls.
 * Each function runs its body inside with(scope), which makes every bare get<T>() resolve against
 * the passed scope. Both accept a ParametersHolder but never read it, so parameters supplied at
 * injection time have no effect on what gets built. Nothing is cached here: each call resolves its
 * dependencies again and constructs a new instance.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.data.local.datasource.organization.OrganizationLocalSource
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.data.realtime.RecordingRealtimeCoordinator
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
import com.peldedex.zentetro.domain.repository.feedback.AppFeedbackRepository
import com.peldedex.zentetro.domain.repository.feedback.NoteFeedbackRepository
import com.peldedex.zentetro.domain.repository.feedback.ScreenshotProcessor
import com.peldedex.zentetro.domain.repository.local.insight.CustomPromptRepository
import com.peldedex.zentetro.domain.repository.local.insight.FavouriteInsightRepository
import com.peldedex.zentetro.domain.repository.local.insight.InsightRepository
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.local.tips.TipsRepository
import com.peldedex.zentetro.domain.repository.organization.OrganizationRepository
import com.peldedex.zentetro.domain.repository.remote.OrphanCallLinkApi
import com.peldedex.zentetro.domain.repository.remote.PlanLimitsRepository
import com.peldedex.zentetro.domain.repository.remote.RecordingAttendeesApi
import com.peldedex.zentetro.domain.repository.salesaccount.SalesAccountRepository
import com.peldedex.zentetro.domain.repository.share.ShareRepository
import com.peldedex.zentetro.domain.repository.share.SharedWithMeRepository
import com.peldedex.zentetro.domain.usecase.attendee.SyncRecordingAttendeesUseCase
import com.peldedex.zentetro.domain.usecase.calendar.IsCompanyGroupingEnabledUseCase
import com.peldedex.zentetro.domain.usecase.features.account.GetProfileNameUseCase
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.peldedex.zentetro.domain.usecase.features.insight.UpdateSummaryWithNotesUseCase
import com.peldedex.zentetro.domain.usecase.features.record.RequestFullTranscriptionUseCase
import com.peldedex.zentetro.domain.usecase.features.record.SaveRecordingTranscriptUseCase
import com.peldedex.zentetro.domain.usecase.features.record.UpdateUserNotesUseCase
import com.peldedex.zentetro.domain.usecase.features.tips.CompleteTipUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.CheckFeatureAccessUseCase
import com.peldedex.zentetro.platform.audio.AudioPlayer
import com.peldedex.zentetro.platform.email.EmailManager
import com.peldedex.zentetro.platform.export.AudioExportManager
import com.peldedex.zentetro.platform.export.PdfExporter
import com.peldedex.zentetro.platform.network.Konnectivity
import com.peldedex.zentetro.platform.rate.RateManager
import com.peldedex.zentetro.platform.record.AudioRecordingManager
import com.peldedex.zentetro.presentation.overlay.OverlayCoordinator
import com.peldedex.zentetro.presentation.overlay.TipsConfigSource
import com.peldedex.zentetro.presentation.ui.features.feedback.FeedbackViewModel
import com.peldedex.zentetro.presentation.ui.features.outlook.SessionProvider
import com.peldedex.zentetro.presentation.ui.features.transcript.TranscriptViewModel
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import org.koin.dsl.module
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

/**
 * The opt-in is needed because the feedback factory calls Uuid.random(), which is part of the
 * experimental kotlin.uuid API; removing it turns that call into a compile error.
 */
    // Factory scope means Koin creates a new TranscriptViewModel on every request, so no state is
    // shared between screens that resolve it; switching to single would make all callers share one
    // instance and its state.
internal fun transcriptViewModelDefinition(scope: Scope, params: ParametersHolder) = with(scope) {
    // The 39 dependencies are passed by position, so their order must match the
    // TranscriptViewModel constructor's parameter order exactly. Reordering them either fails to
    // compile or, where two adjacent parameters share a type, silently swaps them. The explicit
    // type argument on each get picks the Koin binding, for example get<RecordRepository>()
    // resolves whatever is bound to that interface. Any type with no binding in the scope makes
    // Koin throw when this definition runs, not at startup, so adding a constructor parameter also
    // needs a matching module binding.
    TranscriptViewModel(
        get<SaveRecordingTranscriptUseCase>(),
        get<RecordRepository>(),
        get<AudioPlayer>(),
        get<LabelRepository>(),
        get<IBillingRepository>(),
        get<UserPreferencesRepository>(),
        get<InsightRepository>(),
        get<AnalyticsHelper>(),
        get<PdfExporter>(),
        get<AudioExportManager>(),
        get<AudioRecordingManager>(),
        get<RateManager>(),
        get<EmailManager>(),
        get<ShareRepository>(),
        get<CheckFeatureAccessUseCase>(),
        get<CustomPromptRepository>(),
        get<OrganizationLocalSource>(),
        get<OrphanCallLinkApi>(),
        get<SalesAccountRepository>(),
        get<OrganizationRepository>(),
        get<IsCompanyGroupingEnabledUseCase>(),
        get<GetUserIdUseCase>(),
        get<SessionProvider>(),
        get<RecordingRealtimeCoordinator>(),
        get<NoteFeatureFlagsProvider>(),
        get<OverlayCoordinator>(),
        get<GetProfileNameUseCase>(),
        get<RecordingAttendeesApi>(),
        get<NoteFeedbackRepository>(),
        get<FavouriteInsightRepository>(),
        get<SyncRecordingAttendeesUseCase>(),
        get<UpdateUserNotesUseCase>(),
        get<UpdateSummaryWithNotesUseCase>(),
        get<TipsRepository>(),
        get<CompleteTipUseCase>(),
        get<TipsConfigSource>(),
        get<PlanLimitsRepository>(),
        get<RequestFullTranscriptionUseCase>(),
        get<SharedWithMeRepository>(),
    )
}
/**
 * Resolves the feedback view model's four service dependencies from the scope in the same
 * positional, type-driven way as the transcript definition, and additionally supplies an id
 * generator as the final argument.
 */
@OptIn(ExperimentalUuidApi::class)
internal fun feedbackViewModelDefinition(scope: Scope, params: ParametersHolder) = with(scope) {
    // The trailing lambda is passed as a function value, not as a precomputed string.
    // Uuid.random() therefore runs each time FeedbackViewModel invokes the lambda, not once when
    // this definition executes. Replacing it with a value computed here would give every use
    // within one view model the same id.
    FeedbackViewModel(
        get<AppFeedbackRepository>(),
        get<ScreenshotProcessor>(),
        get<Konnectivity>(),
        get<AnalyticsHelper>(),
    ) {
        // Generates a fresh random id on each call
        Uuid.random().toString()
    }
}
