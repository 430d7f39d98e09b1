package com.cydavan.jobs.nativeui;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.cydavan.host.AppHost;
import com.cydavan.host.RecordingWebViewShadow;

import app.bridge.DoubledownBridge;
import gameserver.GameServerStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** The page's native keyboard (openNativeKeyboard) and input box (openNativeKeyboardV2). */
@RunWith(RobolectricTestRunner.class)
public class NativeKeyboardTest {
    private AppHost host;

    @Test
    public void keyboardAndInputBoxSendTheTypedTextToThePage() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            host = new AppHost(server);
            host.launch();
            keyboard();
            keyboardWithoutValidLength();
            inputBox();
            reusedInputBox();
        } finally {
            server.stop();
        }
    }

    /** Keys go to the page up to the limit; past it a warning, Delete takes it back, Enter ends. */
    private void keyboard() {
        page("openNativeKeyboard", "{'maxCharacterLength':'2'}");
        AppHost.pumpUntil(() -> DoubledownBridge.getInstance().getKeyboardManager().active, 5000);
        type(KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_J, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_ENTER);
        assertEquals(Arrays.asList("{'string':'h','event':'textInput'}", "{'string':'hi','event':'textInput'}",
                "{'event':'maxTextWarning'}", "{'event':'hideMaxTextWarning'}", "{'string':'h','event':'textInput'}",
                "{'string':'','event':'textInputEnd'}"), events());

        page("openNativeKeyboard", "{'maxCharacterLength':'9'}");
        AppHost.pumpUntil(() -> DoubledownBridge.getInstance().getKeyboardManager().active, 5000);
        page("closeNativeKeyboard", "{}");
        events();
        type(KeyEvent.KEYCODE_A);
        assertEquals(0, events().size());
    }

    /** A length below 1 (or none) gives the default limit of 50 characters. */
    private void keyboardWithoutValidLength() {
        page("openNativeKeyboard", "{'maxCharacterLength':'0'}");
        AppHost.pumpUntil(() -> DoubledownBridge.getInstance().getKeyboardManager().active, 5000);
        events();
        for (int i = 0; i < 51; i++) {
            type(KeyEvent.KEYCODE_X);
        }
        List<String> events = events();
        assertEquals(51, events.size());
        assertTrue(events.get(49).contains("'event':'textInput'") && events.get(49).length() > 50);
        assertEquals("{'event':'maxTextWarning'}", events.get(50));
        page("closeNativeKeyboard", "{}");
        AppHost.pump(500);
    }

    /** The input box opens with the page's text and hint, keeps to the length, and Enter or
     *  closeNativeKeyboardV2 ends the input with the box's text. */
    private void inputBox() {
        events();
        page("openNativeKeyboardV2", "{'text':'ab','placeholder':'Name','maxCharacterLength':'4'}");
        assertTrue(AppHost.pumpUntil(() -> DoubledownBridge.getInstance().getKeyboardManager().editText != null, 5000));
        EditText box = DoubledownBridge.getInstance().getKeyboardManager().editText;
        assertEquals("ab", box.getText().toString());
        assertEquals("Name", box.getHint().toString());
        assertTrue(box.isShown() && box.hasFocus());
        box.append("cde");
        host.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(Arrays.asList("{'string':'ab','event':'textInput'}", "{'string':'abcd','event':'textInput'}",
                "{'string':'abcd','event':'textInputEnd'}"), events());
        assertEquals(View.GONE, box.getVisibility());

        page("openNativeKeyboardV2", "{'text':'x'}");
        AppHost.pump(500);
        page("closeNativeKeyboardV2", "{}");
        AppHost.pump(500);
        assertEquals("{'string':'x','event':'textInputEnd'}", events().get(1));
        assertNull(DoubledownBridge.getInstance().getKeyboardManager().editText);
    }

    /** A box reused after a short limit and a password takes a longer text, unmasked. */
    private void reusedInputBox() {
        page("openNativeKeyboardV2", "{'text':'ab','isPassword':'true','maxCharacterLength':'2'}");
        assertTrue(AppHost.pumpUntil(() -> DoubledownBridge.getInstance().getKeyboardManager().editText != null, 5000));
        EditText box = DoubledownBridge.getInstance().getKeyboardManager().editText;
        host.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        page("openNativeKeyboardV2", "{'text':'abcdefgh'}");
        AppHost.pump(500);
        assertEquals("abcdefgh", box.getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT, box.getInputType());
        page("closeNativeKeyboardV2", "{}");
        AppHost.pump(500);
    }

    private void type(int... codes) {
        for (int code : codes) {
            host.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            host.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
    }

    /** The "nativeKeyboardEvent" payloads sent to the page since the last call, quotes as '. */
    private List<String> events() {
        AppHost.pump(300);
        List<String> events = new ArrayList<>();
        String head = "DD.Controller.sendEvent(\"nativeKeyboardEvent\", ";
        synchronized (RecordingWebViewShadow.scripts) {
            for (String script : RecordingWebViewShadow.scripts) {
                if (script.startsWith(head)) {
                    events.add(script.substring(head.length(), script.length() - 1).replace('"', '\''));
                }
            }
            RecordingWebViewShadow.scripts.clear();
        }
        return events;
    }

    private void page(String action, String params) {
        host.alert("{\"command\":\"op\",\"action\":\"" + action + "\",\"params\":" + params.replace('\'', '"') + "}");
    }
}
