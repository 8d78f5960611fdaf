/*
 * Builds AuthViewModel from an AuthRepository and an OwnerSecurityManager. get() resolves both
 * providers on every call and passes the results to newInstance, which calls the constructor. The
 * static create and newInstance let other wiring code build either the factory or a view model
 * without going through get().
 */
package com.zenlevio.longevity.presentation.auth;

import com.zenlevio.longevity.core.security.OwnerSecurityManager;
import com.bratazo.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<OwnerSecurityManager> ownerSecurityManagerProvider;

  public AuthViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<OwnerSecurityManager> ownerSecurityManagerProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.ownerSecurityManagerProvider = ownerSecurityManagerProvider;
  }

  @Override
  public AuthViewModel get() {
    // The repository is resolved first and the security manager second, matching the constructor's
    // parameter order. No instance is kept between calls.
    return newInstance(authRepositoryProvider.get(), ownerSecurityManagerProvider.get());
  }

  public static AuthViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<OwnerSecurityManager> ownerSecurityManagerProvider) {
    return new AuthViewModel_Factory(authRepositoryProvider, ownerSecurityManagerProvider);
  }

  public static AuthViewModel newInstance(AuthRepository authRepository,
      OwnerSecurityManager ownerSecurityManager) {
    return new AuthViewModel(authRepository, ownerSecurityManager);
  }
}
