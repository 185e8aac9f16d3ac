/*
 * Gives composables the launcher icon drawable from the generated resources, referenced from this
 * one place.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.runtime.Composable
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.ic_launcher_playstore
import org.jetbrains.compose.resources.DrawableResource

@Composable
fun appImagePath(): DrawableResource = Res.drawable.ic_launcher_playstore
