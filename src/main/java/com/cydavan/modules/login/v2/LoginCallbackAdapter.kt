package com.cydavan.modules.login.v2

import android.graphics.Color
import android.net.Uri
import android.text.InputType
import android.util.Log
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.LinearLayout

import androidx.activity.result.ActivityResultCallback
import androidx.media3.common.h_2

import analytics.PlaybackAnalyticsListener

import com.cydavan.modules.utils.RequestHelper.ErrorListener
import com.facebook.login.e_2
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.ironsource.mediationsdk.p_2
import com.ironsource.ye_2

import connector.AnalyticsConnector

import crashanalytics.AnalyticsProxy
import crashanalytics.ConnectorListener

import crashevents.BlockingEventLogger
import crashevents.BreadcrumbReceiver
import crashevents.OriginEventLogger

import decoder.DecoderStats

import deferred.DeferredValue
import deferred.ValueProvider

import app.devpanel.ChatInputLayout
import app.devpanel.MainContainer
import app.devpanel.NoOpKeyListener
import app.devpanel.PanelClickListener
import app.devpanel.SectionLayout

import app.login.LoginError

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import mediautil.ListenerList

import panel.InfoPanel
import panel.PanelLayout

import picker.MediaPickerHost

import rating.RatingToggleListener

import storage.EventStoreDatabase

import sync.SyncGuard

import kotlin.jvm.internal.b0_2

import zendesk.commonui.PhotoPickerLifecycleObserver

/**
 * kind is read only by invoke. Every other method casts target to the type it needs.
 */
class LoginCallbackAdapter(
    val target: Any?,
    val kind: Int,
) : ErrorListener,
    p_2.c_2,
    MainContainer.SubPanelCallback,
    ListenerList.Event,
    PanelLayout.ItemScorer,
    RatingToggleListener.Callback,
    SyncGuard.CriticalSection,
    DeferredValue.Handler,
    ActivityResultCallback<Any?>,
    Continuation<Any?, Any?> {
    /**
     * Keeps only the counters, with kind 3, so invoke forwards them to onDecoderStats. eventTime
     * is not stored.
     */
    constructor(eventTime: PlaybackAnalyticsListener.EventTime, counters: DecoderStats) : this(counters, 3)

    /**
     * Kind 4 has no branch in invoke, so an instance built here delivers nothing to listeners.
     */
    constructor(eventTime: PlaybackAnalyticsListener.EventTime, value: Any?, elapsedMs: Long) : this(value, 4)

    // ErrorListener implementation.
    override fun onError(
        code: Int,
        data: String?,
    ) {
        (target as LoginControllerV2).let { self ->
            val responseCode = "responseCode : $code"
            // Reported as error 2. For example, code 500 with data "x" gives "responseCode : 500
            // data : x".
            val message = "$responseCode data : $data"
            self.flowHandler.report(LoginError(2, message))
        }
    }

    // p_2.c_2 implementation.
    override fun a(message: String?) {
        ye_2.b(target as b0_2, message)
    }

    // SubPanelCallback implementation.
    override fun onPanelReady(layout: SectionLayout) =
        (target as MainContainer).let { self ->
            val context = self.context
            // Vertical root that holds the input row.
            val root =
                ChatInputLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                }

            // A horizontal LinearLayout holding the edit field and the "run" button.
            val row =
                LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    weightSum = 6f
                }
            root.addView(row)

            // Command input without suggestions.
            val editText =
                ChatInputLayout.ChatEditText(context).apply {
                    inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                    imeOptions =
                        EditorInfo.IME_FLAG_FORCE_ASCII or EditorInfo.IME_FLAG_NO_EXTRACT_UI
                    setTextColor(Color.WHITE)
                    setOnClickListener(
                        e_2(
                            this,
                            1,
                        )
                    )
                    setOnKeyListener(
                        NoOpKeyListener()
                    )
                }
            row.addView(
                editText,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                ).apply {
                    weight = 1f
                },
            )

            // "run" button wired to the edit field.
            val runButton =
                Button(context).apply {
                    text = "run"
                    setOnClickListener(
                        PanelClickListener(editText, 0)
                    )
                }
            row.addView(
                runButton,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                ).apply {
                    // Both children ask for MATCH_PARENT, so the shortfall is shared by weight.
                    // With weightSum 6, the field gets 5/6 of the row width and the button 1/6.
                    weight = 5f
                },
            )
            layout.addView(root)
        }

    // PanelLayout.ItemScorer implementation.
    override fun matchesItem(item: Any?): Int =
        (target as h_2).let { self ->
            val panel = item as InfoPanel
            // Scores 1 only when the type matches l or the alternative type and the panel supports
            // this format. Otherwise it scores 0.
            if (panel.typeName ==
                self.l ||
                panel.typeName ==
                PanelLayout.alternativeType(self)
            ) {
                if (panel.supports(self, false)) {
                    1
                } else {
                    0
                }
            } else {
                0
            }
        }

    // DeferredValue.Handler implementation.
    override fun registerCrashHandler(storage: ValueProvider) =
        (target as AnalyticsProxy).let { self ->
            Log.isLoggable("FirebaseCrashlytics", 3)
            val connector = storage.get() as AnalyticsConnector
            val originLogger = OriginEventLogger(connector)
            val crashHandler = ConnectorListener()
            // "clx" is tried first, with "crash" as the fallback. If both return null, the proxy
            // keeps its current breadcrumb source and event logger.
            var handle = connector.registerListener("clx", crashHandler)
            if (handle == null) {
                Log.isLoggable("FirebaseCrashlytics", 3)
                handle = connector.registerListener("crash", crashHandler)
            }
            if (handle != null) {
                Log.isLoggable("FirebaseCrashlytics", 3)
                val breadcrumbReceiver = BreadcrumbReceiver()
                val timeUnit = TimeUnit.MILLISECONDS
                val blockingLogger = BlockingEventLogger(originLogger)
                // This holds the same lock as addListener. Pending handlers are copied before
                // breadcrumbSource is replaced, so a listener added concurrently lands either in
                // the queue or on the new receiver.
                synchronized(self) {
                    val itr = self.pendingHandlers.iterator()
                    itr.forEach { breadcrumbReceiver.addListener(it) }
                    crashHandler.breadcrumbReceiver = breadcrumbReceiver
                    crashHandler.originReceiver = blockingLogger
                    self.breadcrumbSource = breadcrumbReceiver
                    self.eventLogger = blockingLogger
                }
            }
        }

    override fun execute(): Any? =
        (target as EventStoreDatabase).eventCount

    override fun invoke(listener: Any?) {
        when (kind) {
            // Only kind 3 maps to a listener callback. Any other kind is ignored.
            3 -> {
                val counters = target as DecoderStats
                (listener as PlaybackAnalyticsListener).onDecoderStats(counters)
            }

            else -> {
                // No listener callback for this event.
            }
        }
    }

    // ActivityResultCallback implementation.
    override fun onActivityResult(result: Any?) =
        (target as PhotoPickerLifecycleObserver).let { self ->
            val photoUris = result as List<Uri>
            (self.b as MediaPickerHost).onMediaSelected(photoUris)
        }

    // Continuation implementation.
    override fun then(task: Task<Any?>): Any? {
        (target as CountDownLatch).countDown()
        // The result is always null. The only purpose is to release a thread waiting on the latch
        // once the task completes.
        return null
    }
}
