/*
 * Shows the Privacy policy page, using the edge-to-edge layout and music handling that
 * InfoPageActivity provides.
 */
package com.torbevo.puzzle.blockblastpro

class PrivacyPolicyActivity : InfoPageActivity(R.layout.activity_privacy_policy)
