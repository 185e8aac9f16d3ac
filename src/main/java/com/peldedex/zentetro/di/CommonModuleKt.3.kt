/*
 * Builds the Koin module that wires the tips use cases, usage and recording repositories, the
 * profile, sales-account and organization repositories, and the organization bootstrapper. Each
 * get() is resolved by type from the Koin graph when the definition is first requested.
 * Definitions declared with single share one instance, while factory definitions create a new
 * object on every injection. Several repositories take the user id as a lambda over
 * GetUserIdUseCase, so the id is looked up each time it is needed and is not fixed when the
 * repository is built.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.data.local.datasource.organization.OrganizationLocalSource
import com.peldedex.zentetro.data.local.repository.organization.OrganizationRepositoryImpl
import com.peldedex.zentetro.data.local.repository.profile.UserProfileRepositoryImpl
import com.peldedex.zentetro.data.local.repository.salesaccount.SalesAccountRepositoryImpl
import com.peldedex.zentetro.data.local.repository.tips.TipsRepositoryImpl
import com.peldedex.zentetro.data.local.repository.usage.AiPoweredRecordingRepositoryImpl
import com.peldedex.zentetro.data.local.repository.usage.UsageRepositoryImpl
import com.peldedex.zentetro.domain.account.OrganizationBootstrapper
import com.peldedex.zentetro.domain.repository.local.profile.UserProfileRepository
import com.peldedex.zentetro.domain.repository.local.tips.TipsRepository
import com.peldedex.zentetro.domain.repository.local.usage.AiPoweredRecordingRepository
import com.peldedex.zentetro.domain.repository.local.usage.UsageRepository
import com.peldedex.zentetro.domain.repository.organization.OrganizationRepository
import com.peldedex.zentetro.domain.repository.salesaccount.SalesAccountRepository
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.peldedex.zentetro.domain.usecase.features.tips.CompleteTipUseCase
import com.peldedex.zentetro.domain.usecase.features.tips.MigrateLegacyTipsUseCase
import com.peldedex.zentetro.domain.usecase.features.tips.ResetTipsUseCase
import com.peldedex.zentetro.domain.usecase.features.tips.SkipAllTipsUseCase
import org.koin.dsl.module

val repositoryModule = module {
    // 新手引导（tips）
    // TipsRepository 以 FlowSettings 为后盾；每个状态变化用一个窄粒度 UseCase 包一层
    // （完成 / 跳过全部 / 重置 / 旧版迁移）。
    single<TipsRepository> { TipsRepositoryImpl(settings = get()) }
    // Each injection gets a fresh use case, but all of them share the one TipsRepository
    // singleton.
    factory { CompleteTipUseCase(repository = get()) }
    factory { SkipAllTipsUseCase(repository = get()) }
    factory { ResetTipsUseCase(repository = get()) }
    factory { MigrateLegacyTipsUseCase(tipsRepository = get(), recordRepository = get()) }

    // UsageRepository - 使用量管理
    single<UsageRepository> {
        // Here getUserId is passed whatever get() resolves by type, unlike the lambda wrappers
        // used by the repositories below.
        UsageRepositoryImpl(
            database = get(),
            api = get(),
            getUserId = get(),
        )
    }

    // AI-Powered Recording Data Repository - AI-Powered 计次数据
    single<AiPoweredRecordingRepository> {
        AiPoweredRecordingRepositoryImpl(database = get())
    }

    // UserProfileRepository - 用户资料管理
    single<UserProfileRepository> {
        // The use case is resolved once, when the singleton is built. The lambda then calls it on
        // every use, and getOrNull turns a failed result into a null user id.
        val getUserIdUseCase = get<GetUserIdUseCase>()
        UserProfileRepositoryImpl(
            dataStoreRepository = get(),
            userStatsApi = get(),
            getUserId = { getUserIdUseCase(Unit).getOrNull() },
        )
    }

    // SalesAccountRepository - 账户管理
    single<SalesAccountRepository> {
        val getUserIdUseCase = get<GetUserIdUseCase>()
        SalesAccountRepositoryImpl(
            database = get(),
            salesAccountApi = get(),
            getUserId = { getUserIdUseCase(Unit).getOrNull() },
        )
    }

    // 组织
    factory { OrganizationLocalSource(get()) }

    // As a factory, every injection builds a new repository. The positional get() calls are
    // matched to the constructor's parameter types in order.
    factory<OrganizationRepository> {
        val getUserIdUseCase = get<GetUserIdUseCase>()
        OrganizationRepositoryImpl(
            get(),
            get(),
            { getUserIdUseCase(Unit).getOrNull() },
        )
    }

    // Its four arguments are resolved once, when the singleton is built. Any factory-scoped
    // dependency it receives stays the instance created at that moment.
    single {
        OrganizationBootstrapper(
            get(),
            get(),
            get(),
            get(),
        )
    }
}
