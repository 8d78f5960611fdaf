/*
 * Supplies NetworkStatusMonitor objects to Dagger. get() takes a Context from contextProvider and
 * passes it to newInstance, so each call builds a new monitor. create and newInstance let other
 * wiring code build the factory or the monitor directly.
 */
package com.bratazo.core.network;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NetworkStatusMonitor_Factory implements Factory<NetworkStatusMonitor> {
  private final Provider<Context> contextProvider;

  public NetworkStatusMonitor_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NetworkStatusMonitor get() {
    return newInstance(contextProvider.get());
  }

  public static NetworkStatusMonitor_Factory create(Provider<Context> contextProvider) {
    return new NetworkStatusMonitor_Factory(contextProvider);
  }

  public static NetworkStatusMonitor newInstance(Context context) {
    return new NetworkStatusMonitor(context);
  }
}
