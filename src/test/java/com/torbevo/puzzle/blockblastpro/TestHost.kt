package com.torbevo.puzzle.blockblastpro

import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import org.robolectric.Robolectric

/**
 * The host's part that Robolectric leaves out: Android creates the manifest's startup provider at
 * process start, and it initialises WorkManager. Call before an activity that schedules work.
 */
object TestHost {
    fun start() {
        // WorkManager is a static that outlives each test's application.
        WorkManagerImpl.setDelegate(null)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.torbevo.puzzle.blockblastpro.androidx-startup")
    }
}
