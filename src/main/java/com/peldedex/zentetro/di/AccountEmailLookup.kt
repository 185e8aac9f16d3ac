package com.peldedex.zentetro.di

import com.peldedex.zentetro.domain.repository.local.account.AccountRepository

/** Builds the email lookup — the current user's email, or null when there is none. */
internal fun accountEmailLookup(accountRepository: AccountRepository): suspend () -> String? =
    { accountRepository.getCurrentUserInfo()?.email }
