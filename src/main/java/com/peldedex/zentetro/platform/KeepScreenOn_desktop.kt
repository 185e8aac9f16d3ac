package com.peldedex.zentetro.platform

import androidx.compose.runtime.Composable

// No-op on desktop.
@Composable
fun KeepScreenOn() {}
