package com.cydavan.modules.pushnotification

import android.content.Context
import android.os.Bundle
import android.util.Pair
import ads.ConsentUpdateListener
import audio.AudioEventTask
import com.cydavan.MainApplication
import com.cydavan.modules.AppLogger
import com.facebook.appevents.p_2
import com.google.android.gms.internal.consent_sdk.zza
import com.ironsource.Ta
import com.ironsource.f3_2
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.sdk.controller.v_2
import com.unity3d.mediation.LevelPlayAdError
import consent.ConsentFormLoader
import consent.ConsentInfo
import consent.ConsentRequest
import player.DecoderStats
import player.SourceList
import shared.ConsentFailureListener
import source.SourceInfo
import consent.ConsentFormLoadCallback
import consent.GoogleUMPManager
import video.VideoEventTask
import app.webview.WebViewWrapper
import zendesk.core.Callback

/**
 * first and second are cast per opcode, so a mismatched pair throws ClassCastException. Opcodes
 * outside 0–8 pass second to Callback.a uncast.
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
            1 -> {
                val context = first as Context
                val logger = second as p_2

                val parameters = Bundle()
                // The two arrays are parallel. Entry i of libraryNames pairs with key i of
                // librarySuffixes and with bit i, so the 11 entries use bits 0–10.
                val libraryNames =
                    arrayOf<String?>(
                        "com.facebook.core.Core",
                        "com.facebook.login.Login",
                        "com.facebook.share.Share",
                        "com.facebook.places.Places",
                        "com.facebook.messenger.Messenger",
                        "com.facebook.applinks.AppLinks",
                        "com.facebook.marketing.Marketing",
                        "com.facebook.gamingservices.GamingServices",
                        "com.facebook.all.All",
                        "com.android.billingclient.api.BillingClient",
                        "com.android.vending.billing.IInAppBillingService"
                    )
                val librarySuffixes =
                    arrayOf<String?>(
                        "core_lib_included", "login_lib_included", "share_lib_included",
                        "places_lib_included", "messenger_lib_included", "applinks_lib_included",
                        "marketing_lib_included", "gamingservices_lib_included", "all_lib_included",
                        "billing_client_lib_included", "billing_service_lib_included"
                    )
                var libraryBitmask = 0

                for (i in libraryNames.indices) {
                    try {
                        // Presence is tested by loading the class. A missing class leaves its key
                        // out and its bit clear.
                        Class.forName(
                            libraryNames.get(i)
                        )
                        // For example, if only entries 0 and 9 load, the mask is 1 | 512 = 513.
                        parameters.putInt(librarySuffixes.get(i), 1)
                        // Add a bit to the bitmask for the libraries present
                        libraryBitmask = libraryBitmask or (1 shl i)
                    } catch (e: ClassNotFoundException) {
                    }
                }

                val preferences = context.getSharedPreferences(
                    "com.facebook.sdk.appEventPreferences",
                    Context.MODE_PRIVATE)
                // The event is sent only when the set of present libraries differs from the stored
                // one. The stored default of 0 means a first run with any library present sends
                // it, and a run with none present never does.
                val previousBitmask = preferences.getInt("kitsBitmask", 0)
                if (previousBitmask != libraryBitmask) {
                    // The new mask is stored before logging. apply() writes it asynchronously.
                    preferences.edit().putInt("kitsBitmask", libraryBitmask).apply()
                    logger.f(parameters, "fb_sdk_initialize")
                }
            }
            2 -> Ta.r(first as Ta?, second as LevelPlayAdError?)
            3 -> f3_2.b(first as IronSourceError?, second as f3_2?)
            4 -> v_2.r_2.a(first as v_2.r_2?, second as String?)
            5 -> {
                val forwarder: SourceList.EventForwarder = first as SourceList.EventForwarder
                // second must be an android.util.Pair of Int and SourceInfo.PeriodId.
                forwarder.outer.listener.onSessionAcquired(
                    (second as Pair<*, *>).first as Int,
                    (second as Pair<*, *>).second as SourceInfo.PeriodId
                )
            }
            6 -> {
                val self: AudioEventTask = first as AudioEventTask
                val error: Exception = second as Exception
                self.listener.outer.analytics.onSinkError(error)
            }
            7 -> {
                val s: String? = first as String?
                val bannerViewWrapper = second as WebViewWrapper?
                try {
                    val currentActivity = MainApplication.getActivity()

                    // The first call creates the consent info and requests an update. Later calls
                    // load the form using the stored status.
                    val consentInformation: ConsentInfo? = GoogleUMPManager.consentInformation
                    if (consentInformation == null) {
                        // It is stored before the request, so a later call takes the form path
                        // even if the update has not finished.
                        GoogleUMPManager.consentInformation = zza.zza(currentActivity).zzb()

                        GoogleUMPManager.consentInformation!!.requestConsentInfoUpdate(
                            currentActivity,
                            ConsentRequest(),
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
                        val consentStatus: Int = consentInformation.consentStatus
                        ConsentFormLoader.load(
                            currentActivity,
                            ConsentFormLoadCallback(s, bannerViewWrapper, consentStatus)
                        )
                    }
                } catch (e: Exception) {
                    // On any failure, ad setup and the status report still run. Their own errors
                    // are ignored, and the original error is logged as a warning.
                    try {
                        GoogleUMPManager.initIronSourceAd(s)
                        GoogleUMPManager.sendConsentStatus("googleAdConsentStatus", bannerViewWrapper)
                    } catch (googleIronSourceException: Exception) {
                        // nothing to do
                    }
                    AppLogger.getInstance().logWarning(e.toString(), "GoogleUMPManager.rcvConsentAndInitAd")
                }
            }
            8 -> (first as VideoEventTask).listener.outer.analytics.onDecoderDisabled(second as DecoderStats)
            else -> Callback.a(first as Callback<*>?, second)
        }
    }
}
