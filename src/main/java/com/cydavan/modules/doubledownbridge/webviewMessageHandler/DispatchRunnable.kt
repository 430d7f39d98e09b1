package com.cydavan.modules.doubledownbridge.webviewMessageHandler

import com.cydavan.MainActivity
import com.cydavan.MainApplication

/**
 * A deferred call picked by kind; kind 0 runs the script argument in the native (Ejecta) engine.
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
        }
    }
}
