package com.peldedex.zentetro.di

import com.peldedex.zentetro.domain.usecase.features.account.GetProfileNameUseCase

/** Builds the name lookup — the profile name, or null when the lookup fails. */
internal fun profileNameLookup(getProfileName: GetProfileNameUseCase): suspend () -> String? =
    { getProfileName(Unit).getOrNull() }
