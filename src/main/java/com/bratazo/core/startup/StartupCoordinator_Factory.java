/*
 * Lets Dagger build a StartupCoordinator from an AuthRepository and a DataPurgeService. The two
 * providers are held from construction. Each get() asks both providers for a value and passes them
 * to newInstance, which calls the constructor. Nothing is cached here, so every get() yields a new
 * coordinator.
 */
package com.bratazo.core.startup;

import com.zenlevio.longevity.data.purge.DataPurgeService;
import com.bratazo.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StartupCoordinator_Factory implements Factory<StartupCoordinator> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<DataPurgeService> dataPurgeServiceProvider;

  public StartupCoordinator_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<DataPurgeService> dataPurgeServiceProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.dataPurgeServiceProvider = dataPurgeServiceProvider;
  }

  @Override
  public StartupCoordinator get() {
    // Arguments follow the constructor's order: the repository first, then the purge service.
    return newInstance(authRepositoryProvider.get(), dataPurgeServiceProvider.get());
  }

  public static StartupCoordinator_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<DataPurgeService> dataPurgeServiceProvider) {
    return new StartupCoordinator_Factory(authRepositoryProvider, dataPurgeServiceProvider);
  }

  public static StartupCoordinator newInstance(AuthRepository authRepository,
      DataPurgeService dataPurgeService) {
    return new StartupCoordinator(authRepository, dataPurgeService);
  }
}
