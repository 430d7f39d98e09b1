/*
 * Runs one of three actions chosen by tag: launching a MainActivity, copying a RatingTestPanel's
 * state into its views, or resuming paused audio players. Each branch casts target to its own
 * type, so a mismatched pair throws ClassCastException when run, and any other tag does nothing.
 */
package com.cydavan

import audio.AudioPlayer
import com.cydavan.modules.AppLogger
import app.devpanel.RatingTestPanel

/**
 * Runs the action chosen by tag. target must be the type that tag casts to.
 */
class DeferredTask(val target: Any, val tag: Int) : Runnable {
    override fun run() {
        when (tag) {
            0 -> MainActivity.runLaunch(target as MainActivity)
            6 -> {
                val sp = target as RatingTestPanel
                sp.declinedToRateView.text = sp.state.declinedToRate.toString()
                sp.ratedCurrentVersionView.text = sp.state.ratedCurrentVersion.toString()
                // Dates go through formatElapsed, while counts and flags are shown with toString.
                sp.firstUseDateView.text = RatingTestPanel.formatElapsed(sp.state.firstUseDate)
                sp.useCountView.text = sp.state.useCount.toString()
                sp.reminderView.text = RatingTestPanel.formatElapsed(sp.state.reminderRequestDate)
            }
            7 -> {
                with(target as AudioPlayer) {
                    try {
                        // Resume every lime player that is not already playing.
                        for (player in limePlayers) if (player != null && !player.isPlaying) player.play()
                    } catch (e: Exception) {
                        // An exception from any player ends the loop, so the players after it stay
                        // paused.
                        AppLogger.getInstance().logError(e.toString(), "AudioPlayer.limeResume")
                    }
                }
            }
        }
    }
}
