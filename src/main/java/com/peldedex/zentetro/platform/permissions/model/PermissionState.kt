package com.peldedex.zentetro.platform.permissions.model

/**
 * Describe the current availability of a permission on the device.
 *
 */
enum class PermissionState {
    /** El usuario no ha sido consultado todavía o el sistema no especificó el permiso */
    NOT_DETERMINED,

    /** El usuario consultó el permiso y otorgó el permiso */
    GRANTED,

    /** El usuario consultó el permiso y denegó el permiso */
    DENIED;

    /** El permiso no está completamente concedido */
    fun notGranted(): Boolean {
        // NOT_DETERMINED also counts as not granted, so callers treat a permission never asked
        // about the same as a denied one.
        return this != GRANTED
    }
}
