/*
 * Builds three viewmodels from a Koin scope. Each function resolves every constructor dependency
 * by type from the scope and reads any caller-supplied values from the parameter holder. Values
 * are read with getOrNull, so a value the caller did not pass becomes null instead of failing.
 * Parameters are matched by type rather than by position: passing only parametersOf(5L) to the
 * write-note definition yields a null Int and the Long 5. The functions keep no state of their
 * own, so each call resolves its dependencies afresh from whatever scope it is given.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.UnifiedAnalyticsHelper
import com.peldedex.zentetro.analytics.posthog.ReplayConsentManager
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.data.remote.UserStatsApi
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.account.OrganizationBootstrapper
import com.peldedex.zentetro.domain.folder.FolderFilingStore
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
import com.peldedex.zentetro.domain.repository.local.account.AccountRepository
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.repository.local.tips.TipsRepository
import com.peldedex.zentetro.domain.repository.local.usage.UsageRepository
import com.peldedex.zentetro.domain.repository.organization.OrganizationRepository
import com.peldedex.zentetro.domain.repository.remote.PlanLimitsRepository
import com.peldedex.zentetro.domain.usecase.features.account.CheckSubscriptionLimitUseCase
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.peldedex.zentetro.domain.usecase.features.main.GetAppRemoteConfigUseCase
import com.peldedex.zentetro.domain.usecase.features.main.GetAppThemeUseCase
import com.peldedex.zentetro.domain.usecase.features.main.GetIncludeTimestampUseCase
import com.peldedex.zentetro.domain.usecase.features.record.FinalizeRecordingUseCase
import com.peldedex.zentetro.domain.usecase.features.tips.ResetTipsUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.CheckFeatureAccessUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.ConsumeUsageUseCase
import com.peldedex.zentetro.platform.email.EmailManager
import com.peldedex.zentetro.platform.filepicker.FilePickerManager
import com.peldedex.zentetro.platform.permissions.service.PermissionsService
import com.peldedex.zentetro.platform.rate.RateManager
import com.peldedex.zentetro.platform.record.AudioRecordingManager
import com.peldedex.zentetro.platform.share.ShareManager
import com.peldedex.zentetro.platform.version.AppVersionProvider
import com.peldedex.zentetro.presentation.overlay.OverlayHostBridge
import com.peldedex.zentetro.presentation.overlay.TipsConfigSink
import com.peldedex.zentetro.presentation.ui.features.settings.SettingsViewModel
import com.peldedex.zentetro.presentation.ui.features.uploadaudio.UploadAudioViewModel
import com.peldedex.zentetro.presentation.ui.features.writenote.WriteNoteViewModel
import org.koin.dsl.module
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

/**
 * Each viewmodel is declared with factory, so every injection builds a new instance and nothing is
 * shared between screens; any sharing or scoping must come from the caller. Dependencies are
 * resolved with get by type when the factory runs, so each listed type must have a definition in a
 * loaded module, or creation fails at that point rather than at startup.
 */
    // viewmodels
internal fun writeNoteViewModelDefinition(scope: Scope, params: ParametersHolder) = with(scope) {
    // optional Int and Long parameters passed by the caller
    WriteNoteViewModel(
        get<RecordRepository>(),
        get<CheckSubscriptionLimitUseCase>(),
        get<GetAppRemoteConfigUseCase>(),
        get<LabelRepository>(),
        get<UnifiedAnalyticsHelper>(),
        params.getOrNull<Int>(),
        params.getOrNull<Long>()
    )
}
/**
 * Resolves fourteen dependencies and reads one optional Long from the caller, which is null when
 * none is passed. It takes AnalyticsHelper, whereas the write-note definition takes
 * UnifiedAnalyticsHelper, so each type needs its own definition in a loaded module. It also needs
 * both CheckFeatureAccessUseCase and ConsumeUsageUseCase, so a missing definition for either stops
 * creation.
 */
internal fun uploadAudioViewModelDefinition(scope: Scope, params: ParametersHolder) = with(scope) {
    // Arguments are positional and each get names its type explicitly, so a change in the order or
    // types of the constructor's parameters must be mirrored here. Otherwise the wrong dependency
    // reaches a parameter, or the code stops compiling.
    UploadAudioViewModel(
        get<FilePickerManager>(),
        get<AudioRecordingManager>(),
        get<RecordRepository>(),
        get<PermissionsService>(),
        get<IBillingRepository>(),
        get<AnalyticsHelper>(),
        get<GetAppRemoteConfigUseCase>(),
        get<CheckFeatureAccessUseCase>(),
        get<ConsumeUsageUseCase>(),
        get<UsageRepository>(),
        get<FolderFilingStore>(),
        get<PlanLimitsRepository>(),
        get<GetUserIdUseCase>(),
        get<FinalizeRecordingUseCase>(),
        params.getOrNull<Long>()
    )
}
/**
 * Reads nothing from the caller's parameters, so every one of its values comes from the scope. Any
 * extra values a caller passes have no effect on the result. Among its dependencies is the
 * ZenteTroDatabase itself, resolved directly from the scope rather than through one of the
 * repositories.
 */
internal fun settingsViewModelDefinition(scope: Scope, params: ParametersHolder) = with(scope) {
    // Passes twenty-six dependencies, so resolution fails when any of these types has no
    // definition. These include the tips repository and use case, the overlay bridge and tips
    // sink, the organization repository and bootstrapper, and the replay consent manager. Their
    // order must match the SettingsViewModel constructor exactly.
    SettingsViewModel(
        get<SettingsRepository>(),
        get<GetAppThemeUseCase>(),
        get<GetIncludeTimestampUseCase>(),
        get<AccountRepository>(),
        get<IBillingRepository>(),
        get<ShareManager>(),
        get<EmailManager>(),
        get<AppVersionProvider>(),
        get<RateManager>(),
        get<PermissionsService>(),
        get<UserPreferencesRepository>(),
        get<RecordRepository>(),
        get<ZenteTroDatabase>(),
        get<UsageRepository>(),
        get<CheckFeatureAccessUseCase>(),
        get<UserStatsApi>(),
        get<GetUserIdUseCase>(),
        get<OrganizationRepository>(),
        get<OrganizationBootstrapper>(),
        get<NoteFeatureFlagsProvider>(),
        get<ResetTipsUseCase>(),
        get<TipsRepository>(),
        get<OverlayHostBridge>(),
        get<TipsConfigSink>(),
        get<AnalyticsHelper>(),
        get<ReplayConsentManager>()
    )
}
