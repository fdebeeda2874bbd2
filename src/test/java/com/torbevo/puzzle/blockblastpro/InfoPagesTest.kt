package com.torbevo.puzzle.blockblastpro

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InfoPagesTest {

    @Test
    fun eachInfoPageShowsItsText() {
        val pages = mapOf(
            AboutUsActivity::class.java to "About us",
            ContactUsActivity::class.java to "Contact us",
            PrivacyPolicyActivity::class.java to "Privacy policy",
            TermsAndConditionsActivity::class.java to "Terms and conditions"
        )
        for ((page, title) in pages) {
            val activity: Activity = Robolectric.buildActivity(page).setup().get()
            val content = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
            val text = (content.getChildAt(0) as TextView).text.toString()
            assertTrue(text, text.startsWith(title) && text.contains("Block Blast Pro"))
        }
    }
}
