/*
 * Pulls every row of the app_remote_config table from Supabase, copies those rows into the local
 * database and returns the fetched list to the caller.
 */
package com.peldedex.zentetro.domain.usecase.features.main

import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.AppRemoteConfig
import com.peldedex.zentetro.domain.usecase.base.BaseUseCase
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.coroutines.CoroutineDispatcher

class GetAppRemoteConfigUseCase(
    private val supabaseClient: SupabaseClient,
    private val zenteTroDatabase: ZenteTroDatabase,
    dispatcher: CoroutineDispatcher
) : BaseUseCase<Unit, List<AppRemoteConfig>>(dispatcher = dispatcher) {

    override suspend fun block(param: Unit): List<AppRemoteConfig> {
        val appRemoteConfigTable = supabaseClient.postgrest["app_remote_config"]
        val appRemoteConfigQueries = zenteTroDatabase.appRemoteConfigQueries

        // 1. Fetch configuration values from Supabase
        val remoteConfigs = appRemoteConfigTable
            .select(Columns.ALL)
            .decodeList<AppRemoteConfig>()

        // 2. Replace the locally stored configs with the fetched ones in one transaction
        zenteTroDatabase.transaction {
            // Clearing before inserting in the same transaction means rows deleted remotely also
            // vanish locally, and readers never see a half-replaced table; an empty remote result
            // leaves the local table empty.
            appRemoteConfigQueries.clearAllConfigs()
            remoteConfigs.forEach { config ->
                appRemoteConfigQueries.insertAppRemoteConfig(
                    id = config.id.toLong(),
                    configName = config.configName,
                    configValue = config.configValue,
                    description = config.description
                )
            }
        }

        // The caller gets the decoded remote list itself, not a read-back of what was stored in
        // the local database.
        return remoteConfigs
    }

}
