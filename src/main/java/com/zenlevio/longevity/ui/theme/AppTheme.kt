/*
 * Builds a Material 3 theme from fixed light and dark color schemes, a type scale and corner
 * shapes, and wraps content in MaterialTheme with them. AppTheme picks the dark or light scheme
 * from its flag. Typography and shapes are the same in both modes. Any role, text style or shape
 * not set here keeps Material's default.
 */
package com.zenlevio.longevity.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each onX entry is the color for text and icons drawn on X, so a role and its pair should be
 * changed together to keep them readable.
 */
private val MedicalLightColors = lightColorScheme(
    primary = Color(0xFF0B6E4F),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFFB8F1D8),
    onPrimaryContainer = Color(0xFF002114),
    secondary = Color(0xFF2F6FED),
    onSecondary = Color(0xFFFFFFFF),
    tertiary = Color(0xFF0E7490),
    onTertiary = Color(0xFFFFFFFF),
    background = Color(0xFFF4F8F6),
    onBackground = Color(0xFF0F1A16),
    surface = Color(0xFFFFFFFF),
    onSurface = Color(0xFF0F1A16),
    surfaceVariant = Color(0xFFE3ECE8),
    onSurfaceVariant = Color(0xFF3F4F49),
    error = Color(0xFFBA1A1A),
    onError = Color(0xFFFFFFFF)
)

/**
 * Sets the same sixteen roles as the light scheme, so both modes override the same defaults.
 */
private val MedicalDarkColors = darkColorScheme(
    primary = Color(0xFF7DDCB4),
    onPrimary = Color(0xFF003824),
    primaryContainer = Color(0xFF005236),
    onPrimaryContainer = Color(0xFFB8F1D8),
    secondary = Color(0xFF9DBEFF),
    onSecondary = Color(0xFF002F6D),
    tertiary = Color(0xFF67D4F0),
    onTertiary = Color(0xFF003640),
    background = Color(0xFF0A1210),
    onBackground = Color(0xFFE3ECE8),
    surface = Color(0xFF101A17),
    onSurface = Color(0xFFE3ECE8),
    surfaceVariant = Color(0xFF2A3531),
    onSurfaceVariant = Color(0xFFBFC9C4),
    error = Color(0xFFFFB4AB),
    onError = Color(0xFF690005)
)

/**
 * Sets only eight text styles, and bodyLarge and the others keep Material's defaults. Styles
 * without a fontWeight use the default weight. labelLarge and labelSmall set no lineHeight, so
 * theirs is left unspecified.
 */
private val MedicalTypography = Typography(
    displaySmall = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 32.sp,
        lineHeight = 40.sp,
        fontFamily = FontFamily.SansSerif
    ),
    headlineMedium = TextStyle(
        fontWeight = FontWeight.SemiBold,
        fontSize = 24.sp,
        lineHeight = 32.sp,
        fontFamily = FontFamily.SansSerif
    ),
    titleLarge = TextStyle(
        fontWeight = FontWeight.SemiBold,
        fontSize = 20.sp,
        lineHeight = 28.sp,
        fontFamily = FontFamily.SansSerif
    ),
    titleMedium = TextStyle(
        fontWeight = FontWeight.Medium,
        fontSize = 16.sp,
        lineHeight = 24.sp,
        fontFamily = FontFamily.SansSerif
    ),
    bodyMedium = TextStyle(
        fontSize = 14.sp,
        lineHeight = 20.sp,
        fontFamily = FontFamily.SansSerif
    ),
    bodySmall = TextStyle(
        fontSize = 12.sp,
        lineHeight = 16.sp,
        fontFamily = FontFamily.SansSerif
    ),
    labelLarge = TextStyle(
        fontWeight = FontWeight.SemiBold,
        fontSize = 14.sp,
        fontFamily = FontFamily.SansSerif
    ),
    labelSmall = TextStyle(
        fontSize = 11.sp,
        fontFamily = FontFamily.SansSerif
    )
)

/**
 * extraSmall and extraLarge are not set and keep Material's defaults. A component that uses the
 * medium shape gets 18 dp rounded corners.
 */
private val MedicalShapes = Shapes(
    small = RoundedCornerShape(12.dp),
    medium = RoundedCornerShape(18.dp),
    large = RoundedCornerShape(26.dp)
)

/**
 * Callers can pass darkTheme to force a mode. isSystemInDarkTheme is read only when the argument
 * is omitted.
 */
@Composable
fun AppTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val colors = if (darkTheme) MedicalDarkColors else MedicalLightColors

    MaterialTheme(
        colorScheme = colors,
        typography = MedicalTypography,
        shapes = MedicalShapes,
        content = content
    )
}
