package com.cydavan.modules.login.v2

import android.graphics.Color
import android.text.InputType
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.LinearLayout

import com.cydavan.modules.utils.RequestQueue.ResponseListener

import app.devpanel.ChatInputLayout
import app.devpanel.MainContainer
import app.devpanel.NoOpKeyListener
import app.devpanel.PanelClickListener
import app.devpanel.SectionLayout

import app.login.LoginError

/**
 * kind is the number the callers build it with (0: the app launch request's error listener, 2:
 * the cheat panel) and is not read. Every method casts target to the type it needs.
 */
class LoginCallbackAdapter(
    val target: Any?,
    val kind: Int,
) : ResponseListener,
    MainContainer.SubPanelCallback {
    // ResponseListener implementation.
    override fun onResponse(
        code: Int,
        data: String?,
    ) {
        (target as LoginControllerV2).let { self ->
            val responseCode = "responseCode : $code"
            // Reported as error 2. For example, code 500 with data "x" gives "responseCode : 500
            // data : x".
            val message = "$responseCode data : $data"
            self.flowHandler.onError(LoginError(2, message))
        }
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
                    // Tapping the field clears it.
                    setOnClickListener { setText("") }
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
}
