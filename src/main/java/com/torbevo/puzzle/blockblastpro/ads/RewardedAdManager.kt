/*
 * Keeps at most one loaded rewarded ad in a process-wide singleton and shows it on request. loadAd
 * drops duplicate requests through isLoading, then performAdLoad sends the request. Its callback
 * either stores the ad or schedules another attempt through loadAd. showAd hands the stored ad to
 * the SDK, and once the ad is dismissed or fails to show, it clears the field and asks loadAd for
 * the next one. All retry and preload posts go through one main-looper Handler.
 */
package com.torbevo.puzzle.blockblastpro.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

object RewardedAdManager {
    
    // Rewarded ad unit ID
    private val REWARDED_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
    
    /**
     * The ad waiting to be shown. Null means none is ready, which is what isAdAvailable reports
     * and what allows loadAd to start a new request.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set from the moment loadAd accepts a request until a load callback, an early return or a
     * catch in performAdLoad clears it. While it is set, further loadAd calls return at once.
     */
    private var isLoading = false
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Counts consecutive failed attempts. A success resets it, and after maxRetries failures it is
     * reset to 0 without scheduling another attempt.
     */
    private var loadRetryCount = 0
    private val maxRetries = 3
    private val retryDelayMs = 2000L // 2 seconds
    
    fun isAdAvailable(): Boolean {
        return rewardedAd != null
    }
    
    fun loadAd(context: Context) {
        // Don't load if activity is finishing or destroyed
        if (context is Activity) {
            if (context.isFinishing || context.isDestroyed) {
                return
            }
        }
        
        // Duplicate calls stop here, because a held ad or a request in flight means nothing new
        // starts. That is why the dismissal callbacks can call loadAd without checking first.
        if (rewardedAd != null || isLoading) {
            return
        }
        
        // Set before anything is posted, so a second loadAd arriving during the 16 ms delay is
        // also rejected.
        isLoading = true
        
        // Defer the actual load briefly on the main thread
        handler.post {
            handler.postDelayed({
                performAdLoad(context)
            }, 16L)
        }
    }
    
    private fun performAdLoad(context: Context) {
        // Don't load if activity is finishing or destroyed
        if (context is Activity) {
            if (context.isFinishing || context.isDestroyed) {
                // This flag must be cleared on this path; otherwise every later loadAd call would
                // see a request in flight and return.
                isLoading = false
                return
            }
        }
        
        try {

            // Every request carries the app's Play listing as its content URL.
            val adRequest = AdRequest.Builder()
                .setContentUrl("https://play.google.com/store/apps/details?id=com.torbevo.puzzle.blockblastpro")
                .build()
            
            RewardedAd.load(
                context,
                REWARDED_AD_UNIT_ID,
                adRequest,
                object : RewardedAdLoadCallback() {
                    override fun onAdLoaded(ad: RewardedAd) {
                        rewardedAd = ad
                        isLoading = false
                        loadRetryCount = 0 // Reset retry count on success
                    }
                    
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        rewardedAd = null
                        isLoading = false
                        
                        // Retry with an increasing delay
                        if (loadRetryCount < maxRetries) {
                            loadRetryCount++
                            val delay = retryDelayMs * loadRetryCount.toLong() // 2s, 4s, 6s
                            handler.postDelayed({
                                // Retries go back through loadAd rather than performAdLoad, so the
                                // finishing and in-flight checks run again before each attempt.
                                loadAd(context)
                            }, delay)
                        } else {
                            // After the third failure no retry is posted, and loading resumes only
                            // when something calls loadAd again.
                            loadRetryCount = 0
                        }
                    }
                }
            )
        } catch (e: NoClassDefFoundError) {
            // Unlike the Exception branch below, this catch clears state without scheduling a
            // retry.
            rewardedAd = null
            isLoading = false
        } catch (e: Exception) {
            rewardedAd = null
            isLoading = false
            // Retry on exception too
            if (loadRetryCount < maxRetries) {
                loadRetryCount++
                val delay = retryDelayMs * loadRetryCount.toLong()
                handler.postDelayed({
                    loadAd(context)
                }, delay)
            } else {
                loadRetryCount = 0
            }
        }
    }
    
    /**
     * Returns false when the activity is closing, no ad is loaded, or show throws. Returns true
     * once the SDK has accepted the show call.
     */
    fun showAd(
        activity: Activity,
        onRewardEarned: (RewardItem) -> Unit,
        onAdClosed: () -> Unit = {}
    ): Boolean {
        // Don't show if activity is finishing or destroyed
        if (activity.isFinishing || activity.isDestroyed) {
            return false
        }
        
        // Kept in a local so the callback setup and show call act on this ad even if the field is
        // cleared meanwhile.
        val ad = rewardedAd
        if (ad == null) {
            return false
        }
        
        // Set full screen content callback
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // The field must be null before the reload is posted, or loadAd would see the old
                // ad and skip. onAdClosed runs as soon as the reload is queued, not when the new
                // ad arrives.
                rewardedAd = null
                // Preload next ad on the main thread
                if (!activity.isFinishing && !activity.isDestroyed) {
                    handler.post {
                        loadAd(activity)
                    }
                }
                onAdClosed()
            }
            
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Handled exactly like a dismissal, so a caller waiting on onAdClosed is still
                // notified.
                rewardedAd = null
                // Preload next ad on the main thread
                if (!activity.isFinishing && !activity.isDestroyed) {
                    handler.post {
                        loadAd(activity)
                    }
                }
                onAdClosed()
            }
            
            override fun onAdShowedFullScreenContent() {
            }
        }
        
        return try {
            // The SDK reports the reward through this listener, separately from the onAdClosed
            // path.
            ad.show(activity) { rewardItem ->
                onRewardEarned(rewardItem)
            }
            true
        } catch (e: IllegalStateException) {
            // Only the generic Exception branch posts a reload; IllegalStateException and Error
            // just drop the ad.
            rewardedAd = null
            false
        } catch (e: Exception) {
            rewardedAd = null
            // Try to reload
            if (!activity.isFinishing && !activity.isDestroyed) {
                handler.post {
                    loadAd(activity)
                }
            }
            false
        } catch (e: Error) {
            rewardedAd = null
            false
        }
    }
}
