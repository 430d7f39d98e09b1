package com.cydavan.modules.login.v2

import androidx.activity.result.ActivityResultCallback

import breadcrumbs.BreadcrumbHandler
import breadcrumbs.BreadcrumbSource
import breadcrumbs.DisabledBreadcrumbSource

import com.cydavan.modules.utils.RequestHelper.ErrorListener
import com.ironsource.A
import com.ironsource.C
import com.ironsource.G
import com.ironsource.Tb
import com.ironsource.z_2

import crashanalytics.AnalyticsProxy

import app.login.LoginError

import extractor.BinarySeeker
import extractor.StreamMetadata

import mediautil.MediaUtil

import picker.MediaPickerHost

import zendesk.commonui.PhotoPickerLifecycleObserver

/**
 * Each method casts delegate to its own type, so an instance answers only the interface that
 * matches the object it was built with. Calling any other method throws ClassCastException.
 */
class LoginCallbackDelegate(val delegate: Any?) :
    ErrorListener,
    C,
    BinarySeeker.TimestampConverter,
    BreadcrumbSource,
    ActivityResultCallback<Any?> {
    // ErrorListener implementation.
    override fun onError(
        code: Int,
        data: String?,
    ) {
        (delegate as LoginControllerV2).let { self ->
            val responseCode = "responseCode : $code"
            val message = "$responseCode, data : $data"
            self.flowHandler.report(LoginError(4, message))
        }
    }

    // C implementation.
    override fun a(
        adProperties: A,
        auctionSessionId: G,
    ): z_2 = Tb.m(delegate as Tb, adProperties, auctionSessionId)

    // BreadcrumbSource implementation.
    override fun addListener(observer: BreadcrumbHandler) =
        (delegate as AnalyticsProxy).let { rd ->
            synchronized(rd) {
                val targetSubscriber = rd.breadcrumbSource
                // While only the disabled placeholder is installed, the handler is also queued in
                // pendingHandlers. registerCrashHandler later copies that queue onto the real
                // receiver under the same lock.
                if (targetSubscriber is DisabledBreadcrumbSource) {
                    rd.pendingHandlers.add(observer)
                }
                targetSubscriber.addListener(observer)
            }
        }

    // TimestampConverter implementation.
    override fun clampFrame(timeUs: Long): Long =
        (delegate as StreamMetadata).let { self ->
            MediaUtil.constrainValue(self.sampleRate * timeUs / 1000000L, 0, self.totalSamples - 1L)
        }

    // ActivityResultCallback implementation.
    override fun onActivityResult(input: Any?) {
        (delegate as PhotoPickerLifecycleObserver).let { self ->
            val accepted = input as Boolean?
            val photoUri = self.c()
            // The URI is stored even when the capture was declined. Only the host callback depends
            // on acceptance.
            self.inputUriPhotoTaken = photoUri
            // A null result throws here instead of being treated as declined.
            if (accepted!!) {
                (self.b as MediaPickerHost).onPhotoTaken(self.inputUriPhotoTaken)
            }
        }
    }
}
