/*
 * Supplies OwnerQaContext instances to the Dagger graph from two providers, one for the
 * EncryptedSessionStore and one for the AnonymousUserIdHolder. Each get call resolves both
 * providers anew and hands the values to newInstance, so whether callers share one context depends
 * on the providers' scoping, not on this factory.
 */
package com.zenlevio.longevity.core.owner;

import com.zenlevio.longevity.core.security.EncryptedSessionStore;
import com.bratazo.di.AnonymousUserIdHolder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OwnerQaContext_Factory implements Factory<OwnerQaContext> {
    private final Provider<EncryptedSessionStore> sessionStoreProvider;
    private final Provider<AnonymousUserIdHolder> anonymousUserIdHolderProvider;

    public OwnerQaContext_Factory(Provider<EncryptedSessionStore> sessionStoreProvider, Provider<AnonymousUserIdHolder> anonymousUserIdHolderProvider) {
        this.sessionStoreProvider = sessionStoreProvider;
        this.anonymousUserIdHolderProvider = anonymousUserIdHolderProvider;
    }

    @Override
    public OwnerQaContext get() {
        // The session store is resolved before the id holder, matching the constructor's parameter
        // order; if either provider throws, no context is built.
        return newInstance(sessionStoreProvider.get(), anonymousUserIdHolderProvider.get());
    }

    public static OwnerQaContext_Factory create(Provider<EncryptedSessionStore> sessionStoreProvider,
                                                Provider<AnonymousUserIdHolder> anonymousUserIdHolderProvider) {
        return new OwnerQaContext_Factory(sessionStoreProvider, anonymousUserIdHolderProvider);
    }

    public static OwnerQaContext newInstance(EncryptedSessionStore sessionStore,
                                             AnonymousUserIdHolder anonymousUserIdHolder) {
        return new OwnerQaContext(sessionStore, anonymousUserIdHolder);
    }
}
