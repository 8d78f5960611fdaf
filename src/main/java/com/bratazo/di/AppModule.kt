package com.bratazo.di

import android.content.Context
import com.zenlevio.longevity.core.company.ComplianceConsentStore
import com.zenlevio.longevity.core.company.DataSubjectExportService
import com.zenlevio.longevity.core.security.EncryptedSessionStore
import com.zenlevio.longevity.core.security.SecurityProvider
import com.zenlevio.longevity.core.subscription.SubscriptionManager
import com.zenlevio.longevity.core.subscription.config.SubscriptionConfigManager
import com.zenlevio.longevity.data.api.LongevityApi
import com.zenlevio.longevity.data.purge.DataPurgeService
import com.zenlevio.longevity.data.repository.AnalysisRepositoryImpl
import com.zenlevio.longevity.data.repository.PaymentRepositoryImpl
import com.zenlevio.longevity.domain.repository.AnalysisRepository
import com.zenlevio.longevity.domain.repository.PaymentRepository
import com.zenlevio.longevity.domain.usecase.AnalysisUseCase
import com.zenlevio.longevity.domain.usecase.CryptoPaymentUseCase
import com.bratazo.data.repository.AuthRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * App-level dependency injection module.
 * Provides Repositories and UseCases to the application.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * Encrypted storage for secure session data.
     */
    @Provides
    @Singleton
    fun provideEncryptedSessionStore(
        @ApplicationContext context: Context,
    ): EncryptedSessionStore = EncryptedSessionStore.create(context)

    /**
     * Security Provider.
     */
    @Provides
    @Singleton
    fun provideSecurityProvider(
        @ApplicationContext context: Context,
    ): SecurityProvider = SecurityProvider.create(context)

    /**
     * Subscription Manager backed by the encrypted session store.
     */
    @Provides
    @Singleton
    fun provideSubscriptionManager(
        sessionStore: EncryptedSessionStore,
    ): SubscriptionManager = SubscriptionManager(sessionStore)

    /**
     * Subscription Config Manager backed by the encrypted session store.
     */
    @Provides
    @Singleton
    fun provideSubscriptionConfigManager(
        sessionStore: EncryptedSessionStore,
    ): SubscriptionConfigManager = SubscriptionConfigManager(sessionStore)

    /**
     * Single source of truth for the anonymous device UUID. It is injected
     * into [PaymentRepositoryImpl] and the use cases so every call reads the
     * *current* UUID, not one cached at construction time.
     *
     * Hilt's `@Singleton` scope here means one holder per process.
     */
    @Provides
    @Singleton
    fun provideAnonymousUserIdHolder(
        sessionStore: EncryptedSessionStore,
    ): AnonymousUserIdHolder = AnonymousUserIdHolder(sessionStore)

    /** Provides the Analysis Repository. */
    @Provides
    @Singleton
    fun provideAnalysisRepository(
        longevityApi: LongevityApi,
    ): AnalysisRepository = AnalysisRepositoryImpl(longevityApi)

    /** Provides the Payment Repository. */
    @Provides
    @Singleton
    fun providePaymentRepository(
        longevityApi: LongevityApi,
        anonymousUserIdHolder: AnonymousUserIdHolder,
    ): PaymentRepository = PaymentRepositoryImpl(longevityApi, anonymousUserIdHolder)

    /** Provides the Analysis Use Case. */
    @Provides
    @Singleton
    fun provideAnalysisUseCase(
        repository: AnalysisRepository,
        anonymousUserIdHolder: AnonymousUserIdHolder,
    ): AnalysisUseCase = AnalysisUseCase(repository) { anonymousUserIdHolder.current() }

    /**
     * Crypto Payment Use Case.
     */
    @Provides
    @Singleton
    fun provideCryptoPaymentUseCase(
        paymentRepository: PaymentRepository,
        subscriptionManager: SubscriptionManager,
        sessionStore: EncryptedSessionStore,
        anonymousUserIdHolder: AnonymousUserIdHolder,
    ): CryptoPaymentUseCase = CryptoPaymentUseCase(
        paymentRepository = paymentRepository,
        subscriptionManager = subscriptionManager,
        sessionStore = sessionStore,
        anonymousUserIdProvider = { anonymousUserIdHolder.current() },
    )

    /**
     * [ComplianceConsentStore] persisting consent state into
     * [EncryptedSessionStore]. `@Singleton` so the consent state
     * stays consistent across surfaces.
     */
    @Provides
    @Singleton
    fun provideComplianceConsentStore(
        sessionStore: EncryptedSessionStore,
    ): ComplianceConsentStore = ComplianceConsentStore(sessionStore)

    /**
     * [DataSubjectExportService] built on the encrypted session store
     * and the anonymous identity holder.
     */
    @Provides
    @Singleton
    fun provideDataSubjectExportService(
        sessionStore: EncryptedSessionStore,
        anonymousUserIdHolder: AnonymousUserIdHolder,
    ): DataSubjectExportService = DataSubjectExportService(sessionStore, anonymousUserIdHolder)

    /**
     * Orchestrator for the data purge. The identity operations (read the
     * current UUID, read the purge credential, rotate the UUID) and the
     * auth-state reset are handed to the service as lambdas.
     */
    @Provides
    @Singleton
    fun provideDataPurgeService(
        repository: AnalysisRepository,
        sessionStore: EncryptedSessionStore,
        subscriptionManager: SubscriptionManager,
        anonymousUserIdHolder: AnonymousUserIdHolder,
        authRepository: AuthRepository,
    ): DataPurgeService = DataPurgeService(
        repository,
        sessionStore,
        subscriptionManager,
        { anonymousUserIdHolder.current() },
        { anonymousUserIdHolder.purgeCredential() },
        { anonymousUserIdHolder.rotate(it) },
        { authRepository.clearAuthState() },
    )
}
