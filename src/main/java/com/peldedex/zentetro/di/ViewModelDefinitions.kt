package com.peldedex.zentetro.di

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.data.realtime.RecordingRealtimeCoordinator
import com.peldedex.zentetro.domain.account.OrganizationBootstrapper
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
import com.peldedex.zentetro.domain.repository.local.account.AccountRepository
import com.peldedex.zentetro.domain.repository.local.insight.CustomPromptRepository
import com.peldedex.zentetro.domain.repository.local.insight.InsightRepository
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.repository.local.stats.UserStatsRepository
import com.peldedex.zentetro.domain.repository.remote.PlanLimitsRepository
import com.peldedex.zentetro.domain.repository.share.ShareRepository
import com.peldedex.zentetro.domain.usecase.attendee.SyncRecordingAttendeesUseCase
import com.peldedex.zentetro.domain.usecase.features.notes.ObserveNoteRowsUseCase
import com.peldedex.zentetro.domain.usecase.features.notes.SearchNotesUseCase
import com.peldedex.zentetro.domain.usecase.features.record.RequestFullTranscriptionUseCase
import com.peldedex.zentetro.domain.usecase.features.tips.CompleteTipUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.CheckFeatureAccessUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.ConsumeUsageUseCase
import com.peldedex.zentetro.domain.usecase.organization.ObserveSharedRecordingsUseCase
import com.peldedex.zentetro.platform.audio.AudioPlayer
import com.peldedex.zentetro.platform.export.AudioExportManager
import com.peldedex.zentetro.platform.export.PdfExporter
import com.peldedex.zentetro.platform.fileshare.FileShareReceiver
import com.peldedex.zentetro.platform.record.AudioRecordingManager
import com.peldedex.zentetro.presentation.overlay.OverlayCoordinator
import com.peldedex.zentetro.presentation.ui.features.home.HomeViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/*
 * The definitions viewModelModule calls: each hands on to the builder written for that view model
 * in the module files beside this one.
 */
internal fun mainViewModelDefinition(scope: Scope, params: ParametersHolder) = createMainViewModel(scope)
/**
 * The parameters go unused here: the main and record builders take the scope alone, so anything
 * passed at injection is dropped.
 */
internal fun recordViewModelDefinition(scope: Scope, params: ParametersHolder) = createRecordViewModel(scope)
/**
 * From here on each builder is a Scope extension given the parameters, so values handed to the
 * injecting call reach it unchanged.
 */
internal fun shareViewModelDefinition(scope: Scope, params: ParametersHolder) = scope.createShareViewModel(params)
internal fun orgHubViewModelDefinition(scope: Scope, params: ParametersHolder) = scope.createOrgHubViewModel(params)
internal fun meetingsSettingsViewModelDefinition(scope: Scope, params: ParametersHolder) = scope.createMeetingsSettingsViewModel(params)
internal fun calendarPromptViewModelDefinition(scope: Scope, params: ParametersHolder) = scope.createCalendarPromptViewModel(params)
internal fun sessionProviderDefinition(scope: Scope, params: ParametersHolder) = scope.createSessionProvider(params)
internal fun calendarViewModelDefinition(scope: Scope, params: ParametersHolder) = scope.createCalendarViewModel(params)
internal fun calendarNudgeViewModelDefinition(scope: Scope, params: ParametersHolder) = scope.createCalendarNudgeViewModel(params)
internal fun salesAccountListViewModelDefinition(scope: Scope, params: ParametersHolder) = scope.createSalesAccountListViewModel(params)
/**
 * Builder names vary (create…, …Factory, bare names), but the shape does not: each definition
 * takes the scope and the parameters and returns what its builder returns. Keeping viewModelModule
 * on these one-line hand-offs means a builder's new signature needs a change only here.
 */
internal fun salesAccountDetailViewModelDefinition(scope: Scope, params: ParametersHolder) = scope.salesAccountDetailViewModelFactory(params)
internal fun salesAccountEditViewModelDefinition(scope: Scope, params: ParametersHolder) = scope.salesAccountEditViewModelFactory(params)
internal fun usageDiagnosticsViewModelDefinition(scope: Scope, params: ParametersHolder) = scope.usageDiagnosticsViewModelFactory(params)
internal fun orgCreateViewModelDefinition(scope: Scope, params: ParametersHolder) = scope.orgCreateViewModelFactory(params)
internal fun orgMembersViewModelDefinition(scope: Scope, params: ParametersHolder) = scope.orgMembersViewModelFactory(params)
internal fun orgInviteViewModelDefinition(scope: Scope, params: ParametersHolder) = scope.orgInviteViewModelFactory(params)
internal fun sharePeopleViewModelDefinition(scope: Scope, params: ParametersHolder) = scope.sharePeopleViewModelFactory(params)
internal fun enterInviteCodeViewModelDefinition(scope: Scope, params: ParametersHolder) = scope.enterInviteCodeViewModelFactory(params)
internal fun chatScreenViewModelDefinition(scope: Scope, params: ParametersHolder) = scope.createChatScreenViewModel(params)
internal fun selectLabelsViewModelDefinition(scope: Scope, params: ParametersHolder) = scope.createSelectLabelsViewModel(params)
internal fun foldersViewModelDefinition(scope: Scope, params: ParametersHolder) = scope.createFoldersViewModel(params)
/**
 * Only the builder's name marks what this definition produces; its signature matches the others,
 * so it is registered the same way.
 */
internal fun observeSharedWithMeEntryUseCaseDefinition(scope: Scope, params: ParametersHolder) = scope.createObserveSharedWithMeEntryUseCase(params)
internal fun sharedNoteLinkViewModelDefinition(scope: Scope, params: ParametersHolder) = scope.createSharedNoteLinkViewModel(params)
internal fun sharedWithMeViewModelDefinition(scope: Scope, params: ParametersHolder) = scope.createSharedWithMeViewModel(params)
internal fun folderViewModelDefinition(scope: Scope, params: ParametersHolder) = scope.folderViewModel(params)
internal fun addToFolderViewModelDefinition(scope: Scope, params: ParametersHolder) = scope.addToFolderViewModel(params)
internal fun bankScreenViewModelDefinition(scope: Scope, params: ParametersHolder) = scope.bankScreenViewModel(params)
internal fun onboardingViewModelDefinition(scope: Scope, params: ParametersHolder) = scope.onboardingViewModel(params)
internal fun insightViewModelDefinition(scope: Scope, params: ParametersHolder) = scope.insightViewModel(params)
internal fun insightSelectionViewModelDefinition(scope: Scope, params: ParametersHolder) = scope.insightSelectionViewModel(params)

// Home screen view model, shared as a single instance
internal fun homeViewModelDefinition(scope: Scope, params: ParametersHolder) = with(scope) {
    // Arguments are positional, so this order must match the HomeViewModel constructor
    // exactly. Two adjacent parameters of assignable types could be swapped without a compile
    // error. Because this is a single rather than a viewModel definition, one instance
    // outlives every screen that uses it.
    HomeViewModel(
        get<RecordRepository>(),
        get<SettingsRepository>(),
        get<IBillingRepository>(),
        get<AudioRecordingManager>(),
        get<AudioExportManager>(),
        get<LabelRepository>(),
        get<AudioPlayer>(),
        get<UserPreferencesRepository>(),
        get<PdfExporter>(),
        get<FileShareReceiver>(),
        get<ShareRepository>(),
        get<UserStatsRepository>(),
        get<CheckFeatureAccessUseCase>(),
        get<ConsumeUsageUseCase>(),
        get<CustomPromptRepository>(),
        get<ObserveSharedRecordingsUseCase>(),
        get<OrganizationBootstrapper>(),
        get<AccountRepository>(),
        get<InsightRepository>(),
        get<AnalyticsHelper>(),
        get<ObserveNoteRowsUseCase>(),
        get<SearchNotesUseCase>(),
        get<RecordingRealtimeCoordinator>(),
        get<NoteFeatureFlagsProvider>(),
        get<SyncRecordingAttendeesUseCase>(),
        get<OverlayCoordinator>(),
        get<CompleteTipUseCase>(),
        get<PlanLimitsRepository>(),
        get<RequestFullTranscriptionUseCase>(),
    )
}
