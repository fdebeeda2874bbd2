/*
 * Shows the Contact us page, using the edge-to-edge layout and music handling that
 * InfoPageActivity provides.
 */
package com.torbevo.puzzle.blockblastpro

class ContactUsActivity : InfoPageActivity(R.layout.activity_contact_us)
