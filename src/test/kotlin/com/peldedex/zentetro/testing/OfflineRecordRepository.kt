package com.peldedex.zentetro.testing

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.data.local.datasource.DatabaseCleaner
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.data.local.repository.notes.NoteDraftRepositoryImpl
import com.peldedex.zentetro.data.local.repository.record.RecordRepositoryImpl
import com.peldedex.zentetro.data.remote.LabelApiImpl
import com.peldedex.zentetro.data.remote.S3ApiImpl
import com.peldedex.zentetro.data.remote.UserRecordingsApi
import com.peldedex.zentetro.data.remote.UserRecordingsApiImpl
import com.peldedex.zentetro.data.remote.UserStatsApiImpl
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.folder.FolderFilingStore
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.peldedex.zentetro.platform.DatabaseDriverFactory
import com.peldedex.zentetro.platform.download.BackgroundDownloadManager
import com.peldedex.zentetro.platform.meeting.MeetingRecordingContextProvider
import com.peldedex.zentetro.platform.record.AudioRecordingManager
import com.peldedex.zentetro.platform.upload.BackgroundUploadManager
import com.russhwolf.settings.PropertiesSettings
import com.russhwolf.settings.coroutines.FlowSettings
import io.github.jan.supabase.SupabaseClient
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okio.FileSystem

/**
 * The app's record repository on [db], its backend clients on [offline] (where nobody is signed
 * in); settings, the preferences store, analytics, labels and the folder choices are the caller's,
 * and so may be the signed-in user and the recordings API.
 */
fun offlineRecordRepository(
    db: ZenteTroDatabase,
    offline: SupabaseClient,
    settings: SettingsRepository,
    preferences: FlowSettings,
    analytics: AnalyticsHelper,
    labels: LabelRepository,
    filing: FolderFilingStore = FolderFilingStore(PropertiesSettings(java.util.Properties())),
    getUserId: GetUserIdUseCase = GetUserIdUseCase(offline, Dispatchers.IO),
    api: UserRecordingsApi = UserRecordingsApiImpl(offline, CoroutineScope(Dispatchers.IO)),
) = RecordRepositoryImpl(
    audioRecordingManager = AudioRecordingManager(),
    backgroundUploadManager = BackgroundUploadManager(),
    database = db,
    getUserIdUseCase = getUserId,
    api = api,
    userStatsApi = UserStatsApiImpl(offline),
    settingsRepository = settings,
    userPreferencesRepository = UserPreferencesRepository(preferences),
    analyticsHelper = analytics,
    s3Api = S3ApiImpl(HttpClient(OkHttp), FileSystem.SYSTEM, offline),
    backgroundDownloadManager = BackgroundDownloadManager(),
    meetingRecordingContextProvider = MeetingRecordingContextProvider(),
    databaseCleaner = DatabaseCleaner(DatabaseDriverFactory()),
    noteDraftRepository = NoteDraftRepositoryImpl(db),
    folderFilingStore = filing,
    labelRepository = labels,
    labelApi = LabelApiImpl(offline),
)
