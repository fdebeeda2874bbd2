/*
 * Shows a consent dialog and reports the user's choice to the hosting component. The host context
 * is captured as a listener when the fragment attaches. The dialog's buttons later call back
 * through it, so a host that doesn't implement ConsentListener gets no result.
 */
package com.torbevo.puzzle.blockblastpro

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class ConsentDialogFragment : DialogFragment() {

    interface ConsentListener {
        fun onConsentResult(personalized: Boolean)
    }

    /**
     * Null when the host context isn't a ConsentListener, because as? yields null instead of
     * throwing; the ?. calls below then do nothing.
     */
    private var listener: ConsentListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? ConsentListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val message = "To keep this game free, we work with third-party partners like PacketSDK. " +
                "They may collect your Advertising ID, device information, and app activity to deliver ads, " +
                "improve performance, and prevent fraud.\n\n" +
                "You can choose whether to allow personalized ads. " +
                "Your choice will not affect your ability to use the app. You can change this anytime in Settings."

        // Accept reports true (personalized), the negative button reports false.
        return AlertDialog.Builder(requireContext())
            .setTitle("We Value Your Privacy")
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton("Accept") { _, _ ->
                listener?.onConsentResult(true)
            }
            .setNegativeButton("Allow Non-Personalized Ads Only") { _, _ ->
                listener?.onConsentResult(false)
            }
            .create()
    }
}
