/*
 * Supplies a composable lambda that shows a padded "Camera permission required" message in the
 * theme's onSurface color.
 */
package com.zenlevio.longevity.feature.camera

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun cameraPermissionRequiredText(): @Composable () -> Unit = {
    Text(
        "Camera permission required",
        modifier = Modifier.padding(16.dp),
        color = MaterialTheme.colorScheme.onSurface,
    )
}
