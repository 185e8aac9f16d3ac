/*
 * Registers dependencies on a Koin Module through extension functions: a default coroutine
 * dispatcher, the chat proxy client with its access-token provider, the pieces that purge a stale
 * OpenAI key, and the SQLDelight database with its column adapters. Callers apply these inside a
 * module block to add the definitions.
 */
package com.peldedex.zentetro.di

import app.cash.sqldelight.EnumColumnAdapter
import com.peldedex.zentetro.BuildKonfig
import com.peldedex.zentetro.data.local.sqldelight.database.adapters.chatRoleAdapter
import com.peldedex.zentetro.data.local.sqldelight.database.adapters.idAdapter
import com.peldedex.zentetro.data.local.sqldelight.database.adapters.instantAdapter
import com.peldedex.zentetro.data.local.sqldelight.database.adapters.localDateTimeAdapter
import com.peldedex.zentetro.data.remote.chatproxy.AccessTokenProvider
import com.peldedex.zentetro.data.remote.chatproxy.ChatProxyClient
import com.peldedex.zentetro.data.remote.chatproxy.SupabaseAccessTokenProvider
import com.peldedex.zentetro.data.security.PurgeFlag
import com.peldedex.zentetro.data.security.SecureKeyRemover
import com.peldedex.zentetro.data.security.SecureKeyStorageRemover
import com.peldedex.zentetro.data.security.SettingsPurgeFlag
import com.peldedex.zentetro.data.security.StaleOpenAiKeyPurger
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.chat.ChatMessageStatus
import com.peldedex.zentetro.platform.DatabaseDriverFactory
import database.ChatEntity
import database.ChatMessageEntity
import database.Recording
import database.RecordingInsight
import kotlinx.coroutines.Dispatchers
import org.koin.core.module.Module
import org.koin.dsl.module

internal fun Module.dispatcherModuleDeclaration() {
    // A factory re-runs this lambda on every request, but it always yields the same shared
    // Dispatchers.Default.
    factory { Dispatchers.Default }
}

internal fun Module.chatProxyModuleDeclaration() {
    // Binding to the AccessTokenProvider interface is what lets the accessTokens = get() below
    // resolve to this instance.
    single<AccessTokenProvider> { SupabaseAccessTokenProvider(supabaseClient = get()) }
    // The function URL is the build-config project URL with the chat-proxy function path appended.
    single {
        ChatProxyClient(
            httpClient = get(),
            accessTokens = get(),
            functionUrl = "${BuildKonfig.SUPABASE_PROJECT_URL}/functions/v1/chat-proxy",
        )
    }
    single<SecureKeyRemover> { SecureKeyStorageRemover(get()) }
    single<PurgeFlag> { SettingsPurgeFlag(get()) }
    // Both arguments resolve through the SecureKeyRemover and PurgeFlag bindings declared just
    // above.
    single { StaleOpenAiKeyPurger(remover = get(), flag = get()) }
}

internal fun Module.sqlDelightDatabaseDeclaration() {
    single<ZenteTroDatabase> {
        // As a single, the driver is created once for the app's lifetime. EnumColumnAdapter stores
        // message status by enum constant name, so renaming a ChatMessageStatus constant breaks
        // reading existing rows.
        ZenteTroDatabase(
            driver = get<DatabaseDriverFactory>().createDriver(),
            RecordingAdapter = Recording.Adapter(
                idAdapter = idAdapter,
                dateTimeAdapter = localDateTimeAdapter,
            ),
            RecordingInsightAdapter = RecordingInsight.Adapter(
                createdAtAdapter = localDateTimeAdapter,
            ),
            ChatMessageEntityAdapter = ChatMessageEntity.Adapter(
                roleAdapter = chatRoleAdapter,
                createdAtAdapter = instantAdapter,
                statusAdapter = EnumColumnAdapter<ChatMessageStatus>(),
            ),
            ChatEntityAdapter = ChatEntity.Adapter(createdAtAdapter = instantAdapter),
        )
    }
}
