/*
 * Supplies LanguageManager instances to the Dagger graph from a single EncryptedSessionStore
 * provider; get resolves that provider on each call and passes the store to newInstance, which
 * calls the LanguageManager constructor.
 */
package com.zenlevio.longevity.core.locale;

import com.zenlevio.longevity.core.security.EncryptedSessionStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LanguageManager_Factory implements Factory<LanguageManager> {
    private final Provider<EncryptedSessionStore> sessionStoreProvider;

    public LanguageManager_Factory(Provider<EncryptedSessionStore> sessionStoreProvider) {
        this.sessionStoreProvider = sessionStoreProvider;
    }

    @Override
    public LanguageManager get() {
        return newInstance(sessionStoreProvider.get());
    }

    public static LanguageManager_Factory create(Provider<EncryptedSessionStore> sessionStoreProvider) {
        return new LanguageManager_Factory(sessionStoreProvider);
    }

    /**
     * Builds directly from a store the caller already holds, with no provider lookup.
     */
    public static LanguageManager newInstance(EncryptedSessionStore sessionStore) {
        return new LanguageManager(sessionStore);
    }
}
