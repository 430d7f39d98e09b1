package com.cydavan.modules.purchase.google

import android.content.Intent
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import com.cydavan.TaskRunnable
import com.cydavan.modules.AppLogger
import com.facebook.internal.q_2
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import events.AutoLogger
import sdk.SdkSettings
import sdk.UserPreferences
import app.purchase.PurchaseData
import shield.CrashGuard

/**
 * Same two-slot pattern as the other handlers. Each callback casts target and argument to its own
 * types, so a mismatched pair throws ClassCastException.
 */
class ConsumeHandler : ConsumeResponseListener, OnCompleteListener<Any?> {
    val target: Any?
    val argument: Any?

    constructor(target: Any?, argument: Any?) {
        this.target = target
        this.argument = argument
    }

    /**
     * Nothing runs once CrashGuard has flagged AutoLogger. Every failure is handed to CrashGuard
     * instead of being thrown.
     */
    fun startAutoLogging() {
        val appSettings: q_2? = target as q_2?
        val appId: String? = argument as String?
        if (CrashGuard.isCrashing(AutoLogger::class.java)) {
            return
        }

        try {
            var isAutoLogAppEventEnabled: Boolean = false
            // A null target counts as disabled.
            val settingsEnabled: Boolean = appSettings != null && appSettings.g
            // If UserPreferences is flagged, the flag below keeps its false default and auto
            // logging stays off.
            if (!CrashGuard.isCrashing(UserPreferences::class.java)) {
                try {
                    UserPreferences.instance.ensureInitialized()
                    isAutoLogAppEventEnabled = UserPreferences.autoLogSetting.isEnabled()
                } catch (th: Throwable) {
                    CrashGuard.handle(UserPreferences::class.java, th)
                }
            }
            if (settingsEnabled && isAutoLogAppEventEnabled) {
                val autoLogger = AutoLogger.instance
                if (!CrashGuard.isCrashing(autoLogger)) {
                    try {
                        // Start automatic logging only once
                        if (!AutoLogger.started) {
                            // The flag is set before the task is queued, so a later call will not
                            // queue it again.
                            AutoLogger.started = true
                            SdkSettings.executor().execute(TaskRunnable(appId, 1))
                        }
                    } catch (th: Throwable) {
                        CrashGuard.handle(autoLogger, th)
                    }
                }
            }
        } catch (th: Throwable) {
            CrashGuard.handle(AutoLogger::class.java, th)
        }
    }

    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String?) {
        // target must be a WeakRunnable and argument the PurchaseData of the purchase being
        // consumed.
        val self: GooglePurchaseServiceV3.WeakRunnable = target as GooglePurchaseServiceV3.WeakRunnable
        val purchaseFromJsonRef: PurchaseData = argument as PurchaseData
        val service: GooglePurchaseServiceV3 = self.outer

        val responseCode = billingResult.responseCode
        // A successful consume needs nothing more here. Only failures are logged and reported.
        if (responseCode == 0) {
            return
        }

        try {
            // A missing purchaseId is logged as an empty string.
            val purchaseId = purchaseFromJsonRef.getOrDefault("purchaseId", "") as String
            AppLogger.getInstance().logError(
                "Failed responseCode : " + responseCode + ", purchaseId : " + purchaseId + ", purchaseToken : " + purchaseToken,
                "GooglePurchaseServiceV3.firePurchaseConsumption"
            )
            // The reason is written into the caller's own PurchaseData before it is sent.
            purchaseFromJsonRef.put(
                "reason",
                service.responseMessage(responseCode) + "#FirePurchaseConsumption"
            )
            service.sendPurchaseFailure(purchaseFromJsonRef)
        } catch (e: Exception) {
            e.toString()
        }
    }

    override fun onComplete(task: Task<Any?>) {
        com.google.firebase.messaging.i_2.b(
            target as com.google.firebase.messaging.i_2,
            argument as Intent,
            task
        )
    }
}
