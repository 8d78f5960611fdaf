/*
 * Supplies OwnerSecurityManager objects. The factory keeps a Context provider and an
 * EncryptedSessionStore provider. get() resolves both and forwards them to newInstance, which runs
 * the constructor. Nothing is cached, so repeated get() calls return distinct managers, which may
 * share one store if its provider returns the same instance.
 */
package com.zenlevio.longevity.core.security;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OwnerSecurityManager_Factory implements Factory<OwnerSecurityManager> {
  private final Provider<Context> contextProvider;

  private final Provider<EncryptedSessionStore> sessionStoreProvider;

  public OwnerSecurityManager_Factory(Provider<Context> contextProvider,
      Provider<EncryptedSessionStore> sessionStoreProvider) {
    this.contextProvider = contextProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public OwnerSecurityManager get() {
    // The context is fetched before the session store, matching the parameter order of
    // newInstance.
    return newInstance(contextProvider.get(), sessionStoreProvider.get());
  }

  public static OwnerSecurityManager_Factory create(Provider<Context> contextProvider,
      Provider<EncryptedSessionStore> sessionStoreProvider) {
    return new OwnerSecurityManager_Factory(contextProvider, sessionStoreProvider);
  }

  public static OwnerSecurityManager newInstance(Context context,
      EncryptedSessionStore sessionStore) {
    return new OwnerSecurityManager(context, sessionStore);
  }
}
