/*
 * Shows the Terms and conditions page, using the edge-to-edge layout and music handling that
 * InfoPageActivity provides.
 */
package com.torbevo.puzzle.blockblastpro

class TermsAndConditionsActivity : InfoPageActivity(R.layout.activity_terms_and_conditions)
