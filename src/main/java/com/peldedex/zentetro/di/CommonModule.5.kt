/*
 * Wires view models from a Koin scope, filling each constructor argument with scope.get(), which
 * picks a definition by the parameter's declared type. Every lookup happens when the factory
 * function runs, not when the module loads. If any needed type has no definition reachable from
 * the scope, Koin throws at that moment and the view model is never built. The two functions share
 * no state and can be called in any order. Arguments are passed by name, so their order is free,
 * but each new constructor parameter needs its own line here and a matching Koin definition.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.UnifiedAnalyticsHelper
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.data.remote.UserStatsApi
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.folder.FolderFilingStore
import com.peldedex.zentetro.domain.repository.local.account.AccountRepository
import com.peldedex.zentetro.domain.repository.local.insight.InsightPromptRepository
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.repository.local.notes.NoteDraftRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.repository.local.usage.UsageRepository
import com.peldedex.zentetro.domain.repository.remote.CalendarNudgeApi
import com.peldedex.zentetro.domain.repository.remote.PlanLimitsRepository
import com.peldedex.zentetro.domain.repository.remote.UpdateChecker
import com.peldedex.zentetro.domain.usecase.calendar.GetCurrentCalendarEventUseCase
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.peldedex.zentetro.domain.usecase.features.main.GetAppRemoteConfigUseCase
import com.peldedex.zentetro.domain.usecase.features.main.GetAppThemeUseCase
import com.peldedex.zentetro.domain.usecase.features.main.GetOnboardingStateUseCase
import com.peldedex.zentetro.domain.usecase.features.record.FinalizeRecordingUseCase
import com.peldedex.zentetro.domain.usecase.features.record.KeepNotesAsTextNoteUseCase
import com.peldedex.zentetro.domain.usecase.features.tips.CompleteTipUseCase
import com.peldedex.zentetro.domain.usecase.features.tips.MigrateLegacyTipsUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.CheckFeatureAccessUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.ConsumeUsageUseCase
import com.peldedex.zentetro.platform.MicrophoneChecker
import com.peldedex.zentetro.platform.meeting.MeetingRecordingContextProvider
import com.peldedex.zentetro.platform.network.Konnectivity
import com.peldedex.zentetro.platform.permissions.service.PermissionsService
import com.peldedex.zentetro.platform.record.AudioRecordingManager
import com.peldedex.zentetro.platform.update.AppUpdater
import com.peldedex.zentetro.presentation.overlay.TipsConfigSink
import com.peldedex.zentetro.presentation.ui.features.main.MainViewModel
import com.peldedex.zentetro.presentation.ui.features.planlimit.PlanLimitNotices
import com.peldedex.zentetro.presentation.ui.features.record.RecordViewModel
import org.koin.core.scope.Scope

// Builds the view models for the main and record screens from their registered dependencies.

internal fun createMainViewModel(scope: Scope) = MainViewModel(
    getAppThemeUseCase = scope.get(),
    getOnboardingStateUseCase = scope.get(),
    getAppRemoteConfigUseCase = scope.get(),
    billingRepository = scope.get(),
    preferencesRepository = scope.get(),
    accountRepository = scope.get(),
    networkConnection = scope.get(),
    settingsRepository = scope.get(),
    updateChecker = scope.get(),
    appUpdater = scope.get(),
    usageRepository = scope.get(),
    insightPromptRepository = scope.get(),
    userStatsApi = scope.get(),
    getUserIdUseCase = scope.get(),
    recordRepository = scope.get(),
    analyticsHelper = scope.get(),
    firebaseAnalytics = scope.get(),
    migrateLegacyTips = scope.get(),
    completeTip = scope.get(),
    tipsConfigSink = scope.get()
)

/**
 * Fills twenty-three parameters this way, against twenty for the main view model, and hands the
 * database object in directly next to the recording, permission, calendar, usage-limit and note
 * services. Seven parameter names appear in both factories: recordRepository,
 * preferencesRepository, billingRepository, analyticsHelper, getUserIdUseCase, userStatsApi and
 * completeTip. Whether the two view models get one shared object or separate copies for these
 * depends only on how each type is defined in Koin, since get() returns whatever that definition
 * yields. The trailing comma after the last argument is allowed by Kotlin and changes nothing.
 */
internal fun createRecordViewModel(scope: Scope) = RecordViewModel(
    recordRepository = scope.get(),
    audioRecordingManager = scope.get(),
    microphoneChecker = scope.get(),
    permissionsService = scope.get(),
    preferencesRepository = scope.get(),
    billingRepository = scope.get(),
    analyticsHelper = scope.get(),
    getUserIdUseCase = scope.get(),
    zenteTroDatabase = scope.get(),
    checkFeatureAccessUseCase = scope.get(),
    consumeUsageUseCase = scope.get(),
    userStatsApi = scope.get(),
    meetingRecordingContextProvider = scope.get(),
    calendarNudgeApi = scope.get(),
    noteDraftRepository = scope.get(),
    labelRepository = scope.get(),
    getCurrentCalendarEvent = scope.get(),
    finalizeRecording = scope.get(),
    keepNotesAsTextNote = scope.get(),
    folderFilingStore = scope.get(),
    completeTip = scope.get(),
    planLimitsRepository = scope.get(),
    planLimitNotices = scope.get(),
)
