/*
 * Registers the desktop permission delegates in a Koin module, keyed by permission name
 * qualifiers. Microphone, speech recognition and screen recording get desktop delegates; every
 * other listed permission resolves to a delegate from GrantedPermissionDelegate.
 */
package com.peldedex.zentetro.platform.permissions.di

import com.peldedex.zentetro.platform.permissions.delegate.DesktopMicrophonePermissionDelegate
import com.peldedex.zentetro.platform.permissions.delegate.DesktopScreenRecordingPermissionDelegate
import com.peldedex.zentetro.platform.permissions.delegate.GrantedPermissionDelegate
import com.peldedex.zentetro.platform.permissions.delegate.PermissionDelegate
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Each call builds a new module that must be loaded into Koin; callers resolve a delegate with a
 * PermissionDelegate type and the exact name string.
 */
fun platformPermissionsModule() = module {
    single<PermissionDelegate>(named("RECORD_AUDIO")) { DesktopMicrophonePermissionDelegate() }
    // A separate single, so this resolves to a different DesktopMicrophonePermissionDelegate
    // instance than RECORD_AUDIO, though both use the same class.
    single<PermissionDelegate>(named("SPEECH_RECOGNIZER")) { DesktopMicrophonePermissionDelegate() }
    single<PermissionDelegate>(named("SCREEN_RECORDING")) { DesktopScreenRecordingPermissionDelegate() }

    // Bypass desktop platform permissions
    single<PermissionDelegate>(named("BLUETOOTH_SERVICE_ON")) { GrantedPermissionDelegate() }
    single<PermissionDelegate>(named("BLUETOOTH")) { GrantedPermissionDelegate() }
    single<PermissionDelegate>(named("LOCATION_SERVICE_ON")) { GrantedPermissionDelegate() }
    single<PermissionDelegate>(named("LOCATION_FOREGROUND")) { GrantedPermissionDelegate() }
    single<PermissionDelegate>(named("LOCATION_BACKGROUND")) { GrantedPermissionDelegate() }
    single<PermissionDelegate>(named("POST_NOTIFICATIONS")) { GrantedPermissionDelegate() }
    single<PermissionDelegate>(named("IGNORE_BATTERY_OPTIMIZATION")) { GrantedPermissionDelegate() }
    single<PermissionDelegate>(named("READ_EXTERNAL_STORAGE")) { GrantedPermissionDelegate() }
    // Qualifier strings are matched exactly, so a name missing here, or spelled differently,
    // cannot be resolved from this module.
    single<PermissionDelegate>(named("READ_MEDIA_AUDIO")) { GrantedPermissionDelegate() }
}
