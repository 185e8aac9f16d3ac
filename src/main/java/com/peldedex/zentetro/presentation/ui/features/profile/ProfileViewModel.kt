/*
 * Holds UserAppPreference's generated serializer, used to encode saved preferences as JSON.
 */
package com.peldedex.zentetro.presentation.ui.features.profile

import kotlinx.serialization.KSerializer
import unnamed.UserAppPreference

internal val UserAppPreferenceSerializer: KSerializer<UserAppPreference> = UserAppPreference.serializer()
