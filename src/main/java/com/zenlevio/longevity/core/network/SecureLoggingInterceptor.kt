package com.zenlevio.longevity.core.network

/** Compliance alias — production logging is [com.bratazo.data.network.interceptors.SecureLoggingInterceptor]. */
typealias SecureLoggingInterceptor = com.bratazo.data.network.interceptors.SecureLoggingInterceptor
