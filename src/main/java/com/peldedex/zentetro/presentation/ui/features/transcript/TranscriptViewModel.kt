package com.peldedex.zentetro.presentation.ui.features.transcript

private const val MAX_REKEY_HOPS = 8

private const val BILLING_READY_WAIT_MS = 2_000L
