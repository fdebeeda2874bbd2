/*
 * Checks three side features around MainActivity and ReengagementWorker. On launch, the last-open
 * time and one unique reminder work entry must be stored. The reminder notification must be posted
 * after a day away but not after an hour, the in-app review request must come on the third
 * finished time-attack game, and the ad-consent dialog must appear only when no choice is stored.
 * The tests seed and read the app's SharedPreferences file directly, and they run the worker by
 * hand with parameters built here instead of through WorkManager's scheduler.
 */
package com.torbevo.puzzle.blockblastpro

import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import java.util.UUID
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class ReengagementReviewConsentTest {

    private val context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("BlockBlastPro", Context.MODE_PRIVATE)

    /**
     * Runs before each test so that WorkManager is initialised before openGame schedules work.
     */
    @Before
    fun host() = TestHost.start()

    private fun openGame() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        // Idling runs what the activity posts on the main thread, such as showing the consent
        // fragment, before the caller looks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun runWorker(lastOpenHoursAgo: Long): ListenableWorker.Result {
        // Hours become milliseconds, so 25 hours back is 90,000,000 ms before now; commit() writes
        // at once, so the worker reads the new time.
        prefs.edit().putLong("last_open_time", System.currentTimeMillis() - lastOpenHoursAgo * 3_600_000).commit()
        val executor = Executors.newSingleThreadExecutor()
        // The parameters are made by hand, with one executor serving as both the background and
        // task executor, so doWork can be called without scheduling.
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, executor,
            WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(), null, null
        )
        return runBlocking { ReengagementWorker(context, params).doWork() }
    }

    @Test
    fun openingTheGameStoresTheTimeAndSchedulesTheReminder() {
        val before = System.currentTimeMillis()
        openGame()
        assertTrue(prefs.getLong("last_open_time", 0) >= before)
        val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("reengagement_work").get()
        // single() also fails unless exactly one work entry exists under that unique name.
        assertEquals(WorkInfo.State.ENQUEUED, work.single().state)
    }

    @Test
    fun theReminderIsPostedOnlyOnceADayHasPassedAndOpensTheGame() {
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        assertEquals(ListenableWorker.Result.success(), runWorker(lastOpenHoursAgo = 1))
        // An hour away still returns success but posts no notification.
        assertEquals(0, notifications.allNotifications.size)

        runWorker(lastOpenHoursAgo = 25)
        // The one notification's content intent opens MainActivity.
        val opens = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component!!.className)
    }

    @Test
    fun theThirdFinishedGameReachesPlaysReviewRequest() {
        // As the last test shows, a stored consent choice keeps the consent dialog closed, so the
        // latest dialog below is the game's own.
        prefs.edit().putBoolean("personalized_ads", true).commit()
        val intent = Intent(context, MainActivity::class.java).putExtra("GAME_MODE", "TIME_ATTACK")
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val looper = shadowOf(Looper.getMainLooper())
        // A lambda, so each call counts the log lines written so far.
        val reviewRequests = { ShadowLog.getLogsForTag("PlayCore").count { it.msg.contains("requestInAppReview") } }
        repeat(3) { game ->
            assertEquals(0, reviewRequests())
            // Each time-attack game ends by itself after two minutes; Restart starts the next.
            looper.idleFor(Duration.ofSeconds(121))
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Runs what Restart posts, so the next game's timer is running before the next
            // idleFor.
            looper.idle()
        }
        // Three finished games lead to exactly one review request, and none come before the third.
        assertEquals(1, reviewRequests())
    }

    @Test
    fun consentIsAskedOnTheFirstLaunchOnlyAndEachButtonKeepsItsChoice() {
        for ((button, choice) in listOf(DialogInterface.BUTTON_POSITIVE to true, DialogInterface.BUTTON_NEGATIVE to false)) {
            // Cleared on each pass, so the first open is a first launch.
            prefs.edit().clear().commit()
            val consent = openGame().supportFragmentManager.findFragmentByTag("consent") as DialogFragment
            (consent.dialog as AlertDialog).getButton(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The default is the opposite of the expected value, so a missing key fails the check.
            assertEquals(choice, prefs.getBoolean("personalized_ads", !choice))
            // A second open, with a choice stored, shows no consent fragment.
            assertNull(openGame().supportFragmentManager.findFragmentByTag("consent"))
        }
    }
}
