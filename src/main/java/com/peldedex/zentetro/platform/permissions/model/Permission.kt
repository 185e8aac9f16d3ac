/*
 * Names each permission and device service covered here, from Bluetooth and location to
 * notifications, audio, storage and screen recording.
 */
package com.peldedex.zentetro.platform.permissions.model

enum class Permission {
    BLUETOOTH_SERVICE_ON,

    BLUETOOTH,

    LOCATION_SERVICE_ON,

    LOCATION_FOREGROUND,

    LOCATION_BACKGROUND,

    POST_NOTIFICATIONS,

    RECORD_AUDIO,

    IGNORE_BATTERY_OPTIMIZATION,

    SPEECH_RECOGNIZER,

    READ_EXTERNAL_STORAGE,

    READ_MEDIA_AUDIO,

    SCREEN_RECORDING
}
