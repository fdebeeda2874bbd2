/*
 * Runs SplashActivity under Robolectric's paused main looper, then advances fake time past the
 * splash delay to see what it starts.
 */
package com.torbevo.puzzle.blockblastpro

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun launcherIntentEndsOnMainActivity() {
        val context = RuntimeEnvironment.getApplication()
        // Uses the same launch intent a launcher would send.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        assertTrue(splash.findViewById<android.view.View>(R.id.game_title) != null)

        // 3.5 s of fake time runs the delayed start, after which MainActivity has been started and
        // the splash is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500))

        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun backDuringTheSplashOpensNothingLater() {
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Back is pressed and the activity is torn down fully before the delay runs.
        controller.get().onBackPressedDispatcher.onBackPressed()
        controller.pause().stop().destroy()

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500))

        // Asks the application's shadow, so a start from any activity would show here.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
