/*
 * Runs one of two deferred actions chosen by opcode, with the two payload values cast to the types
 * that opcode expects, and any other opcode does nothing. Opcode 0 hands a context and bundle to
 * PushNotificationListenerService.dispatchRemoteNotification. Opcode 7 runs the consent step
 * before ads start. It keeps one ConsentInformation in ConsentHelper, so only the first run
 * requests a consent update and later runs go straight to the form.
 */
package com.cydavan.modules.pushnotification

import android.content.Context
import android.os.Bundle
import ads.ConsentUpdateListener
import com.cydavan.MainApplication
import com.cydavan.modules.AppLogger
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import shared.ConsentFailureListener
import consent.ConsentFormLoadCallback
import consent.ConsentHelper
import app.webview.WebViewWrapper

/**
 * first and second are cast per opcode, so a mismatched pair throws ClassCastException. Opcode 0
 * posts a push to the notification centre, opcode 7 gathers ad consent and then starts the ads.
 */
class ActionTask(
    val opcode: Int,
    val first:  Any?,
    val second: Any?,
) : Runnable {
    override fun run() {
        when (opcode) {
            0 -> PushNotificationListenerService.dispatchRemoteNotification(
                    first  as Context,
                    second as Bundle,
            )
            7 -> {
                val s: String? = first as String?
                val bannerViewWrapper = second as WebViewWrapper?
                try {
                    val currentActivity = MainApplication.getActivity()

                    val consentInformation: ConsentInformation? = ConsentHelper.consentInformation
                    // On the first run the consent information is fetched and cached, then an
                    // update is requested, and the update and failure listeners get the same
                    // string and banner wrapper.
                    if (consentInformation == null) {
                        ConsentHelper.consentInformation = UserMessagingPlatform.getConsentInformation(currentActivity)

                        ConsentHelper.consentInformation!!.requestConsentInfoUpdate(
                            currentActivity,
                            ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build(),
                            ConsentUpdateListener(
                                currentActivity,
                                s,
                                bannerViewWrapper
                            ),
                            ConsentFailureListener(
                                s,
                                bannerViewWrapper
                            )
                        )
                    } else {
                        // Later runs reuse the cached object and pass its current status to the
                        // form callback.
                        val consentStatus: Int = consentInformation.consentStatus
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            currentActivity,
                            ConsentFormLoadCallback(s, bannerViewWrapper, consentStatus)
                        )
                    }
                } catch (e: Exception) {
                    // Any exception in the consent steps still starts the ads with the same string
                    // and reports an error to the banner wrapper. An exception here is dropped, so
                    // the warning below is still logged.
                    try {
                        ConsentHelper.initIronSourceAd(s)
                        ConsentHelper.postError("googleAdConsentStatus", bannerViewWrapper)
                    } catch (googleIronSourceException: Exception) {
                        // nothing to do
                    }
                    AppLogger.getInstance().logWarning(e.toString(), "GoogleUMPManager.rcvConsentAndInitAd")
                }
            }
        }
    }
}
