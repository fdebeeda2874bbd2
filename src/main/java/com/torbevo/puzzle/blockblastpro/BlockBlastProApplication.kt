/*
 * Application subclass whose onCreate only runs the superclass's startup.
 */
package com.torbevo.puzzle.blockblastpro

import android.app.Application

class BlockBlastProApplication : Application() {

    override fun onCreate() {
        super.onCreate()
    }
}
