package com.peldedex.zentetro.platform.permissions.util

/**
 * An exception thrown when a permission request fails due to an unknown error.
 *
 * @constructor Creates a new exception given the name of the permission that couldn't be requested.
 *
 * @param permissionName The name of the permission that couldn't be requested.
 */
class PermissionRequestException(permissionName: String) :
    Exception("Failed to request $permissionName permission.")
