// Start runner, not a test: hosts the app under Robolectric (this machine's stand-in for a device) and
// prints what its screens show. Run by the README's start command (`mvn -B test -Dtest=AppStart`) with the
// backend stand-in running; Surefire's default patterns leave it out of the normal test run.
package com.zenlevio.longevity.stubs.host

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.zenlevio.longevity.MainActivity
import com.zenlevio.longevity.R
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStart {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        show("First start")
        // Consent is given the way a user gives it; the next start then opens the dashboard.
        val boxes = compose.onAllNodes(isToggleable())
        repeat(boxes.fetchSemanticsNodes().size) { boxes[it].performScrollTo().performClick() }
        compose.onNodeWithText(compose.activity.getString(R.string.consent_continue)).performScrollTo().performClick()
        compose.activityRule.scenario.recreate()
        show("Next start (consent given)")
    }

    private fun show(title: String) {
        compose.waitForIdle()
        println("== $title ==")
        print(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
    }

    private fun print(node: SemanticsNode) {
        val config = node.config
        (config.getOrNull(SemanticsProperties.EditableText) ?: config.getOrNull(SemanticsProperties.Text)?.joinToString(" "))
            ?.let { println("  $it") }
        node.children.forEach(::print)
    }
}
