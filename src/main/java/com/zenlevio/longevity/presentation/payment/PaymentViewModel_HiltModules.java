/*
 * Registers PaymentViewModel with Hilt in two parts. BindsModule binds the instance into the
 * ViewModel map inside ViewModelComponent. KeyModule contributes the same class-name string to the
 * key set inside ActivityRetainedComponent. The outer class is only a holder with a private
 * constructor.
 */
package com.zenlevio.longevity.presentation.payment;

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

public final class PaymentViewModel_HiltModules {
  private PaymentViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The map key and the string returned by KeyModule.provide must stay identical, or the key set
     * and the map will not line up.
     */
    @Binds
    @HiltViewModelMap
    @IntoMap
    @StringKey("com.zenlevio.longevity.presentation.payment.PaymentViewModel")
    public abstract ViewModel binds(PaymentViewModel vm);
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
      return "com.zenlevio.longevity.presentation.payment.PaymentViewModel";
    }
  }
}
