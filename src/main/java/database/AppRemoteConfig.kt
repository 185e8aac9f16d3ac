/*
 * One row of AppRemoteConfig: a named config with an optional value and description.
 */
package database

public data class AppRemoteConfig(
    val id: Long,
    val configName: String,
    val configValue: String?,
    val description: String?,
)
