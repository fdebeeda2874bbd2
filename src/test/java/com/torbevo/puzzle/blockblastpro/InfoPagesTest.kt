/*
 * Checks that each of the four settings buttons starts a page whose first text begins with that
 * page's title and names the app. The class named in the started intent is built with that same
 * intent, so the page inflates its own layout.
 */
package com.torbevo.puzzle.blockblastpro

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InfoPagesTest {

    @Test
    fun eachSettingsButtonOpensItsPage() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val pages = mapOf(
            R.id.about_us_button to "About us",
            R.id.contact_us_button to "Contact us",
            R.id.privacy_policy_button to "Privacy policy",
            R.id.terms_button to "Terms and conditions"
        )
        for ((button, title) in pages) {
            settings.findViewById<View>(button).performClick()
            // nextStartedActivity removes the intent it returns, so each turn of the loop reads
            // the intent its own click started.
            val intent = shadowOf(settings).nextStartedActivity
            val pageClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            val page = Robolectric.buildActivity(pageClass, intent).setup().get()
            // Expects the layout root to be a ViewGroup whose first child is the title TextView.
            val content = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
            val text = (content.getChildAt(0) as TextView).text.toString()
            assertTrue(text, text.startsWith(title) && text.contains("Block Blast Pro"))
        }
    }
}
