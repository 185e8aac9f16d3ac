/*
 * Reads, upserts and wipes rows of the AppRemoteConfig table through the inherited driver. The
 * read is a Query keyed on the table name, and both writes notify that name, so an observed read
 * re-runs after every change.
 */
package database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver

public class AppRemoteConfigQueries(
    driver: SqlDriver,
) : TransacterImpl(driver) {
    /**
     * Maps columns by position. configName is read with !!, so a NULL in that column fails, while
     * configValue and description pass through as null.
     */
    public fun <T : Any> getAppRemoteConfig(mapper: (
        id: Long,
        configName: String,
        configValue: String?,
        description: String?,
    ) -> T): Query<T> = Query(
        -814527189,
        arrayOf("AppRemoteConfig"),
        driver,
        "AppRemoteConfig.sq",
        "getAppRemoteConfig",
        """
        |SELECT AppRemoteConfig.id, AppRemoteConfig.configName, AppRemoteConfig.configValue, AppRemoteConfig.description
        |FROM AppRemoteConfig
        """.trimMargin(),
    ) { cursor ->
        mapper(
            cursor.getLong(0)!!,
            cursor.getString(1)!!,
            cursor.getString(2),
            cursor.getString(3),
        )
    }

    public fun getAppRemoteConfig(): Query<AppRemoteConfig> = getAppRemoteConfig { id, configName, configValue, description ->
        AppRemoteConfig(
            id,
            configName,
            configValue,
            description,
        )
    }

    public fun insertAppRemoteConfig(
        id: Long?,
        configName: String,
        configValue: String?,
        description: String?,
    ): QueryResult<Long> {
        // INSERT OR REPLACE deletes any existing row that conflicts with the new one on a unique
        // or primary key and then inserts this one, so it acts as an upsert; a null id is bound as
        // SQL NULL.
        val result = driver.execute(
            1963769208,
            """
            |INSERT OR REPLACE
            |INTO AppRemoteConfig (id, configName, configValue, description)
            |VALUES (?, ?, ?, ?)
            """.trimMargin(),
            4,
        ) {
            var parameterIndex = 0
            bindLong(parameterIndex++, id)
            bindString(parameterIndex++, configName)
            bindString(parameterIndex++, configValue)
            bindString(parameterIndex++, description)
        }
        notifyQueries(1963769208) { emit ->
            emit("AppRemoteConfig")
        }
        return result
    }

    public fun clearAllConfigs(): QueryResult<Long> {
        // Takes zero parameters, so no binder block is passed.
        val result = driver.execute(-974050747, """DELETE FROM AppRemoteConfig""", 0)
        notifyQueries(-974050747) { emit ->
            emit("AppRemoteConfig")
        }
        return result
    }
}
