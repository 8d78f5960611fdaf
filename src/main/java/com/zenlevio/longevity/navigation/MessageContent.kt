/*
 * Renders a banner message string as padded text inside a card column, using the theme's
 * on-surface color.
 */
package com.zenlevio.longevity.navigation

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.padding

/**
 * Card body showing a banner message.
 */
private class MessageContent(
    private val message: String,
) {
    /**
     * Because this is an invoke operator extension on ColumnScope, callers with a MessageContent
     * in scope draw it inside a Column.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Text(
            text = message,
            modifier = Modifier.padding(12.dp),
            color = MaterialTheme.colorScheme.onSurface,
        )
    }
}
