/*
 * Decides whether the running app must or may update, then drives the matching Play in-app update
 * flow or dialog for one activity. checkForUpdate first compares the installed version code with a
 * minimum and shows a blocking dialog below it. Otherwise, for Play installs only, it asks Play
 * for update info, and handleUpdateAvailability picks an immediate flow, a flexible flow or a
 * throttled optional dialog. A failure to start a flow, or a non-OK result passed to
 * onActivityResult, falls back to that same optional dialog. onResume resumes an interrupted
 * immediate update and installs a finished flexible download, but only when the host activity
 * forwards these calls.
 */
package com.torbevo.puzzle.blockblastpro.service

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.appcompat.app.AlertDialog
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.torbevo.puzzle.blockblastpro.R

class AppUpdateManager(private val activity: Activity) {
    
    companion object {
        private const val TAG = "AppUpdateManager"
        /**
         * Passed to both update flows and matched in onActivityResult; results carrying any other
         * code are ignored.
         */
        private const val UPDATE_REQUEST_CODE = 1001
        /**
         * Together with the key below, this names a private preferences file that stores when the
         * optional dialog was last shown.
         */
        private const val PREFS_NAME = "app_update_ui"
        private const val PREF_KEY_LAST_PROMPT_MS = "optional_prompt_last_ms"
        /** Re-show the optional "Update available" dialog at most once per 48 hours. */
        private const val OPTIONAL_PROMPT_INTERVAL_MS = 48L * 60L * 60L * 1000L
        
        // Minimum version code that is supported
        private const val MIN_VERSION_CODE = 29
    }
    
    /**
     * Created from the activity, and every update query, flow and completeUpdate call in this
     * class goes through it.
     */
    private val appUpdateManager = AppUpdateManagerFactory.create(activity)
    private val packageName = activity.packageName
    /** Installs a flexible update once Play has downloaded it; completeUpdate restarts the app. */
    private val installStateListener = InstallStateUpdatedListener { state ->
        if (state.installStatus() == InstallStatus.DOWNLOADED) appUpdateManager.completeUpdate()
    }
    
    /**
     * Uses the PackageInfoFlags overload from API 33 and narrows longVersionCode to Int by keeping
     * its low 32 bits. Any failure yields 0, which is below MIN_VERSION_CODE and so sends
     * checkForUpdate to the force-update dialog.
     */
    private fun getVersionCode(): Int {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val packageInfo = activity.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
                @Suppress("DEPRECATION")
                packageInfo.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                activity.packageManager.getPackageInfo(packageName, 0).versionCode
            }
        } catch (e: Exception) {
            0
        }
    }
    
    fun checkForUpdate() {
        // Check version code first
        val versionCode = getVersionCode()
        // Example: a code of 28, or 0 from a failed lookup, is below 29 and ends with the blocking
        // dialog, while 29 or higher continues. This check runs before the install-source check,
        // so it also applies to copies not installed from Play.
        if (versionCode < MIN_VERSION_CODE) {
            // Force update for outdated versions
            showForceUpdateDialog()
            return
        }
        
        // Only proceed if installed from Play Store
        if (!isInstalledFromPlayStore()) {
            return
        }
        
        // Check for flexible/immediate update
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        // Only success is handled, so a failed task shows nothing. The activity is checked again
        // because the answer arrives later and the activity may have closed by then.
        appUpdateInfoTask
            .addOnSuccessListener { appUpdateInfo ->
                activity.takeUnless { it.isFinishing || it.isDestroyed }?.let {
                    handleUpdateAvailability(appUpdateInfo)
                }
            }
    }
    
    /**
     * When Play allows both types, immediate wins over flexible, and the optional dialog is
     * reached only when neither is allowed. Any other availability, such as no update, falls
     * through the when and does nothing.
     */
    private fun handleUpdateAvailability(appUpdateInfo: AppUpdateInfo) {
        val updateAvailability = appUpdateInfo.updateAvailability()
        val isImmediateAllowed = appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
        
        when (updateAvailability) {
            UpdateAvailability.UPDATE_AVAILABLE -> {
                if (isImmediateAllowed) {
                    // Immediate update when allowed
                    startImmediateUpdate(appUpdateInfo)
                } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    // Flexible update - doesn't block app
                    startFlexibleUpdate(appUpdateInfo)
                } else {
                    // Neither update type allowed: nudge at most once per interval
                    showOptionalUpdateDialog()
                }
            }
            // Reported while an immediate flow started earlier is still unfinished, so that flow
            // is started again to let Play continue it.
            UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> {
                // Update is in progress, resume it
                startImmediateUpdate(appUpdateInfo)
            }
        }
    }
    
    /**
     * On API 30 and above, a match on either the initiating or the installing package counts;
     * older versions only expose the installer. Any exception counts as not installed from Play.
     */
    private fun isInstalledFromPlayStore(): Boolean {
        return try {
            // Use modern API (Android R+) or fallback to deprecated API
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val sourceInfo = activity.packageManager.getInstallSourceInfo(packageName)
                // Check both initiating and installing package names
                val initiatingPackage = sourceInfo.initiatingPackageName
                val installingPackage = sourceInfo.installingPackageName
                
                // Return true if either matches Play Store
                initiatingPackage == "com.android.vending" || installingPackage == "com.android.vending"
            } else {
                @Suppress("DEPRECATION")
                activity.packageManager.getInstallerPackageName(packageName) == "com.android.vending"
            }
        } catch (e: Exception) {
            false
        }
    }
    
    /**
     * First tries the Play Store app by pinning the intent to its package. If that throws, for
     * example because no such app handles it, the same URL goes to any handler. A failure of that
     * fallback is swallowed as well.
     */
    private fun openPlayStore() {
        // Don't open if activity is finishing or destroyed
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        
        try {
            // Open the listing in the Play Store app directly
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                setPackage("com.android.vending")
            }
            activity.startActivity(intent)
        } catch (e: Exception) {
            // Fallback to web browser - but only if app is still active
            try {
                // Double check app state before opening browser
                if (!activity.isFinishing && !activity.isDestroyed) {
                    val webIntent = Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                    }
                    activity.startActivity(webIntent)
                }
            } catch (e2: Exception) {
            }
        }
    }
    
    /**
     * The dialog is not cancelable, so back presses and outside taps leave it up until the user
     * picks Update Now or Exit. Exit calls finishAffinity, which closes this task's activities.
     * Any exception while building or showing the dialog is swallowed.
     */
    private fun showForceUpdateDialog() {
        // Don't show dialog if activity is finishing
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        
        try {
            AlertDialog.Builder(activity, R.style.RedAlertDialog).apply {
                setTitle("Update Required")
                setMessage("Your app version is outdated and no longer supported. Please update to the latest version to continue using Block Blast Pro.")
                setCancelable(false)
                setPositiveButton("Update Now", DialogInterface.OnClickListener { _, _ ->
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        openPlayStore()
                    }
                })
                setNegativeButton("Exit", DialogInterface.OnClickListener { _, _ ->
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        activity.finishAffinity()
                    }
                })
            }.create().show()
        } catch (e: Exception) {
        }
    }

    /**
     * Throttled by a timestamp kept in preferences. Example: if it was last shown at time T, a
     * call at T + 47 h is under the 48-hour interval and returns, while a call at T + 48 h shows
     * the dialog and stores the new time.
     */
    private fun showOptionalUpdateDialog() {
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        val prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        // With a default of 0, the first call always passes, because now minus 0 far exceeds the
        // interval.
        val lastShown = prefs.getLong(PREF_KEY_LAST_PROMPT_MS, 0L)
        if (now - lastShown < OPTIONAL_PROMPT_INTERVAL_MS) {
            return
        }
        // The time is saved before the dialog is built, so even a dialog that then fails to show
        // starts the wait.
        prefs.edit().putLong(PREF_KEY_LAST_PROMPT_MS, now).apply()
        try {
            AlertDialog.Builder(activity, R.style.RedAlertDialog).apply {
                setTitle("Update available")
                setMessage("A newer version of Block Blast Pro is on the Play Store. You can update now or continue playing.")
                setCancelable(true)
                setPositiveButton("Update", DialogInterface.OnClickListener { _, _ ->
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        openPlayStore()
                    }
                })
                setNegativeButton("Later", DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                })
            }.create().show()
        } catch (e: Exception) {
        }
    }
    
    /**
     * The listener is registered before the flow starts, so a download that finishes while the app
     * runs triggers completeUpdate. If starting the flow throws, the fallback dialog still obeys
     * the cooldown.
     */
    private fun startFlexibleUpdate(appUpdateInfo: AppUpdateInfo) {
        try {
            appUpdateManager.registerListener(installStateListener)
            appUpdateManager.startUpdateFlowForResult(
                appUpdateInfo,
                activity,
                AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build(),
                UPDATE_REQUEST_CODE
            )
        } catch (e: Exception) {
            showOptionalUpdateDialog()
        }
    }
    
    /**
     * Serves both new immediate updates and the resumption of an interrupted one, falling back to
     * the throttled dialog if starting throws.
     */
    private fun startImmediateUpdate(appUpdateInfo: AppUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(
                appUpdateInfo,
                activity,
                AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(),
                UPDATE_REQUEST_CODE
            )
        } catch (e: Exception) {
            showOptionalUpdateDialog()
        }
    }
    
    /**
     * The host activity must forward its request and result codes here. Codes other than
     * UPDATE_REQUEST_CODE are ignored, and nothing runs at all once the activity is closing.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int) {
        if (activity.isFinishing || activity.isDestroyed) return
        if (requestCode == UPDATE_REQUEST_CODE) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // Update successful
                }
                else -> {
                    // User declined update or update failed — show the optional prompt, respecting the cooldown
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        showOptionalUpdateDialog()
                    }
                }
            }
        }
    }
    
    fun onResume() {
        // Check for ongoing updates
        if (!activity.isFinishing && !activity.isDestroyed) {
            // A developer-triggered update in progress is resumed, and a flexible update that
            // finished downloading meanwhile is installed. New updates are left to
            // checkForUpdate, and a failed task is ignored.
            appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
                if (!activity.isFinishing && !activity.isDestroyed &&
                    appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    startImmediateUpdate(appUpdateInfo)
                }
                // This check sits outside the activity-state condition above, so a downloaded
                // update is completed even if the activity closed before the task returned.
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    appUpdateManager.completeUpdate()
                }
            }
        }
    }
}
