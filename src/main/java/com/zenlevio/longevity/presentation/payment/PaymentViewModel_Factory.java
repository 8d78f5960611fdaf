/*
 * Dagger factory that builds PaymentViewModel from a CryptoPaymentUseCase. get() asks the provider
 * for a use case on each call and passes it to newInstance, so each call yields a new view model.
 * create wraps a provider for other wiring code.
 */
package com.zenlevio.longevity.presentation.payment;

import com.zenlevio.longevity.domain.usecase.CryptoPaymentUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PaymentViewModel_Factory implements Factory<PaymentViewModel> {
  private final Provider<CryptoPaymentUseCase> paymentUseCaseProvider;

  public PaymentViewModel_Factory(Provider<CryptoPaymentUseCase> paymentUseCaseProvider) {
    this.paymentUseCaseProvider = paymentUseCaseProvider;
  }

  @Override
  public PaymentViewModel get() {
    return newInstance(paymentUseCaseProvider.get());
  }

  public static PaymentViewModel_Factory create(
      Provider<CryptoPaymentUseCase> paymentUseCaseProvider) {
    return new PaymentViewModel_Factory(paymentUseCaseProvider);
  }

  public static PaymentViewModel newInstance(CryptoPaymentUseCase paymentUseCase) {
    return new PaymentViewModel(paymentUseCase);
  }
}
