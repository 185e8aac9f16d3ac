package com.peldedex.zentetro.platform.format

import androidx.compose.runtime.Composable

/** Desktop: no simple API for the OS 24-hour preference → fall back to the locale default. */
@Composable
internal fun rememberIs24Hour(): Boolean? = null
