package com.peldedex.zentetro.presentation.ui.features.debug

/** Which alert (if any) is currently shown — exactly one at a time. */
private enum class DemoAlert { None, Discard, Rename, FromSheet }
