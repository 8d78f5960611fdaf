/*
 * Registers AuthViewModel with Hilt's view model lookup through two modules. BindsModule puts the
 * instance into the ViewModel map in ViewModelComponent. KeyModule adds the same class-name string
 * to the key set in ActivityRetainedComponent. The outer class only groups the two modules and
 * cannot be instantiated.
 */
package com.zenlevio.longevity.presentation.auth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class AuthViewModel_HiltModules {
  private AuthViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This StringKey must equal the string that KeyModule.provide returns, because the key set and
     * the map entry are matched by that name.
     */
    @Binds
    @HiltViewModelMap
    @IntoMap
    @StringKey("com.zenlevio.longevity.presentation.auth.AuthViewModel")
    public abstract ViewModel binds(AuthViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @HiltViewModelMap.KeySet
    @IntoSet
    public static String provide() {
      return "com.zenlevio.longevity.presentation.auth.AuthViewModel";
    }
  }
}
