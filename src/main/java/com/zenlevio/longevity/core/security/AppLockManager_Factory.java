/*
 * Dagger factory for AppLockManager, which needs an Android Context and an EncryptedSessionStore.
 * Each get() takes one value from each provider and hands both to newInstance. Every call
 * therefore builds a new manager around whatever instances those providers return.
 */
package com.zenlevio.longevity.core.security;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppLockManager_Factory implements Factory<AppLockManager> {
  private final Provider<Context> contextProvider;

  private final Provider<EncryptedSessionStore> sessionStoreProvider;

  public AppLockManager_Factory(Provider<Context> contextProvider,
      Provider<EncryptedSessionStore> sessionStoreProvider) {
    this.contextProvider = contextProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public AppLockManager get() {
    // Arguments are resolved in constructor order, the context before the session store.
    return newInstance(contextProvider.get(), sessionStoreProvider.get());
  }

  public static AppLockManager_Factory create(Provider<Context> contextProvider,
      Provider<EncryptedSessionStore> sessionStoreProvider) {
    return new AppLockManager_Factory(contextProvider, sessionStoreProvider);
  }

  public static AppLockManager newInstance(Context context, EncryptedSessionStore sessionStore) {
    return new AppLockManager(context, sessionStore);
  }
}
