package com.peldedex.zentetro.platform.permissions.util

/**
 * An exception thrown when the application cannot open system settings.
 *
 * @constructor Creates a new exception given the name of the permission.
 *
 * @param permissionName The name of the permission for which the settings can't be opened.
 */
class CannotOpenSettingsException(permissionName: String) :
    Exception("Cannot open settings for permission $permissionName.")
