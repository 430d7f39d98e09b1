/*
 * Builds and runs a login overlay that is inflated onto the activity's window decor view. Its main
 * screen offers Facebook, guest and existing-account buttons, and the existing-account button
 * opens an in-layout dialog that switches between notice, welcome and sorry panels. show()
 * inflates the layout once, sets authAs to NONE in the casino data and applies the background,
 * then init() fires the mlogin request and wires up the UI. Email and password are typed into
 * InputBox views, created on first use, whose text is copied into the dialog's TextViews.
 * switchGuest() validates them, hashes and encodes the password and posts it, and the response
 * either calls login("GUEST") or opens a sorry panel.
 */
package com.cydavan.modules.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavan.MainActivity;
import com.cydavan.MainApplication;
import com.cydavan.R;
import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.doubledownbridge.DoubledownBridge;
import com.cydavan.modules.login.v1.LoginControllerV1;
import com.cydavan.modules.nativekeyboard.InputBox;
import com.cydavan.modules.utils.FontUtils;
import com.cydavan.modules.utils.HttpClientUtils;
import com.cydavan.modules.utils.RenderTypeHelper;
import com.cydavan.modules.utils.SecurityUtils;
import com.cydavan.modules.utils.Size;
import com.cydavan.modules.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MLogin extends OverlayUI {

    private final String TAG = "MLogin";

    /**
     * Background sources. show() uses themeBackgroundBitmap when it is non-null and falls back to
     * this resource id otherwise.
     */
    private int backgroundResource = R.drawable.bg;
    private BitmapDrawable themeBackgroundBitmap = null;

    /**
     * Filled by sendMLogin() on each init() from LoginControllerV1; it may be null or empty, in
     * which case no request is sent.
     */
    private String mloginUrl = null;

    /**
     * Created on the first tap of the matching field and reused afterwards; each is added at index
     * 0 of linearLayout, filling it.
     */
    private InputBox emailInputBox = null;
    private InputBox passwordInputBox = null;

    /**
     * Selects which panel showDialog() makes visible; NOTICE has no case of its own and is handled
     * by the default branch.
     */
    private enum DIALOG_TYPE {
        NOTICE, WELCOME, SORRY_NOT_EXIST, SORRY_NOT_MATCHED
    }

    public MLogin(Activity activity) {
        super(activity);
    }

    @Override
    public void show() {
        try {
            // linearLayout is only assigned inside the UI-thread runnable, so once the overlay is
            // built, further show() calls do nothing.
            if (linearLayout != null) {
                return;
            }
            // All view creation runs on the UI thread; failures inside the runnable are reported
            // through LogWrapper with their own context string.
            activity.runOnUiThread(() -> {
                try {
                    ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                    LayoutInflater inflater = (LayoutInflater) com.cydavan.MainApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    linearLayout = (LinearLayout) inflater.inflate(R.layout.mlogin, null);
                    decorView.addView(linearLayout);
                    DoubledownBridge bridge = DoubledownBridge.getInstance();
                    // Reads the synced casino data JSON, sets authAs to NONE and writes the whole
                    // object back as a string through the async module.
                    JsonObject jo_casinoData = bridge.getCasinoData().getSyncedModule().getJsonCasinoData();
                    jo_casinoData.addProperty("authAs", "NONE");
                    bridge.getCasinoData().getAsyncedModule().setCasinoData(jo_casinoData.toString());

                    ImageView imageView = linearLayout.findViewById(R.id.imageView);

                    // A theme bitmap set through setBackground(BitmapDrawable) takes precedence
                    // over the resource id.
                    if (themeBackgroundBitmap != null) {
                        imageView.setBackground(themeBackgroundBitmap);
                    } else {
                        imageView.setBackgroundResource(backgroundResource);
                    }
                    // init() must run after the layout is attached, because every step of it looks
                    // views up in linearLayout.
                    init();
                } catch (Exception e) {
                    LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Exception " + e.toString(), "MLogin::show runnable");
                }
            });
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Exception " + e.toString(), "MLogin::show");
        }
    }

    private void init() {
        // The mlogin request is asynchronous, so UI setup below does not wait for its reply.
        sendMLogin();
        initUI();
    }

    private void initUI() {
        // Text - background content
        TextView txt = linearLayout.findViewById(R.id.txt_background_content);
        txt.setTypeface(FontUtils.getFont("fonts/RobotoCondensed-Regular.ttf"));
        txt.setTextSize(FontUtils.scaleFont(14));

        // Only whether a failure message exists matters; its text is not shown, and a fixed string
        // resource is displayed instead.
        String authFailMsg = LoginControllerV1.getInstance().getAuthFailMsg();
        if (authFailMsg != null) {
            txt.setText(R.string.login_fail_message);

        }

        // Button - Facebook
        Button btn = linearLayout.findViewById(R.id.btn_fb);
        btn.setOnClickListener(view -> login("FACEBOOK"));
        txt = linearLayout.findViewById(R.id.txt_fb);
        txt.setTypeface(FontUtils.getFont("fonts/LeagueSpartan-SemiBold.ttf"));
        txt.setShadowLayer(1, 1.5f, 1.5f, Color.BLACK);
        txt.setTextSize(FontUtils.scaleFont(10));
        txt = linearLayout.findViewById(R.id.txt_or);
        txt.setTextSize(FontUtils.scaleFont(25));

        // Button - Guest
        btn = linearLayout.findViewById(R.id.btn_guest);
        btn.setOnClickListener(view -> login("GUEST"));
        txt = linearLayout.findViewById(R.id.txt_guest);
        txt.setTypeface(FontUtils.getFont("fonts/LeagueSpartan-SemiBold.ttf"));
        txt.setShadowLayer(2, 1.5f, 1.5f, Color.BLACK);
        txt.setTextSize(FontUtils.scaleFont(10));

        // Button - Account
        btn = linearLayout.findViewById(R.id.btn_existing_account);
        // initDialog() runs on every click, so the dialog sizes, fonts and listeners are reapplied
        // before the NOTICE panel opens.
        btn.setOnClickListener(view -> {
            initDialog();
            showDialog(DIALOG_TYPE.NOTICE);
        });
        btn.setTypeface(FontUtils.getFont("fonts/RobotoCondensed-Regular.ttf"));
        btn.setTextSize(FontUtils.scaleFont(9));

        FrameLayout fbl = linearLayout.findViewById(R.id.layout_facebook);
        // 214x101 are design-resolution units; getResizedParams() scales them to the actual
        // screen.
        resize(fbl, 214, 101);

        LinearLayout ggl = linearLayout.findViewById(R.id.layout_guest);
        resize(ggl, 214, 101);

        Button fb = linearLayout.findViewById(R.id.btn_fb);
        // Swaps the gold background on press and release to give visual feedback; returning false
        // leaves the event unconsumed so the click listener still fires.
        fb.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    fbl.setBackgroundResource(R.drawable.gold_btn_down);
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    fbl.setBackgroundResource(R.drawable.gold_btn_up);
                    break;
            }
            return false;
        });

        Button gg = linearLayout.findViewById(R.id.btn_guest);
        gg.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ggl.setBackgroundResource(R.drawable.gold_btn_down);
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    ggl.setBackgroundResource(R.drawable.gold_btn_up);
                    break;
            }
            return false;
        });

        // Tablets get extra icon margins, converted through toSP() like the other sizes.
        if (RenderTypeHelper.isPad()) {
            ImageView icon_fb = linearLayout.findViewById(R.id.icon_fb);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) icon_fb.getLayoutParams();
            layoutParams.leftMargin = Float.valueOf(toSP(35f)).intValue();
            layoutParams.topMargin = Float.valueOf(toSP(20f)).intValue();
            layoutParams.bottomMargin = Float.valueOf(toSP(35f)).intValue();
            icon_fb.setLayoutParams(layoutParams);

            ImageView icon_gg = linearLayout.findViewById(R.id.icon_guest);
            layoutParams = (LinearLayout.LayoutParams) icon_gg.getLayoutParams();
            layoutParams.leftMargin = Float.valueOf(toSP(25f)).intValue();
            layoutParams.topMargin = Float.valueOf(toSP(20f)).intValue();
            layoutParams.bottomMargin = Float.valueOf(toSP(35f)).intValue();
            icon_gg.setLayoutParams(layoutParams);
        }
    }

    /**
     * Both overloads delegate to getResizedParams(); which one runs depends only on the argument's
     * static type.
     */
    private void resize(ViewGroup vg, int width, int height) {
        vg.setLayoutParams(getResizedParams(vg.getLayoutParams(), width, height));
    }

    private void resize(View v, int width, int height) {
        v.setLayoutParams(getResizedParams(v.getLayoutParams(), width, height));
    }

    /**
     * Scales a design size to the screen. First toSP() is applied, then the result is multiplied
     * by the ratio of screen size to design resolution. Example on a phone with a 2272x1280
     * screen: width_percent = 2272/1136 = 2.0 and height_percent = 1280/640 = 2.0, so 214x101
     * becomes about 428x202 px. The passed params object is changed in place and returned.
     */
    private ViewGroup.LayoutParams getResizedParams(final ViewGroup.LayoutParams params, int width, int height) {
        float _w = toSP(width);
        float _h = toSP(height);

        float _width, _height;

        // Design resolutions the layout sizes are expressed in: 1024x768 on tablets and 1136x640
        // otherwise.
        if (RenderTypeHelper.isPad()) {
            _width = 1024f;
            _height = 768f;
        } else {
            _width = 1136f;
            _height = 640f;
        }

        Size size = RenderTypeHelper.getSize();
        float width_percent = Float.valueOf(size.screen.width) / _width,
                height_percent = Float.valueOf(size.screen.height) / _height;

        // intValue() truncates, so fractional pixels are dropped rather than rounded.
        params.width = Float.valueOf(_w * width_percent).intValue();
        params.height = Float.valueOf(_h * height_percent).intValue();

        return params;
    }

    /**
     * Multiplies by 160/densityDpi and then by density; since density is the densityDpi-to-160
     * ratio, the two factors roughly cancel and the value stays close to the input. Display
     * metrics come from MainApplication's activity, not from this overlay's activity field.
     */
    private float toSP(float value) {
        Activity activity = com.cydavan.MainApplication.getActivity();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        value *= 160f / metrics.densityDpi;
        value *= metrics.density;

        return value;
    }

    /**
     * Sizes the dialog frame by device type, wires the close button and prepares all three panels,
     * so showDialog() can switch between them without further setup.
     */
    private void initDialog() {
        LinearLayout ll = linearLayout.findViewById(R.id.layout_dialog);
        if (RenderTypeHelper.isPad()) {
            resize(ll, 724, 691);
        } else {
            resize(ll, 553, 546);
        }

        ImageView iv = linearLayout.findViewById(R.id.img_icon);
        resize(iv, 100, 101);

        TextView txt = linearLayout.findViewById(R.id.txt_title);
        txt.setTypeface(FontUtils.getFont("fonts/LeagueSpartan-SemiBold.ttf"));
        txt.setTextSize(FontUtils.scaleFont(24));

        Button btn = linearLayout.findViewById(R.id.btn_close);
        btn.setOnClickListener(view -> hideDialog());
        resize(btn, 40, 40);

        initNotice();
        initWelcome();
        initSorry();
    }

    /**
     * Both setters only store the value; it takes effect when show() next builds the layout and is
     * not applied to an overlay already on screen.
     */
    @Override
    public void setBackground(int res) {
        try {
            this.backgroundResource = res;
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Exception " + e.toString(), "LoadingV2::setBackground");
        }
    }

    @Override
    public void setBackground(BitmapDrawable bm) {
        try {
            this.themeBackgroundBitmap = bm;
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Exception " + e.toString(), "LoadingV2::setBackground");
        }
    }

    /**
     * Notice panel: back closes the dialog, and proceed moves on to the welcome (credentials)
     * panel.
     */
    private void initNotice() {
        TextView txt = linearLayout.findViewById(R.id.txt_notice_content);
        setTextInPopup(txt);

        Button btn = linearLayout.findViewById(R.id.btn_back);
        setButtonInPopup(btn);
        btn.setOnClickListener(v -> hideDialog());

        btn = linearLayout.findViewById(R.id.btn_proceed);
        setButtonInPopup(btn);
        btn.setOnClickListener(view -> showDialog(DIALOG_TYPE.WELCOME));
    }

    private void initWelcome() {
        TextView txt = linearLayout.findViewById(R.id.txt_welcome_content);
        setTextInPopup(txt);

        TextView v_txt_email = linearLayout.findViewById(R.id.txt_email);
        v_txt_email.setTextColor(Color.BLACK);
        v_txt_email.setText("");
        v_txt_email.setTextSize(FontUtils.scaleFont(12));
        v_txt_email.setTypeface(FontUtils.getFont("fonts/LeagueSpartan-SemiBold.ttf"));
        // The field is not focusable, so the system keyboard does not open; touching it opens the
        // InputBox instead, and returning true consumes the touch.
        v_txt_email.setFocusable(false);
        v_txt_email.setOnTouchListener((v, event) -> {
            showEmailInputBox();
            return true;
        });
        resize(v_txt_email, 324, 35);

        TextView v_txt_password = linearLayout.findViewById(R.id.txt_password);
        v_txt_password.setTextColor(Color.BLACK);
        v_txt_password.setText("");
        v_txt_password.setTextSize(FontUtils.scaleFont(12));
        v_txt_password.setTypeface(FontUtils.getFont("fonts/LeagueSpartan-SemiBold.ttf"));
        v_txt_password.setFocusable(false);
        // The password input type masks the text that the InputBox copies into this view.
        v_txt_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // This listener returns false, so the touch also reaches the view's own handling, unlike
        // the email field's listener.
        v_txt_password.setOnTouchListener((v, event) -> {
            showPasswordInputBox();
            return false;
        });
        resize(v_txt_password, 324, 35);

        Button btn = linearLayout.findViewById(R.id.btn_login);
        setButtonInPopup(btn);
        // The login button only validates and submits; switchGuest() decides whether a request is
        // sent.
        btn.setOnClickListener(view -> {
            switchGuest();
        });

        // Starts the panel with an empty warning line.
        showTxtWarning("");
    }

    private void showEmailInputBox() {
        TextView txtEmail = linearLayout.findViewById(R.id.txt_email);
        // The InputBox is built once; its watcher copies every edit into txt_email, so the
        // TextView is the value switchGuest() later reads.
        if (emailInputBox == null) {
            if (linearLayout == null) {
                return;
            }
            emailInputBox = new InputBox(com.cydavan.MainApplication.getContext(), true);
            emailInputBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (txtEmail == null) {
                        return;
                    }
                    txtEmail.setText(editable);
                }
            });
            linearLayout.addView(emailInputBox, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Seeds the box with the current field text so reopening continues the previous input,
        // with input capped at 40 characters.
        emailInputBox.show(new HashMap<String, Object>() {{
            put("text", txtEmail.getText().toString());
            put("placeholder", "ENTER YOUR EMAIL");
            put("isPassword", false);
            put("maxCharacterLength", 40);
        }});
    }

    private void showPasswordInputBox() {
        TextView txtPassword = linearLayout.findViewById(R.id.txt_password);
        if (passwordInputBox == null) {
            if (linearLayout == null) {
                return;
            }
            passwordInputBox = new InputBox(com.cydavan.MainApplication.getContext(), true);
            passwordInputBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (txtPassword == null) {
                        return;
                    }
                    txtPassword.setText(editable);
                }
            });
            // Added at index 0 like the email box, filling linearLayout.
            linearLayout.addView(passwordInputBox, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        passwordInputBox.show(new HashMap<String, Object>() {{
            put("text", txtPassword.getText().toString());
            put("placeholder", "ENTER PASSWORD");
            put("isPassword", true);
            put("maxCharacterLength", 40);
        }});
    }

    /**
     * Sorry panel: okay returns to the welcome panel so the user can correct the credentials and
     * try again.
     */
    private void initSorry() {
        TextView txt = linearLayout.findViewById(R.id.txt_sorry_content);
        setTextInPopup(txt);

        Button btn = linearLayout.findViewById(R.id.btn_okay);
        setButtonInPopup(btn);
        btn.setOnClickListener(view -> {
            showDialog(DIALOG_TYPE.WELCOME);
        });
    }

    /**
     * Shared popup body style: 16 scaled, Roboto Condensed.
     */
    private void setTextInPopup(TextView txt) {
        txt.setTextSize(FontUtils.scaleFont(16));
        txt.setTypeface(FontUtils.getFont("fonts/RobotoCondensed-Regular.ttf"));
    }

    /**
     * Shared popup button style: 172x63 design units with a black text shadow.
     */
    private void setButtonInPopup(Button btn) {
        resize(btn, 172, 63);
        btn.setShadowLayer(1.5f, 1.5f, 1.5f, Color.BLACK);
    }

    private void login(String code) {

    }

    /**
     * Checks run in this order and stop at the first failure: blank email, bad email format, empty
     * password. The email uses isBlank while the password uses isEmpty, so a password made only of
     * spaces is accepted.
     */
    private void switchGuest() {
        TextView txt = linearLayout.findViewById(R.id.txt_email);
        TextView txtPassword = linearLayout.findViewById(R.id.txt_password);
        String _email = txt.getText().toString();
        String _password = txtPassword.getText().toString();

        if (StringUtils.isBlank(_email)) {
            showTxtWarning("PLEASE ENTER A EMAIL");
            return;
        } else if (!isEmailValid(_email)) {
            showTxtWarning("INCORRECT EMAIL FORMAT");
            return;
        }

        if (StringUtils.isEmpty(_password)) {
            showTxtWarning("PLEASE ENTER A PASSWORD");
            return;
        }
        // The warning line doubles as a status line while the request is in flight.
        showTxtWarning("CONNECTING...");
        String encryptPassword = SecurityUtils.encryptMD5SaltedHash(_password);
        // The salted MD5 hash from SecurityUtils is Base64-encoded and every '=' padding character
        // becomes '.'; for example a result ending in "==" ends in ".." instead.
        encryptPassword = new String(Base64.encode(encryptPassword.getBytes(), encryptPassword.getBytes().length)).replaceAll("=", ".");
        sendGuestSwitch(_email, encryptPassword);
    }

    /**
     * Restyles the warning view on every call, so each message appears red, 10 scaled, League
     * Spartan; an empty string clears it.
     */
    private void showTxtWarning(String text) {
        TextView txt = linearLayout.findViewById(R.id.txt_warning);
        txt.setTextColor(Color.RED);
        txt.setText(text);
        txt.setTextSize(FontUtils.scaleFont(10));
        txt.setTypeface(FontUtils.getFont("fonts/LeagueSpartan-SemiBold.ttf"));
    }

    private void showDialog(DIALOG_TYPE type) {
        // Runs on the UI thread, so it may be called from HTTP callbacks. The activity is cast to
        // MainActivity to hide the soft keyboard. Exactly one of the three panels is left visible.
        // Exceptions here are only written to logcat.
        activity.runOnUiThread(() -> {
            try {
                ((MainActivity) activity).hideSoftKey();

                FrameLayout fl = linearLayout.findViewById(R.id.dialog);
                fl.setVisibility(View.VISIBLE);

                LinearLayout llWelcome = linearLayout.findViewById(R.id.welcome);
                LinearLayout llNotice = linearLayout.findViewById(R.id.notice);
                LinearLayout llSorry = linearLayout.findViewById(R.id.sorry);

                TextView title = fl.findViewById(R.id.txt_title);
                ImageView icon = fl.findViewById(R.id.img_icon);

                switch (type) {
                    case WELCOME:
                        icon.setVisibility(View.INVISIBLE);
                        title.setText(R.string.login_welcome_dialog_title);
                        llNotice.setVisibility(View.INVISIBLE);
                        llSorry.setVisibility(View.INVISIBLE);
                        llWelcome.setVisibility(View.VISIBLE);
                        // Clears any earlier warning each time the welcome panel reopens, for
                        // example after a sorry panel.
                        showTxtWarning("");
                        break;

                    case SORRY_NOT_EXIST:
                    // Both sorry types share one panel, and only the body text differs: a password
                    // check for NOT_MATCHED, and not-exist otherwise.
                    case SORRY_NOT_MATCHED:
                        TextView err = fl.findViewById(R.id.txt_sorry_content);
                        if (type == DIALOG_TYPE.SORRY_NOT_MATCHED) {
                            err.setText(R.string.login_sorry_dialog_check_password);
                        } else {
                            err.setText(R.string.login_sorry_dialog_not_exist);
                        }
                        icon.setVisibility(View.VISIBLE);
                        title.setText(R.string.login_sorry_dialog_title);
                        llNotice.setVisibility(View.INVISIBLE);
                        llWelcome.setVisibility(View.INVISIBLE);
                        llSorry.setVisibility(View.VISIBLE);
                        break;

                    default:
                        icon.setVisibility(View.INVISIBLE);
                        title.setText(R.string.login_notice_dialog_title);
                        llWelcome.setVisibility(View.INVISIBLE);
                        llSorry.setVisibility(View.INVISIBLE);
                        llNotice.setVisibility(View.VISIBLE);
                        break;
                }
            } catch (Exception e) {
                Log.d("[KTE]", "e::" + e.toString());
            }
        });
    }
    private void hideDialog() {
        // Hides all three panels and the dialog frame; the InputBox views and typed text are left
        // as they are.
        activity.runOnUiThread(() -> {
            try {
                ((MainActivity) activity).hideSoftKey();
                FrameLayout fl = (FrameLayout) linearLayout.findViewById(R.id.dialog);
                LinearLayout llWelcome = (LinearLayout) fl.findViewById(R.id.welcome);
                LinearLayout llNotice = (LinearLayout) linearLayout.findViewById(R.id.notice);
                LinearLayout llSorry = (LinearLayout) linearLayout.findViewById(R.id.sorry);

                llWelcome.setVisibility(View.INVISIBLE);
                llNotice.setVisibility(View.INVISIBLE);
                llSorry.setVisibility(View.INVISIBLE);
                fl.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Exception " + e.toString(), "MLogin::show runnable");
            }
        });
    }

    /**
     * Uses Android's built-in email pattern and requires the whole string to match.
     */
    private boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Fire-and-forget GET to the mlogin URL; both the success and the failure callbacks only log
     * to logcat.
     */
    private void sendMLogin() {
        mloginUrl = LoginControllerV1.getInstance().getMloginUrl();

        if (StringUtils.isEmpty(mloginUrl)) {
            return;
        }

        HttpClientUtils.getInstance().sendGet(mloginUrl, (code, body) -> {
            Log.d("[KTE]", "code: " + code);
        }, (code, body) -> {
            Log.d("[KTE]", "fail");
        });
    }

    /**
     * On HTTP 200 it proceeds as a guest login. Otherwise it reads the first element of the "data"
     * array in the JSON body and takes its "code". Gson parses untyped numbers as Double, so code
     * 2 arrives as "2.0"; it goes through Float and then int. Code 2 opens SORRY_NOT_MATCHED and
     * any other code opens SORRY_NOT_EXIST. A body without this shape throws, and the exception is
     * only logged.
     */
    private void sendGuestSwitch(String email, String password) {
        String url = LoginControllerV1.getInstance().getGuestSwitchUrl(email, password);
        HttpClientUtils.getInstance().sendPost(url, (code, body) -> {
            try {
                if (code == 200) {
                    login("GUEST");
                } else {
                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                    Map<String, Object> map = gson.fromJson(body, new TypeToken<Map<String, Object>>() {
                    }.getType());
                    map = (Map<String, Object>) ((ArrayList) map.get("data")).get(0);
                    String errorCode = map.get("code").toString();
                    Float errorCodeFloat = Float.valueOf(errorCode);
                    int errorCodeInt = errorCodeFloat.intValue();

                    if (errorCodeInt != 2) {
                        showDialog(DIALOG_TYPE.SORRY_NOT_EXIST);
                    } else {
                        showDialog(DIALOG_TYPE.SORRY_NOT_MATCHED);
                    }
                }
            } catch (Exception e) {
                LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Exception " + e.toString(), "MLogin::fail guest switch");
            }

        }, (code, body) -> {
            // The failure callback reports only the status code.
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError("code: " + code, "MLogin::fail guest switch_fallback");
        });
    }

    /**
     * Returns the integer value of the reqNo query parameter, or -1 when it is absent or not
     * numeric. Example: "a?x=1&reqNo=42&y=2" becomes "reqNo=42&y=2", then "reqNo=42", then "42",
     * giving 42. When there is no reqNo, the empty string fails to parse and -1 is returned.
     */
    private int getReqNoFromUrl(String url) {
        int result = -1;
        String reqNo = "";
        if (!StringUtils.isEmpty(url) && url.indexOf("reqNo=") > -1) {
            reqNo = url.substring(url.indexOf("reqNo="));
            if (reqNo.indexOf("&") != -1) {
                reqNo = reqNo.substring(0, reqNo.indexOf("&"));
            }
            reqNo = reqNo.substring(reqNo.indexOf("=") + 1);
        }
        try {
            result = Integer.parseInt(reqNo);
        } catch (Exception ex) {
            Log.d("MLogin", "Exception ::: " + ex.toString());
        }
        return result;
    }

    /**
     * This overload has an empty body; only the no-argument show() builds the overlay.
     */
    @Override
    public void show(AbstractOverlayController.OVERLAY_STATE overlay_state) {

    }
}
