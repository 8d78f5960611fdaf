/*
 * Tests AppLockManager's lock cycle directly on the app's encrypted store, driving it with
 * foreground and background calls and a real FragmentActivity for the device prompt. The main
 * looper is idled after authenticate so the prompt's result arrives before isLocked is read. A
 * second manager is built after the enabled key is stored as false, and it must stay unlocked
 * through a full background and foreground cycle.
 */
package com.zenlevio.longevity.rules

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.zenlevio.longevity.core.security.AppLockManager
import com.zenlevio.longevity.core.security.EncryptedSessionStore
import com.zenlevio.longevity.data.purge.DataLifecycleRegistry
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppLockTest {
    @Test
    fun disabledNeverLocksEnabledLocksOncePerStart() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val store = EncryptedSessionStore.create(context)
        val lock = AppLockManager(context, store)
        // Enabled (no key): onCreate locks, the device unlocks, onStart of the same start does not lock again.
        lock.onAppForegrounded()
        assertTrue(lock.isLocked.value)
        lock.authenticate(Robolectric.buildActivity(FragmentActivity::class.java).setup().get(), {}, {})
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(lock.isLocked.value)
        lock.onAppForegrounded()
        assertFalse(lock.isLocked.value)
        // Only a trip to the background in between makes the next foreground lock the app again.
        lock.onAppBackgrounded()
        lock.onAppForegrounded()
        assertTrue(lock.isLocked.value)

        store.putString(DataLifecycleRegistry.KEY_APP_LOCK_ENABLED, "false")
        val disabled = AppLockManager(context, store)
        disabled.onAppForegrounded()
        disabled.onAppBackgrounded()
        disabled.onAppForegrounded()
        assertFalse(disabled.isLocked.value)
    }
}
