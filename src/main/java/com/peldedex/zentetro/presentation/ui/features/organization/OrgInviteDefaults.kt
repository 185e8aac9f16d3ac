package com.peldedex.zentetro.presentation.ui.features.organization

import com.peldedex.zentetro.domain.repository.local.account.AccountRepository
import com.peldedex.zentetro.domain.usecase.features.account.GetProfileNameUseCase
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.getPluralString
import org.koin.mp.KoinPlatformTools

/** The signed-in user's name from the profile, for [OrgInviteViewModel] built without one. */
internal suspend fun defaultProfileName(): String? =
    KoinPlatformTools.defaultContext().get().get<GetProfileNameUseCase>()(Unit).getOrNull()

/** The signed-in user's email, for [OrgInviteViewModel] built without one. */
internal suspend fun defaultAccountEmail(): String? =
    KoinPlatformTools.defaultContext().get().get<AccountRepository>().getCurrentUserInfo()?.email

/** The plural text for [count], with the count as its one format argument. */
internal suspend fun defaultPluralString(res: PluralStringResource, count: Int): String =
    getPluralString(res, count, count)
