package com.zenlevio.longevity.presentation.scan;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ScanFlowViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ScanFlowViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // One shared instance, created lazily when InstanceHolder is first loaded; JVM class
    // initialization makes this thread-safe.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws if the module ever returns null.
    return Preconditions.checkNotNullFromProvides(ScanFlowViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final ScanFlowViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ScanFlowViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
