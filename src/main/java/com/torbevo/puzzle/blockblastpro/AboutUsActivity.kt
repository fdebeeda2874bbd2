/*
 * Shows the About us page, using the edge-to-edge layout and music handling that InfoPageActivity
 * provides.
 */
package com.torbevo.puzzle.blockblastpro

class AboutUsActivity : InfoPageActivity(R.layout.activity_about_us)
