package com.cydavan.modules.doubledownbridge.webviewMessageHandler

import android.graphics.Typeface
import android.util.Pair

import com.cydavan.MainActivity
import com.cydavan.MainApplication
import com.facebook.GraphRequest
import com.ironsource.Ed
import com.ironsource.jb_2
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.u9_2
import com.unity3d.services.ads.gmascar.managers.BiddingBaseManager

import fonts.FontLoader

import java.util.ArrayList

import graph.GraphRequestBatch
import graph.GraphResponse

/**
 * One Runnable carries several deferred calls. kind picks the branch, and target and argument are
 * cast to the types that branch expects, so a mismatched pair throws ClassCastException when run.
 */
class DispatchRunnable(
    val kind: Int,
    val target: Any?,
    val argument: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val script = argument as String
                // If no activity is available at run time, the script is dropped without any
                // error.
                val activity = MainApplication.getActivity() as MainActivity?
                activity?.nativeEvaluateJavaScript(script)
            }

            1 -> {
                Ed.c(target as Ed, argument as IronSourceError)
            }

            2 -> {
                jb_2.c(target as jb_2, argument as Runnable)
            }

            3 -> {
                u9_2.c(target as IronSourceError, argument as u9_2)
            }

            4 -> {
                BiddingBaseManager.b(target as BiddingBaseManager, argument as String)
            }

            5 -> {
                (target as FontLoader.TypefaceCallback).onTypefaceLoaded(argument as Typeface)
            }

            else -> {
                // Each element must be a Pair of a GraphRequest.Callback and the GraphResponse
                // meant for it.
                val callbacks = target as ArrayList<*>
                val response = argument as GraphRequestBatch
                // Deliver each request's response to its own callback.
                for (callback in callbacks) {
                    (callback as Pair<*, *>)
                    val pairFirst = callback.first as GraphRequest.Callback
                    pairFirst.onCompleted(callback.second as GraphResponse)
                }
                // Then notify the batch-level callbacks.
                for (errorPair in response.callbacks) {
                    errorPair.onBatchCompleted(response)
                }
            }
        }
    }
}
