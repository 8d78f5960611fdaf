/*
 * Builds DataSubjectExportService objects for the Dagger graph from four javax.inject Providers
 * given to create or the constructor. Each get call pulls a value from every provider and passes
 * them to newInstance, which calls the service constructor. The factory keeps no state beyond the
 * four providers and holds no service instance, so whether callers share one service depends on
 * how the providers are scoped.
 */
package com.zenlevio.longevity.core.compliance;

import android.content.Context;

import com.zenlevio.longevity.core.security.EncryptedSessionStore;
import com.zenlevio.longevity.core.subscription.SubscriptionManager;
import com.bratazo.di.AnonymousUserIdHolder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataSubjectExportService_Factory implements Factory<DataSubjectExportService> {
    /**
     * Providers are held instead of resolved values so each dependency is looked up only when get
     * runs, not when the factory is built.
     */
    private final Provider<Context> contextProvider;
    private final Provider<EncryptedSessionStore> sessionStoreProvider;
    private final Provider<SubscriptionManager> subscriptionManagerProvider;
    private final Provider<AnonymousUserIdHolder> anonymousUserIdHolderProvider;

    public DataSubjectExportService_Factory(Provider<Context> contextProvider,
                                          Provider<EncryptedSessionStore> sessionStoreProvider,
                                          Provider<SubscriptionManager> subscriptionManagerProvider,
                                          Provider<AnonymousUserIdHolder> anonymousUserIdHolderProvider) {
        this.contextProvider = contextProvider;
        this.sessionStoreProvider = sessionStoreProvider;
        this.subscriptionManagerProvider = subscriptionManagerProvider;
        this.anonymousUserIdHolderProvider = anonymousUserIdHolderProvider;
    }

    @Override
    public DataSubjectExportService get() {
        // Resolves the providers in constructor order: context, session store, subscription
        // manager, then anonymous id holder. A provider that throws stops the build before the
        // constructor runs.
        return newInstance(contextProvider.get(), sessionStoreProvider.get(), subscriptionManagerProvider.get(), anonymousUserIdHolderProvider.get());
    }

    public static DataSubjectExportService_Factory create(Provider<Context> contextProvider,
                                                        Provider<EncryptedSessionStore> sessionStoreProvider,
                                                        Provider<SubscriptionManager> subscriptionManagerProvider,
                                                        Provider<AnonymousUserIdHolder> anonymousUserIdHolderProvider) {
        return new DataSubjectExportService_Factory(contextProvider, sessionStoreProvider, subscriptionManagerProvider, anonymousUserIdHolderProvider);
    }

    /**
     * Lets callers that already hold all four dependencies build the service directly, with no
     * provider lookups.
     */
    public static DataSubjectExportService newInstance(Context context,
                                                        EncryptedSessionStore sessionStore,
                                                        SubscriptionManager subscriptionManager,
                                                        AnonymousUserIdHolder anonymousUserIdHolder) {
        return new DataSubjectExportService(context, sessionStore, subscriptionManager, anonymousUserIdHolder);
    }
}
