package com.cydavan.modules.pushnotification

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.util.Pair
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.datastore.preferences.protobuf.q1_2
import audio.AudioEventTask
import com.cydavan.MainApplication
import com.ironsource.Ta
import com.ironsource.environment.thread.IronSourceThreadManager
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.q9_2
import com.ironsource.va_2
import com.unity3d.mediation.LevelPlayAdInfo
import java.util.concurrent.CountDownLatch
import keyboard.KeyboardController
import keyboard.KeyboardEditText
import player.DecoderStats
import player.SourceList
import retry.EventRetryQueue
import source.SourceInfo
import suggest.EventPredictor
import video.VideoEventTask

/**
 * The action is chosen by opcode, and first and second are cast per opcode. A mismatched pair
 * throws ClassCastException on run. Any opcode outside 0–9 expects two strings.
 */
class DispatchTask(
    val opcode: Int,
    val first:  Any?,
    val second: Any?,
) : Runnable {
    override fun run() {
        when (opcode) {
            0 -> {
                PushNotificationListenerService.dispatchMessage(
                    first as PushNotificationListenerService,
                    second as Bundle,
                )
            }
            1 -> Ta.e(first as Ta?, second as LevelPlayAdInfo?)
            2 -> IronSourceThreadManager.b(first as Runnable?, second as CountDownLatch?)
            3 -> q9_2.g(first as q9_2?, second as IronSourceError?)
            4 -> va_2.r(first as LevelPlayAdInfo?, second as va_2?)
            // The edit text is built once per controller. Later calls reuse it and only refresh
            // its settings.
            5 -> {
                val callee: KeyboardController = first as KeyboardController
                val paramMap: Map<String?, Any?>? = second as Map<String?, Any?>?
                if (callee.editText == null) {
                    val tweakEditText: KeyboardEditText = KeyboardEditText(MainApplication.getContext())
                    tweakEditText.controller = callee

                    val size: Point = Point()
                    val d: Display =
                        MainApplication.getActivity().getWindowManager().getDefaultDisplay()
                    d.getSize(size)

                    val size2: Point = Point()
                    d.getRealSize(size2)

                    // This is the width the system bars take from the display. For example, a real
                    // width of 2340 and a usable width of 2214 give 126 px of padding on each
                    // side.
                    val horizontalPadding: Int = size2.x - size.x

                    tweakEditText.setPadding(horizontalPadding, 0, horizontalPadding, 0)

                    // Align top
                    tweakEditText.setGravity(android.view.Gravity.TOP)

                    // Set color
                    tweakEditText.setBackgroundColor(-0x1)

                    tweakEditText.setSingleLine(true)
                    tweakEditText.setImeOptions(
                        EditorInfo.IME_FLAG_FORCE_ASCII or EditorInfo.IME_FLAG_NO_EXTRACT_UI
                    )

                    // It is stored before being added to the window, so later calls take the reuse
                    // path.
                    callee.editText = tweakEditText

                    MainApplication.getActivity().getWindow().addContentView(
                        tweakEditText,
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    )
                }

                val tweakEditText: KeyboardEditText = callee.editText as KeyboardEditText

                MainApplication.getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
                )

                val text: Any? = paramMap?.get("text")
                val placeholder: Any? = paramMap?.get("placeholder")
                val isPassword: Any? = paramMap?.get("isPassword")
                val maxCharacterLength: Any? = paramMap?.get("maxCharacterLength")
                // Any missing key keeps its default: empty text and hint, no password, and a limit
                // of 50 characters.
                var txtValue: String = ""
                var placeholderValue: String = ""
                var isPasswordValue: Boolean = false
                var maxCharacterLengthValue: Int = 50
                // Only the length parse can throw. A non-numeric length leaves the limit at 50.
                // Any isPassword other than "true" (any case) means false.
                try {
                    if (placeholder != null) placeholderValue = placeholder.toString()
                    if (text != null) txtValue = text.toString()
                    if (isPassword != null) isPasswordValue = isPassword.toString().toBoolean()
                    if (maxCharacterLength != null) maxCharacterLengthValue =
                        maxCharacterLength.toString().toInt()
                } catch (e: Exception) {
                    e.toString()
                }

                // Make EditText focused and visible
                tweakEditText.setText(txtValue)
                // The cursor goes after the last character.
                tweakEditText.setSelection(txtValue.length)
                tweakEditText.setHint(placeholderValue)
                tweakEditText.setTextColor(Color.BLACK)
                tweakEditText.setVisibility(View.VISIBLE)

                // The input type only changes here. A reused field keeps a password type set by an
                // earlier call.
                if (isPasswordValue) {
                    tweakEditText.setInputType(
                        InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                    )
                }
                // This replaces any earlier filters, so only the latest call's limit applies.
                val inputFilters = arrayOfNulls<InputFilter>(1)
                inputFilters[0] = InputFilter.LengthFilter(maxCharacterLengthValue)
                tweakEditText.setFilters(inputFilters)

                // Show keyboard
                tweakEditText.requestFocus()
                q1_2.e(MainApplication.getActivity().getWindow().getDecorView())
                val inputMethodManager: InputMethodManager =
                    MainApplication.getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(
                    tweakEditText,
                    InputMethodManager.SHOW_FORCED
                )
            }
            // second must be an android.util.Pair of Int and SourceInfo.PeriodId.
            6 -> (first as SourceList.EventForwarder).outer.listener.onSessionReleased(
                (second as Pair<*, *>).first as Int,
                (second as Pair<*, *>).second as SourceInfo.PeriodId
            )
            7 -> {
                val code = first as Int?
                @Suppress("UNCHECKED_CAST")
                val processedEvents = second as List<Nothing>
                // Dropped codes are ignored. Codes in neither list also change nothing.
                if (code !in EventRetryQueue.droppedCodes) {
                    if (code in EventRetryQueue.retryCodes) {
                        // Give up after five retries, otherwise queue the events again
                        if (EventRetryQueue.retryCount >= 5) {
                            EventRetryQueue.pendingEvents().clear()
                            EventRetryQueue.retryCount = 0
                        } else {
                            // Failed events go back to the front, ahead of newer ones.
                            EventRetryQueue.pendingEvents().addAll(0, processedEvents)
                            EventRetryQueue.retryCount += 1
                        }
                    }
                }
            }
            8 -> (first as AudioEventTask).listener.outer.analytics.onDecoderEnabled(second as DecoderStats)
            9 -> {
                var task: VideoEventTask = first as VideoEventTask
                var error: Exception = second as Exception
                task.listener.outer.analytics.onCodecError(error)
            }

            else -> {
                val queriedEvent = first as String
                val buttonText = second as String
                // No feature values are passed, only an empty array.
                EventPredictor.Processor.processEvent(queriedEvent, buttonText, FloatArray(0))
            }
        }
    }
}
