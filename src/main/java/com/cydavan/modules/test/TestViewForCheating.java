/*
 * Provides a panel for sending a named command with a comma-separated argument list to the web
 * view through the bridge singleton. The two text fields are not focusable; touching either opens
 * an InputBox overlay whose text changes are copied back into the field. The send button reads
 * both fields, turns the params text into a list, calls the web view with the nativeCheating
 * event, then clears the fields and hides the keyboard.
 */
package com.cydavan.modules.test;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cydavan.MainApplication;
import com.cydavan.R;
import com.cydavan.modules.datamodules.Callback;
import app.bridge.DoubledownBridge;
import com.cydavan.modules.nativekeyboard.InputBox;
import com.cydavan.modules.utils.FontUtils;
import netutil.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TestViewForCheating extends TestViewBase {

    private static final String TAG = "TestViewForCheating";

    /**
     * These strings serve both as the field hints and as the keys of the map sent to the web view.
     */
    private static final String PARAM_FILED_CHEAT_NAME = "name";
    private static final String PARAM_FILED_CHEAT_PARAMS = "params";

    EditText name;
    EditText params;

    /**
     * Created lazily on the first touch of the matching field and reused afterwards.
     */
    InputBox nameInputBox;
    InputBox paramsInputBox;

    public TestViewForCheating(Activity _activity) {
        super(_activity);
    }

    @Override
    protected void init(){
        super.init();
        initLeft();
        initCenter();
        initRight();
    }

    private void initLeft(){

        LinearLayout view = layout.findViewById(R.id.left_layout_of_test_view);

        view.addView(new TestButton(activity, "back", (v)->{
            forceHideKeyboard();
            hide();
        }));

    }

    private void initCenter(){

        LinearLayout view = layout.findViewById(R.id.center_of_test_view);

        name = new EditText(activity);
        name.setHint(PARAM_FILED_CHEAT_NAME);
        name.setTextColor(Color.BLACK);
        name.setText("");
        name.setTextSize(FontUtils.scaleFont(12));
        name.setTypeface(FontUtils.getFont("fonts/futura-heavy.ttf"));
        // Not focusable, so the field does not take typing itself; the touch listener below opens
        // the overlay instead.
        name.setFocusable(false);
        name.setOnTouchListener((View _view, MotionEvent event) -> {
            //1. 입력 박스 셋팅 후 열어주기.
            showNameInputBox();
            // Returning true consumes every touch event, so the EditText's own touch handling does
            // not run; the overlay show is called for each event, down and up included.
            return true;
        });
        view.addView(name);

        params = new EditText(activity);
        params.setHint(PARAM_FILED_CHEAT_PARAMS);
        params.setTextColor(Color.BLACK);
        params.setText("");
        params.setTextSize(FontUtils.scaleFont(12));
        params.setTypeface(FontUtils.getFont("fonts/futura-heavy.ttf"));
        params.setFocusable(false);
        params.setOnTouchListener((View _view, MotionEvent event) -> {
            //1. 입력 박스 셋팅 후 열어주기.
            showParamsInputBox();
            return true;
        });
        view.addView(params);

    }

    private void initRight(){

        LinearLayout view = layout.findViewById(R.id.right_layout_of_test_view);

        view.addView(new TestButton(activity, "send", new Callback() {
            @Override
            public void invoke(Object... _param) {
                // Text is read before the fields are cleared below; String.valueOf turns each
                // Editable into plain text.
                sendMessage(String.valueOf(name.getText()), String.valueOf(params.getText()));
                name.setText("");
                params.setText("");
                Toast.makeText(activity,"SEND CHEAT!",Toast.LENGTH_LONG).show();
                forceHideKeyboard();
            }
        }));

    }

    /**
     * Builds a two-entry map, name to the raw string and params to the parsed list (null when
     * nothing is left after stripping), and hands it to the bridge's callWebView under the
     * nativeCheating event name.
     */
    public void sendMessage(String _name, String _params) {
        //NOTE:editTextParams 들어온 string 값을 String['aa','bb','cc'] 형태로 변경
        Log.d(TAG, "sendMessage: name = " + _name + " / params = " + _params);

        Map<String, Object> eventInfo = new HashMap<>();

        ArrayList<String> paramsArray = getStringArrayList(_params);

        eventInfo.put(PARAM_FILED_CHEAT_NAME, _name);
        eventInfo.put(PARAM_FILED_CHEAT_PARAMS, paramsArray);

        DoubledownBridge.getInstance().callWebView(eventInfo, "nativeCheating");

    }

    public void forceHideKeyboard(){
        InputMethodManager imm = (InputMethodManager) MainApplication.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Asks the input method to hide the keyboard from each field's window.
        imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(params.getWindowToken(), 0);
    }

    /**
     * Strips brackets, braces, parentheses and all spaces, then splits on commas. Example: "[a, b
     * ,c]" becomes "a,b,c" and then [a, b, c]; "a,,b" keeps an empty middle item, while
     * String.split drops trailing empties, so "a,b," gives [a, b]. Empty input, input made only of
     * those characters, or any exception such as a null argument returns null.
     */
    private ArrayList<String> getStringArrayList(String _params) {
        ArrayList<String> paramsArray = null;
        try {
            _params = _params.replaceAll("\\[|\\]|\\{|\\}|\\(|\\)", "");
            _params = _params.replaceAll(" ", "");
            if (!CommonUtils.isNullOrEmpty(_params)) {
                paramsArray = new ArrayList<>(Arrays.asList(_params.split(",")));
            }
        } catch (Exception e) {
        }
        return paramsArray;
    }

    private void showNameInputBox() {
        // The overlay goes into the first child of the inflated layout, cast to LinearLayout.
        LinearLayout contentFrame = (LinearLayout) layout.getChildAt(0);

        // On first use only: build the InputBox, mirror its text into the name field, and insert
        // it at full size as that child's first view.
        if (nameInputBox == null) {
            if (contentFrame == null) {
                return;
            }
            nameInputBox = new InputBox(MainApplication.getContext(), true);

            nameInputBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence _s, int _start, int _count, int _after) {
                }

                @Override
                public void onTextChanged(CharSequence _s, int _start, int _before, int _count) {
                }

                @Override
                public void afterTextChanged(Editable _s) {
                    if (name == null) return;
                    // Copies the whole overlay text into the field after every change.
                    name.setText(_s);
                }
            });

            contentFrame.addView(nameInputBox, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Seeds the overlay with the field's current text, a message placeholder, non-password
        // input and a 200-character limit.
        HashMap<String, Object> data = new HashMap<String, Object>() {{
            put("text", name.getText().toString());
            put("placeholder", "message");
            put("isPassword", false);
            put("maxCharacterLength", 200);
        }};

        nameInputBox.show(data);
    }

    private void showParamsInputBox() {
        LinearLayout contentFrame = (LinearLayout) layout.getChildAt(0);

        if (paramsInputBox == null) {
            if (contentFrame == null) {
                return;
            }
            paramsInputBox = new InputBox(MainApplication.getContext(), true);

            // Same wiring as the name box, but edits are mirrored into the params field.
            paramsInputBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence _s, int _start, int _count, int _after) {
                }

                @Override
                public void onTextChanged(CharSequence _s, int _start, int _before, int _count) {
                }

                @Override
                public void afterTextChanged(Editable _s) {
                    if (params == null) return;
                    params.setText(_s);
                }
            });

            contentFrame.addView(paramsInputBox, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        HashMap<String, Object> data = new HashMap<String, Object>() {{
            put("text", params.getText().toString());
            put("placeholder", "message");
            put("isPassword", false);
            put("maxCharacterLength", 200);
        }};

        paramsInputBox.show(data);
    }
}
