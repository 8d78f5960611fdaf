package com.zenlevio.longevity.navigation

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zenlevio.longevity.R

/**
 * The host Scaffold's plain top bar: the app name only.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun LongevityTopBar() {
    TopAppBar(title = { Text(stringResource(R.string.app_name)) })
}
