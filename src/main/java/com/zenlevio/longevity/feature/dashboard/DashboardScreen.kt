/*
 * Draws the home dashboard as one scrolling column. The tier and activity flag come from
 * SubscriptionManager, and each button hands its action to one of the caller's callbacks. The one
 * exception is the downgrade button, which calls the manager directly. Owner content appears only
 * when showOwnerControls is true: isOwnerUnlocked switches its colors and labels, and
 * ownerQaActive adds the QA cards the caller supplies.
 */
package com.zenlevio.longevity.feature.dashboard

import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.collectAsState

import com.zenlevio.longevity.R
import com.zenlevio.longevity.core.owner.DataIsolationSnapshot
import com.zenlevio.longevity.core.owner.TierExperienceSnapshot
import com.zenlevio.longevity.core.owner.WorkflowQaSnapshot
import com.zenlevio.longevity.core.subscription.SubscriptionManager
import com.zenlevio.longevity.core.subscription.SubscriptionTier
import com.zenlevio.longevity.feature.owner.OwnerQaIsolationCard
import com.zenlevio.longevity.feature.owner.OwnerQaTierExperienceCard
import com.zenlevio.longevity.feature.owner.OwnerQaWorkflowRow
import com.zenlevio.longevity.ui.components.TrustBadge
import com.zenlevio.longevity.ui.components.UkTrustBadge

/**
 * The QA parameters default to an empty list and nulls, so callers outside owner mode can omit
 * them. A null snapshot hides only its own card.
 */
@Composable
fun DashboardScreen(
    subscriptionManager: SubscriptionManager,
    onStartScan: () -> Unit,
    onOpenPaywall: () -> Unit,
    onManageEntitlements: () -> Unit,
    onPurgeData: () -> Unit,
    onOpenLogin: () -> Unit,
    onOpenPrivacy: () -> Unit,
    onOpenTerms: () -> Unit,
    onOpenAccuracy: () -> Unit,
    onOpenLicenses: () -> Unit,
    onExportData: () -> Unit,
    onContactController: () -> Unit,
    onOpenOwnerPanel: () -> Unit,
    onToggleLanguage: () -> Unit,
    currentLanguage: String,
    isOwner: Boolean = false,
    showOwnerControls: Boolean = false,
    isOwnerUnlocked: Boolean = false,
    ownerQaActive: Boolean = false,
    ownerQaWorkflows: List<WorkflowQaSnapshot> = emptyList(),
    ownerQaTierExperience: TierExperienceSnapshot? = null,
    ownerQaIsolation: DataIsolationSnapshot? = null,
    modifier: Modifier = Modifier,
) {
    // The delegate reads the flow's current value, and collectAsState recomposes the screen on
    // each emission, so a tier change redraws every tier-dependent branch below.
    val state by subscriptionManager.state.collectAsState()
    // Padding comes after verticalScroll, so it sits inside the scrolled content and scrolls with
    // it. spacedBy puts 14dp between every pair of children, spacers included.
    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Long-press on the title opens the owner panel when owner controls are shown
        Text(
            text = "Medical Project",
            style = MaterialTheme.typography.displaySmall,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.pointerInput(Unit) {
                // Only long presses are handled, and only while showOwnerControls is true;
                // otherwise a long press does nothing and the title never reacts to plain taps.
                detectTapGestures(
                    onLongPress = { if (showOwnerControls) onOpenOwnerPanel() },
                )
            },
        )
        OutlinedButton(onClick = onToggleLanguage, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.primary)) {
            // The label names the language the user can switch to. A value of "ar" offers English,
            // and any other value, including an unexpected code, offers the Arabic label.
            Text(if (currentLanguage == "ar") "English (English)" else "العربية (Arabic)")
        }
        // Standards positioning and soft affiliation
        Text(
            stringResource(R.string.soft_affiliation),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            stringResource(R.string.medical_standards_positioning),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        TrustBadge()
        UkTrustBadge()
        // The tier's own label resource is resolved first and passed as the format argument of
        // plan_label, so both strings follow the current locale.
        Text(stringResource(R.string.plan_label, stringResource(state.tier.labelRes)), style = MaterialTheme.typography.titleLarge)
        // Only the isActive flag picks the message; the tier plays no part here.
        Text(
            stringResource(if (state.isActive) R.string.active_entitlements else R.string.free_tier_upgrade),
            style = MaterialTheme.typography.bodySmall,
        )
        // Because spacedBy also applies on both sides of this spacer, the visible gap is 14 + 8 +
        // 14 = 36dp.
        Spacer(Modifier.height(8.dp))
        Button(onClick = onStartScan, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.start_30_second_scan)) }
        OutlinedButton(onClick = onOpenPaywall, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.upgrade_server_rules)) }
        // Both children take weight 1f and split the width equally. Top alignment keeps them level
        // even if their heights differ.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Labels are held to one line with an ellipsis, so a long translation is cut short
            // rather than wrapping and making one button taller than its neighbor.
            OutlinedButton(onClick = onManageEntitlements, modifier = Modifier.weight(1f)) { Text(stringResource(R.string.entitlements), maxLines = 1, overflow = TextOverflow.Ellipsis) }
            OutlinedButton(onClick = onPurgeData, modifier = Modifier.weight(1f)) { Text(stringResource(R.string.cross_product_data), maxLines = 1, overflow = TextOverflow.Ellipsis) }
        }
        Button(onClick = onOpenLogin, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.nav_sign_in)) }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Three equal weights with two 8dp gaps give each button a third of the row width
            // minus about 5.3dp.
            OutlinedButton(onClick = onOpenPrivacy, modifier = Modifier.weight(1f)) { Text(stringResource(R.string.privacy), maxLines = 1, overflow = TextOverflow.Ellipsis) }
            OutlinedButton(onClick = onOpenTerms, modifier = Modifier.weight(1f)) { Text(stringResource(R.string.terms_medical), maxLines = 1, overflow = TextOverflow.Ellipsis) }
            OutlinedButton(onClick = onOpenAccuracy, modifier = Modifier.weight(1f)) { Text(stringResource(R.string.accuracy), maxLines = 1, overflow = TextOverflow.Ellipsis) }
        }
        OutlinedButton(onClick = onOpenLicenses, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.licenses)) }
        // The hint depends only on isOwner and not on showOwnerControls. With isOwner false and
        // showOwnerControls true, the hint and the owner block both appear.
        if (!isOwner) {
            Text(
                stringResource(R.string.login_owner_hint),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.5f),
                modifier = Modifier.padding(top = 4.dp),
            )
        }
        if (showOwnerControls) {
            Spacer(Modifier.height(8.dp))
            // Both unlock states call the same onOpenOwnerPanel. The button only changes its look,
            // so any unlock check must live in the caller's handler.
            Button(
                onClick = onOpenOwnerPanel,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isOwnerUnlocked) Color(0xFF00E676) else Color(0xFFFFD700),
                    contentColor = Color.Black,
                ),
                elevation = ButtonDefaults.buttonElevation(defaultElevation = 4.dp),
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        if (isOwnerUnlocked) stringResource(R.string.owner_panel_unlocked) else stringResource(R.string.owner_panel_locked),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    // The subtitle switches with the same flag as the title, so the two lines
                    // always describe the same state.
                    Text(
                        if (isOwnerUnlocked) stringResource(R.string.access_admin) else stringResource(R.string.biometric_required),
                        fontSize = 10.sp,
                        color = Color.Black.copy(alpha = 0.6f),
                    )
                }
            }
            // This button is offered only when owner controls are shown and the tier is not FREE.
            // If the manager's state then reports FREE, recomposition removes the button.
            if (state.tier != SubscriptionTier.FREE) {
                OutlinedButton(
                    onClick = { subscriptionManager.downgradeToFree() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = Color.Red.copy(alpha = 0.7f),
                    ),
                ) {
                    // The icon has a null contentDescription, so accessibility services read only
                    // the text label next to it.
                    Icon(Icons.Default.AdminPanelSettings, contentDescription = null, modifier = Modifier.size(14.dp))
                    Spacer(Modifier.width(6.dp))
                    Text(stringResource(R.string.revoke_admin), fontSize = 11.sp)
                }
            }
            // The half-transparent surfaceVariant container sets this card apart from the buttons
            // above it.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)),
            ) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text("Verification Status", style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
                    // Each entry in DEV_TIER_OPTIONS gets the same fixed status text; nothing here
                    // reads the current state or tier.
                    SubscriptionManager.DEV_TIER_OPTIONS.forEach { tier ->
                        Text("${tier.name}: Not Required / Optional", fontSize = 10.sp, color = Color.White.copy(alpha = 0.5f))
                    }
                }
            }
            // The QA section needs both showOwnerControls and ownerQaActive. The title shows even
            // when every snapshot is null and the list is empty. The cards follow in a fixed
            // order: tier experience, then one row per workflow, then isolation.
            if (ownerQaActive) {
                Text(
                    stringResource(R.string.qa_section_title),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
                ownerQaTierExperience?.let { OwnerQaTierExperienceCard(it) }
                ownerQaWorkflows.forEach { OwnerQaWorkflowRow(it) }
                ownerQaIsolation?.let { OwnerQaIsolationCard(it) }
            }
        }
        // Data export and controller contact (transparency notice)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The export and contact row sits outside the owner block, so every user sees it
            // whatever their tier or owner status.
            OutlinedButton(onClick = onExportData, modifier = Modifier.weight(1f)) { Text(stringResource(R.string.export_data), maxLines = 1, overflow = TextOverflow.Ellipsis) }
            OutlinedButton(onClick = onContactController, modifier = Modifier.weight(1f)) { Text(stringResource(R.string.contact_controller), maxLines = 1, overflow = TextOverflow.Ellipsis) }
        }
        // The controller_contact_label string is filled with a fixed address literal written into
        // the code, not one taken from a resource or from the caller.
        Text(
            stringResource(R.string.controller_contact_label, "contact@data-controller.example"),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // UK GDPR transparency notice
        Text(
            "ICO registration is under processing for commercial deployment (UK GDPR transparency notice — Sample Studio / SAMPLE COMPANY PLC)",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
