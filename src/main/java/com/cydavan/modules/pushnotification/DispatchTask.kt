/*
 * Runs a deferred action chosen by opcode, with the payload values cast to that opcode's types,
 * and opcodes other than 0 and 5 do nothing. Opcode 0 forwards a service and bundle to
 * PushNotificationListenerService.dispatchMessage. Opcode 5 shows a text field for a
 * KeyboardManager. The field is created, added to the activity window and stored on the manager
 * the first time. On every run it is refilled from the parameter map, given its input type and
 * length limit, focused, and the soft keyboard is requested.
 */
package com.cydavan.modules.pushnotification

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import com.cydavan.MainActivity
import com.cydavan.MainApplication
import keyboard.KeyboardManager
import keyboard.KeyboardEditText

/**
 * The action is chosen by opcode, and first and second are cast per opcode. A mismatched pair
 * throws ClassCastException on run. Opcode 0 handles a push, opcode 5 opens the native keyboard.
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
            5 -> {
                val callee: KeyboardManager = first as KeyboardManager
                val paramMap: Map<String?, Any?>? = second as Map<String?, Any?>?
                if (callee.editText == null) {
                    // The field is built only when the manager has none yet, so later runs reuse
                    // the same view instead of adding another one to the window.
                    val tweakEditText: KeyboardEditText = KeyboardEditText(MainApplication.getContext())
                    tweakEditText.controller = callee

                    val size: Point = Point()
                    val d: Display =
                        MainApplication.getActivity().getWindowManager().getDefaultDisplay()
                    d.getSize(size)

                    val size2: Point = Point()
                    d.getRealSize(size2)

                    // This is the real display width minus the usable width, applied on both
                    // sides. For example, a real width of 2400 and a usable width of 2280 give 120
                    // pixels of padding left and right.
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

                    callee.editText = tweakEditText

                    MainApplication.getActivity().getWindow().addContentView(
                        tweakEditText,
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    )
                }

                // From here on the code works on the manager's field, whether it was just created
                // or kept from an earlier run.
                val tweakEditText: KeyboardEditText = callee.editText as KeyboardEditText

                MainApplication.getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
                )

                val text: Any? = paramMap?.get("text")
                val placeholder: Any? = paramMap?.get("placeholder")
                val isPassword: Any? = paramMap?.get("isPassword")
                val maxCharacterLength: Any? = paramMap?.get("maxCharacterLength")
                var txtValue: String = ""
                var placeholderValue: String = ""
                var isPasswordValue: Boolean = false
                // These defaults are used when a key is absent or null in the map, or when the map
                // itself is null.
                var maxCharacterLengthValue: Int = 50
                // Values are read in order, and only the length conversion can throw. For example,
                // "abc" leaves the limit at 50 while the text, hint and password flag are already
                // set. The password flag is true only for the string "true", in any case.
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
                tweakEditText.setFilters(arrayOf<InputFilter>())
                // The filters were cleared just above, so a text longer than an earlier limit is
                // set in full. The new length limit is applied only after the text and cursor are
                // placed.
                tweakEditText.setText(txtValue)
                tweakEditText.setSelection(txtValue.length)
                tweakEditText.setHint(placeholderValue)
                tweakEditText.setTextColor(Color.BLACK)
                tweakEditText.setVisibility(View.VISIBLE)

                // The input type only changes here. A reused field goes back to plain text when no
                // password is asked for.
                if (isPasswordValue) {
                    tweakEditText.setInputType(
                        InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                    )
                } else {
                    tweakEditText.setInputType(InputType.TYPE_CLASS_TEXT)
                }
                val inputFilters = arrayOfNulls<InputFilter>(1)
                inputFilters[0] = InputFilter.LengthFilter(maxCharacterLengthValue)
                tweakEditText.setFilters(inputFilters)

                // Show keyboard
                tweakEditText.requestFocus()
                (MainApplication.getActivity() as MainActivity).hideSoftKey()
                val inputMethodManager: InputMethodManager =
                    MainApplication.getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // SHOW_FORCED marks the keyboard as opened on purpose, so it stays up until it is
                // dismissed explicitly.
                inputMethodManager.showSoftInput(
                    tweakEditText,
                    InputMethodManager.SHOW_FORCED
                )
            }
        }
    }
}
