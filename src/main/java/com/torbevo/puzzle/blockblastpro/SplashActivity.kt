/*
 * Runs the launch screen: it starts the shared background music, hides the system bars, plays a
 * timed set of view animations, then opens MainActivity and finishes. onCreate does all of this in
 * order. onResume and onPause then resume and pause the same AudioManager singleton. The hand-off
 * to MainActivity is a delayed runnable on a main-thread handler, and onDestroy clears that
 * handler so the runnable cannot fire once the screen is gone. Each block's entrance comes from
 * createBlockAnimation, which also puts the block into its hidden starting state.
 */
package com.torbevo.puzzle.blockblastpro

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.BounceInterpolator
import android.view.animation.OvershootInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.torbevo.puzzle.blockblastpro.audio.AudioManager

class SplashActivity : AppCompatActivity() {
    private lateinit var audioManager: AudioManager
    /**
     * Bound to the main looper, so the delayed hand-off in startAnimations runs on the UI thread.
     * It is kept as a field so onDestroy can remove that pending runnable.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Initialize audio manager and start background music
        audioManager = AudioManager.getInstance(this)
        audioManager.startBackgroundMusic()

        enableEdgeToEdge()
        // Must follow setContentView, because startAnimations looks up the block and text views in
        // the inflated layout.
        startAnimations()
    }

    private fun enableEdgeToEdge() {
        // Passing false lets the layout draw under the status and navigation bars instead of being
        // inset by them.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        windowInsetsController.apply {
            // False asks for light icons, which suit a dark background behind the bars.
            isAppearanceLightStatusBars = false
            isAppearanceLightNavigationBars = false
            // The bars stay hidden; an edge swipe shows them for a while, and then they hide
            // again.
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }
    }

    override fun onResume() {
        // onCreate has already started the music before the first onResume; resumeBackgroundMusic
        // skips a player that is already playing, so this does not restart the track.
        super.onResume()
        // Resume background music when returning to splash
        audioManager.resumeBackgroundMusic()
    }

    override fun onPause() {
        super.onPause()
        // Pause background music when leaving splash
        audioManager.pauseBackgroundMusic()
    }

    /**
     * Drops the pending hand-off, so a splash left by Back or recreated on rotation opens nothing.
     */
    override fun onDestroy() {
        // Passing null removes every callback and message on this handler, not just one runnable.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Every animator is started here at once, and their start delays stagger them. Measured from
     * this call: blocks run 0 to 2700 ms, the title 1200 to 2200, the subtitle 1800 to 2600, the
     * loading text 2200 to 2800, and the hand-off comes at 3500.
     */
    private fun startAnimations() {
        // Get references to views
        val blockRed = findViewById<View>(R.id.block_red)
        val blockBlue = findViewById<View>(R.id.block_blue)
        val blockGreen = findViewById<View>(R.id.block_green)
        val blockYellow = findViewById<View>(R.id.block_yellow)
        val blockPurple = findViewById<View>(R.id.block_purple)
        val gameTitle = findViewById<View>(R.id.game_title)
        val gameSubtitle = findViewById<View>(R.id.game_subtitle)
        val loadingText = findViewById<View>(R.id.loading_text)

        // Create falling block animations
        val blockAnimations = AnimatorSet()

        // Red block falling animation
        val redAnim = createBlockAnimation(blockRed, -120f, -80f, 0f, 0f, 0L)

        // Blue block falling animation
        val blueAnim = createBlockAnimation(blockBlue, -60f, -40f, 0f, 0f, 200L)

        // Green block falling animation
        val greenAnim = createBlockAnimation(blockGreen, 0f, 0f, 0f, 0f, 400L)

        // Yellow block falling animation
        val yellowAnim = createBlockAnimation(blockYellow, 60f, -40f, 0f, 0f, 600L)

        // Purple block falling animation
        val purpleAnim = createBlockAnimation(blockPurple, 120f, -80f, 0f, 0f, 800L)

        // Play all block animations together
        blockAnimations.playTogether(redAnim, blueAnim, greenAnim, yellowAnim, purpleAnim)
        // The delay inside each block's own set (red 0 ms up to purple 800 ms, 200 ms apart)
        // staggers them even though they start together. Red and purple begin 80 px above rest and
        // blue and yellow 40 px, while green begins at 0, so green only fades and scales in place.
        blockAnimations.start()

        // Game title animation (starts after blocks)
        val titleAnim = AnimatorSet().apply {
            // Alpha and both scale axes share one set, so the duration, interpolator and delay
            // below apply to all three.
            playTogether(
                ObjectAnimator.ofFloat(gameTitle, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(gameTitle, "scaleX", 0.5f, 1f),
                ObjectAnimator.ofFloat(gameTitle, "scaleY", 0.5f, 1f)
            )
            duration = 1000
            // OvershootInterpolator lets the animated values run past their end value before
            // settling back, which gives the title a pop.
            interpolator = OvershootInterpolator()
            // 1200 ms is when the red block's 1200 ms fall ends, so the title appears as the first
            // block lands.
            startDelay = 1200
        }

        // Subtitle animation
        val subtitleAnim = ObjectAnimator.ofFloat(gameSubtitle, "alpha", 0f, 1f).apply {
            duration = 800
            startDelay = 1800
        }

        // Loading text animation
        val loadingAnim = ObjectAnimator.ofFloat(loadingText, "alpha", 0f, 1f).apply {
            duration = 600
            startDelay = 2200
        }

        // Start text animations
        titleAnim.start()
        subtitleAnim.start()
        loadingAnim.start()

        // Navigate to main activity after animations
        handler.postDelayed({
            // finish takes the splash off the back stack, so Back from MainActivity does not
            // return here. The 3500 ms delay leaves 700 ms after the loading text is fully shown
            // at 2800 ms.
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }, 3500) // Total splash duration
    }

    /**
     * Sets the view's starting state at once rather than when the set starts, so each block stays
     * invisible during its delay. Only translationY is animated, so the block keeps startX as its
     * horizontal offset throughout.
     */
    private fun createBlockAnimation(
        view: View,
        startX: Float,
        startY: Float,
        endX: Float,
        endY: Float,
        delay: Long
    ): AnimatorSet {
        val animSet = AnimatorSet()

        // Set initial state
        view.translationX = startX
        view.translationY = startY
        view.alpha = 0f
        view.scaleX = 0.3f
        view.scaleY = 0.3f

        // Fall animation
        val fallAnim = ObjectAnimator.ofFloat(view, "translationY", startY, endY).apply {
            // At 1200 ms the fall outlasts the fade (600) and the scale (800), so the block is
            // fully visible and full size while still dropping.
            duration = 1200
            interpolator = AccelerateDecelerateInterpolator()
        }

        // Fade in
        val fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).apply {
            duration = 600
        }

        // Scale up
        val scaleUpX = ObjectAnimator.ofFloat(view, "scaleX", 0.3f, 1f).apply {
            duration = 800
        }
        val scaleUpY = ObjectAnimator.ofFloat(view, "scaleY", 0.3f, 1f).apply {
            duration = 800
        }

        // Bounce effect
        val bounceX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.2f, 1f).apply {
            // Values go 1, then 1.2, then back to 1 over 300 ms; BounceInterpolator makes the
            // return settle with small rebounds.
            duration = 300
            interpolator = BounceInterpolator()
            // Counted from the end of the matching scale-up because of the after() link below: 800
            // + 800 puts the bounce at 1600 to 1900 ms into the set.
            startDelay = 800
        }
        val bounceY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.2f, 1f).apply {
            duration = 300
            interpolator = BounceInterpolator()
            startDelay = 800
        }

        // Combine animations
        animSet.playTogether(
            fallAnim, fadeIn, scaleUpX, scaleUpY
        )

        // Add bounce after scale up
        animSet.play(bounceX).after(scaleUpX)
        // after() orders each bounce behind the scale-up on the same axis, so the two animators
        // writing scaleX (or scaleY) never overlap.
        animSet.play(bounceY).after(scaleUpY)

        // Set start delay
        animSet.startDelay = delay

        return animSet
    }
}
