/*
 * Dagger factory that builds ScanFlowViewModel from an AnalysisUseCase. get() takes a use case
 * from the provider each time and passes it to newInstance, which calls the constructor. As a
 * result, every call returns a new view model.
 */
package com.zenlevio.longevity.presentation.scan;

import com.zenlevio.longevity.domain.usecase.AnalysisUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScanFlowViewModel_Factory implements Factory<ScanFlowViewModel> {
  private final Provider<AnalysisUseCase> analysisUseCaseProvider;

  public ScanFlowViewModel_Factory(Provider<AnalysisUseCase> analysisUseCaseProvider) {
    this.analysisUseCaseProvider = analysisUseCaseProvider;
  }

  @Override
  public ScanFlowViewModel get() {
    return newInstance(analysisUseCaseProvider.get());
  }

  public static ScanFlowViewModel_Factory create(
      Provider<AnalysisUseCase> analysisUseCaseProvider) {
    return new ScanFlowViewModel_Factory(analysisUseCaseProvider);
  }

  public static ScanFlowViewModel newInstance(AnalysisUseCase analysisUseCase) {
    return new ScanFlowViewModel(analysisUseCase);
  }
}
