/*
 * Two constants that tell apart notification and microphone permission dialogs.
 */
package com.peldedex.zentetro.presentation.ui.features.settings

enum class PermissionDialogType { NOTIFICATION, MICROPHONE }
