package com.cydavan

import audio.AudioPlayer
import bridge.GameBridge
import com.cydavan.modules.AppLogger
import com.facebook.appevents.l_2
import com.facebook.appevents.u_2
import com.ironsource.Rf
import com.ironsource.y2_2
import com.unity3d.services.ads.operation.show.ShowOperationState
import crashshield.CrashShield
import app.devpanel.SettingsPanel
import source.LoadingPeriod
import timeout.ForegroundTimeout

/**
 * Runs the action chosen by tag. target must be the type that tag casts to, and any tag outside 0
 * to 7 is treated as a LoadingPeriod.
 */
class DeferredTask(val target: Any, val tag: Int) : Runnable {
    override fun run() {
        when (tag) {
            0 -> MainActivity.runLaunch(target as MainActivity)
            1 -> {
                val reason = target as u_2
                // While CrashShield marks l_2 as crashing, the call is skipped. Any Throwable it
                // throws is reported, not rethrown.
                if (!CrashShield.isCrashing(l_2::class.java)) {
                    try {
                        l_2.d(reason)
                    } catch (e: Throwable) {
                        CrashShield.report(l_2::class.java, e)
                    }
                }
            }
            2 -> Rf.e(target as Rf)
            3 -> y2_2.I(target as y2_2)
            4 -> ShowOperationState.a(target as ShowOperationState)
            5 -> {
                val adWrapper = target as ForegroundTimeout
                // A timeout whose state is already finished does not reach the bridge.
                if (!adWrapper.state.finished) {
                    GameBridge.getBridge().onForegroundTimeoutReached()
                }
            }
            6 -> {
                val sp = target as SettingsPanel
                sp.titleView.text = sp.state.title.toString()
                sp.valueView.text = sp.state.value.toString()
                sp.dateView.text = SettingsPanel.formatElapsed(sp.state.date)
                sp.countView.text = sp.state.count.toString()
                sp.reminderView.text = SettingsPanel.formatElapsed(sp.state.reminder)
            }
            7 -> {
                with(target as AudioPlayer) {
                    try {
                        // Resume every lime player that is not already playing.
                        for (player in limePlayers) if (player != null && !player.isPlaying) player.r()
                    } catch (e: Exception) {
                        // A failure ends the loop, so players after the failing one are not
                        // resumed in this run.
                        AppLogger.getInstance().logError(e.toString(), "AudioPlayer.limeResume")
                    }
                }
            }
            else -> {
                val mediaPlayer = target as LoadingPeriod
                // A released period gets no further loading callback.
                if (!mediaPlayer.released) mediaPlayer.callback.onContinueLoading(mediaPlayer)
            }
        }
    }
}
