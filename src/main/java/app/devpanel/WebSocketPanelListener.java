/*
 * Click handler with two modes. Mode 0 takes a MainContainer and opens its "logs" sub-panel,
 * filled by LogsPanelCallback. Any other mode takes a DeveloperPanelHolder and builds a WebSocket
 * chat tester in its content area. It loads ejecta_tester.js into the main activity when there is
 * one. It then assembles a WebSocketChatView with an input row and a text view, and starts a
 * ChatPollTask on a main-looper handler.
 */
package app.devpanel;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavan.MainActivity;
import com.cydavan.MainApplication;
import com.cydavan.R;

public final class WebSocketPanelListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public WebSocketPanelListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                MainContainer mainContainer = (MainContainer) this.target;
                mainContainer.openSubPanel("logs", new LogsPanelCallback(mainContainer));
                return;
            default:
                DeveloperPanelHolder developerPanelHolder = (DeveloperPanelHolder) this.target;
                Activity activity = developerPanelHolder.activity;
                LinearLayout linearLayout = (LinearLayout) developerPanelHolder.contentLayout.findViewById(R.id.layout_content);
                // Clearing first replaces any panel shown before.
                linearLayout.removeAllViews();
                MainActivity mainActivity = (MainActivity) MainApplication.getActivity();
                // The script loads only when MainApplication currently has a MainActivity; the
                // panel is built either way.
                if (mainActivity != null) {
                    mainActivity.loadJavaScriptFile("ejecta_tester.js");
                }
                SectionLayout innerPanel = new SectionLayout(activity, "WebSocket");
                WebSocketChatView chatPanel = new WebSocketChatView(activity);
                chatPanel.setOrientation(LinearLayout.VERTICAL);
                LinearLayout row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                // Both children are MATCH_PARENT wide, so LinearLayout shares the negative
                // leftover space by weight. The input (weight 1) ends up with 5/6 of the row and
                // the button (weight 5) with 1/6.
                row.setWeightSum(6f);
                chatPanel.addView(row);
                WebSocketChatView.DeletableEditText inputField = new WebSocketChatView.DeletableEditText(activity);
                inputField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                inputField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_FORCE_ASCII);
                inputField.setTextColor(Color.WHITE);
                // Tapping the field clears it, because ModalClickListener in a non-zero mode sets
                // its text to "".
                inputField.setOnClickListener(new ModalClickListener(inputField, 1));
                inputField.setOnKeyListener(new NoOpKeyListener2());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
                lp.weight = 1f;
                row.addView(inputField, lp);
                Button sendButton = new Button(activity);
                sendButton.setText("chat");
                sendButton.setOnClickListener(new MultiActionClickListener(inputField, 1));
                lp = new LinearLayout.LayoutParams(-1, -2);
                lp.weight = 5f;
                row.addView(sendButton, lp);
                chatPanel.chatView = new TextView(activity);
                chatPanel.chatView.setText("websocket chat");
                chatPanel.chatView.setTextColor(Color.WHITE);
                chatPanel.chatView.setTextSize(12.0f);
                chatPanel.addView(chatPanel.chatView);
                // A main-looper handler makes ChatPollTask run on the UI thread whatever thread
                // posts it.
                chatPanel.handler = new Handler(Looper.getMainLooper());
                // If building or posting the task throws, the panel is still shown, just without
                // polling.
                try {
                    chatPanel.refreshTask = new ChatPollTask(chatPanel);
                    chatPanel.handler.post(chatPanel.refreshTask);
                } catch (Exception e) {
                    e.getMessage();
                }
                // Child 1 of the SectionLayout is taken as its content layout; this cast fails if
                // that layout changes.
                LinearLayout container = (LinearLayout) innerPanel.getChildAt(1);
                container.addView(chatPanel);
                // A white divider one pixel high and MATCH_PARENT wide is placed under the chat
                // view.
                View divider = new LinearLayout(MainApplication.getContext());
                divider.setBackgroundColor(Color.WHITE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, 1);
                container.addView(divider, params);
                linearLayout.addView(innerPanel);
                return;
        }
    }
}
