/*
 * Builds and drives a full-screen login overlay inside the activity's decor view, offering two
 * one-tap login types plus an email-and-password path for an existing account. show() inflates the
 * layout, resets the bridge's "authAs" value to NONE and calls init(), which fires a GET to the
 * login URL and wires the buttons. The existing-account button opens a dialog frame whose three
 * panels (notice, welcome form, sorry) are swapped by showDialog(). The form validates input,
 * hashes the password and POSTs a guest-switch request. A 200 reply finishes with login("GUEST");
 * otherwise the error code picks a sorry message, and the panel's okay button returns to the form.
 */
package com.cydavan.modules.overlay.overlayV2;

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
import com.cydavan.modules.login.LoginManager;
import com.cydavan.modules.nativekeyboard.InputBox;
import com.cydavan.modules.overlay.AbstractOverlayController;
import com.cydavan.modules.utils.AbstractHttpClientUtils;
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
import java.util.List;
import java.util.Map;

public class MLogin extends OverlayUIV2 {
    /**
     * Written by sendMLogin() during show() and read by login(), which takes the reqNo query value
     * from it; it stays null if the overlay was never shown.
     */
    private String mloginUrl = null;
    /**
     * Fallback background used by show() only when no theme bitmap has been set.
     */
    private int backgroundResource = R.drawable.bg;
    private BitmapDrawable themeBackgroundBitmap = null;

    /**
     * Created lazily by showEmailInputBox() on first touch and reused afterwards, so the text
     * watcher is registered once.
     */
    private InputBox emailInputBox = null;
    private InputBox passwordInputBox = null;

    /**
     * Chooses which panel showDialog() makes visible; NOTICE has no case of its own and falls into
     * the default branch, and both SORRY values share one panel with different text.
     */
    private enum DIALOG_TYPE {
        NOTICE,
        WELCOME,
        SORRY_NOT_EXIST,
        SORRY_NOT_MATCHED,
    }

    public MLogin(Activity activity) {
        super(activity);
    }

    @Override
    public void show() {
        try {
            // A non-null layout means the overlay is already attached, so a second call returns
            // before inflating and adding another copy to the decor view.
            if(this.linearLayout != null)
                return;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                        Context context = MainApplication.getContext();
                        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        linearLayout = (LinearLayout)inflater.inflate(R.layout.mlogin, null);
                        decorView.addView(linearLayout);

                        // Reads the synced casino JSON, sets "authAs" to "NONE" and writes the
                        // whole object back as a string through the async module, so the bridge
                        // sees no active authentication while this screen is up.
                        DoubledownBridge doubleDownBridge = DoubledownBridge.getInstance();
                        JsonObject casinoData = doubleDownBridge.getCasinoData().getSyncedModule().getJsonCasinoData();
                        casinoData.addProperty("authAs",  "NONE");
                        doubleDownBridge.getCasinoData().getAsyncedModule().setCasinoData(casinoData.toString());

                        ImageView imgBackground = (ImageView) linearLayout.findViewById(R.id.imageView);

                        // A bitmap passed to setBackground(BitmapDrawable) wins over the resource
                        // id; both setters must run before show(), because the background is
                        // applied only here.
                        if(themeBackgroundBitmap != null)
                            imgBackground.setBackground(themeBackgroundBitmap);
                        else
                            imgBackground.setBackgroundResource(backgroundResource);

                        // init() runs inside the runnable, after the layout is attached, because
                        // every later findViewById call goes through linearLayout.
                        init();
                    } catch(Exception e) {
                        LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Exception "+ e.toString(), "MLogin::show runnable");
                    }
                }
            });
        } catch(Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Exception "+ e.toString(), "MLogin::show");
        }
    }

    @Override
    public void show(AbstractOverlayController.OVERLAY_STATE state) {
    }

    private void init() {
        // The GET request is queued before the UI is wired, so mloginUrl is normally set by the
        // time a button can call login().
        sendMLogin();
        initUI();
    }

    private void initUI() {
        TextView txtBckg = (TextView)linearLayout.findViewById(R.id.txt_background_content);
        txtBckg.setTypeface(FontUtils.getFont("fonts/futura-standard-condensed.ttf"));
        txtBckg.setTextSize(FontUtils.scaleFont(14));
        // Any stored auth-failure message swaps the background text for the generic failure
        // string; the message itself is not displayed.
        if(LoginManager.getInstance().getAuthFailMsg() != null)
            txtBckg.setText(R.string.login_fail_message);
        // facebook
        Button btn_fb = (Button)linearLayout.findViewById(R.id.btn_fb);
        btn_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both one-tap buttons go straight to login() with a fixed type string; no dialog
                // or validation is involved.
                login("FACEBOOK");
            }
        });
        TextView txt_fb = (TextView)linearLayout.findViewById(R.id.txt_fb);
        txt_fb.setTypeface(FontUtils.getFont("fonts/futura-heavy.ttf"));
        txt_fb.setShadowLayer(1, 1.5f, 1.5f, Color.BLACK);
        txt_fb.setTextSize(FontUtils.scaleFont(10));

        TextView txt_or = (TextView)linearLayout.findViewById(R.id.txt_or);
        txt_or.setTextSize(FontUtils.scaleFont(25));

        // guest
        Button btn_guest = (Button)linearLayout.findViewById(R.id.btn_guest);
        btn_guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login("GUEST");
            }
        });
        TextView txt_guest = (TextView)linearLayout.findViewById(R.id.txt_guest);
        txt_guest.setTypeface(FontUtils.getFont("fonts/futura-heavy.ttf"));
        txt_guest.setShadowLayer(2, 1.5f, 1.5f, Color.BLACK);
        txt_guest.setTextSize(FontUtils.scaleFont(10));

        // EXISTINGACCOUNT
        Button btn_existing_account = (Button)linearLayout.findViewById(R.id.btn_existing_account);
        btn_existing_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initDialog() runs on every click, so the dialog sizes, fonts and listeners are
                // set again each time the dialog opens.
                initDialog();
                showDialog(DIALOG_TYPE.NOTICE);
            }
        });
        btn_existing_account.setTypeface(FontUtils.getFont("fonts/futura-standard-condensed.ttf"));
        btn_existing_account.setTextSize(FontUtils.scaleFont(9));

        // Design sizes in pixels of the reference screen; getResizedParams() scales them to the
        // real screen.
        int fb_sw = 214;
        int fb_sh = 101;

        int guest_sw = 214;
        int guest_sh = 101;

        // On tablets only the icon margins change; the button containers still use the same 214 by
        // 101 design size.
        if(RenderTypeHelper.isPad()) {
            ImageView iconFB = (ImageView)linearLayout.findViewById(R.id.icon_fb);
            LinearLayout.LayoutParams fbLayoutParams = (LinearLayout.LayoutParams)iconFB.getLayoutParams();
            fbLayoutParams.leftMargin = Float.valueOf(dp(35f)).intValue();
            fbLayoutParams.topMargin = Float.valueOf(dp(20f)).intValue();
            fbLayoutParams.bottomMargin = Float.valueOf(dp(35f)).intValue();
            iconFB.setLayoutParams(fbLayoutParams);

            ImageView iconGuest = (ImageView)linearLayout.findViewById(R.id.icon_guest);
            LinearLayout.LayoutParams guestLayoutParams = (LinearLayout.LayoutParams)iconGuest.getLayoutParams();
            guestLayoutParams.leftMargin = Float.valueOf(dp(25f)).intValue();
            guestLayoutParams.topMargin = Float.valueOf(dp(20f)).intValue();
            guestLayoutParams.bottomMargin = Float.valueOf(dp(35f)).intValue();
            iconGuest.setLayoutParams(guestLayoutParams);
        }

        final FrameLayout layout_faceoobk = (FrameLayout) linearLayout.findViewById(R.id.layout_facebook);
        resize(layout_faceoobk, fb_sw, fb_sh);
        // Swaps the gold background on press and release; returning false leaves the event
        // unconsumed, so the button's click listener still fires.
        btn_fb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        layout_faceoobk.setBackgroundResource(R.drawable.gold_btn_down);
                        break;
                    case MotionEvent.ACTION_UP:
                        layout_faceoobk.setBackgroundResource(R.drawable.gold_btn_up);
                        break;
                }
                return false;
            }
        });

        final LinearLayout layout_guest = (LinearLayout) linearLayout.findViewById(R.id.layout_guest);
        resize(layout_guest, guest_sw, guest_sh);
        btn_guest.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        layout_guest.setBackgroundResource(R.drawable.gold_btn_down);
                        break;
                    case MotionEvent.ACTION_UP:
                        layout_guest.setBackgroundResource(R.drawable.gold_btn_up);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Both overloads do the same thing; this one is picked when the argument's static type is a
     * ViewGroup.
     */
    private void resize(ViewGroup vGroup, int w, int h) {
        vGroup.setLayoutParams(getResizedParams(vGroup.getLayoutParams(), w, h));
    }

    private void resize(View v, int w, int h) {
        v.setLayoutParams(getResizedParams(v.getLayoutParams(), w, h));
    }

    /**
     * Scales a design size by how the screen compares with a reference screen, separately per
     * axis. Example on a phone with a 2272 by 1280 screen: the ratios are 2272/1136 = 2 and
     * 1280/640 = 2, so 214 by 101 becomes 428 by 202 if dp() leaves the value unchanged. The
     * fractional part is dropped by intValue().
     */
    private ViewGroup.LayoutParams getResizedParams(ViewGroup.LayoutParams layoutParams, int _w, int _h) {
        float w = Float.valueOf(_w);
        float h = Float.valueOf(_h);
        w = dp(w);
        h = dp(h);
        float baseW, baseH;
        // Tablets use a 1024 by 768 reference and phones use 1136 by 640, so the same design
        // numbers stay proportional on either device class.
        if(RenderTypeHelper.isPad()) {
            baseW = 1024f;
            baseH = 768f;
        } else {
            baseW = 1136f;
            baseH = 640f;
        }
        Size size = RenderTypeHelper.getSize();
        float screenRatioW = Float.valueOf(size.screen.width)/baseW;
        float screenRatioH = Float.valueOf(size.screen.height)/baseH;
        // The passed params object is changed in place and returned; callers set it back on the
        // view so that a layout pass is requested.
        layoutParams.width = Float.valueOf(w * screenRatioW).intValue();
        layoutParams.height = Float.valueOf(h * screenRatioH).intValue();
        return layoutParams;
    }

    /**
     * Multiplies by 160 over densityDpi and then by density; with metrics such as densityDpi 480
     * and density 3.0, the value 100 gives 100 × (160/480) × 3 = 100, so the two factors cancel
     * out.
     */
    private float dp(float size) {
        Activity activity = MainApplication.getActivity();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return size * (DisplayMetrics.DENSITY_DEFAULT / (float)displaymetrics.densityDpi) * displaymetrics.density;
    }

    private void initDialog() {
        final LinearLayout layout_dialog = (LinearLayout) linearLayout.findViewById(R.id.layout_dialog);

        // The dialog is 553 by 546 design pixels on phones and 724 by 691 on tablets, before
        // screen scaling.
        int sw = 553;
        int sh = 546;
        if(RenderTypeHelper.isPad()) {
            sw = 724;
            sh = 691;
        }
        resize(layout_dialog, sw, sh);
        resize((ImageView) linearLayout.findViewById(R.id.img_icon), 100, 101);

        TextView txt_title = (TextView) linearLayout.findViewById(R.id.txt_title);
        txt_title.setTypeface(FontUtils.getFont("fonts/futura-heavy.ttf"));
        txt_title.setTextSize(FontUtils.scaleFont(24));

        Button btn_close = (Button) linearLayout.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });
        resize(btn_close, 40, 40);

        // All three panels are prepared together because showDialog() may switch between them
        // without another initDialog() call.
        initNotice();
        initWelcome();
        initSorry();
    }

    /**
     * Only stores the resource id; nothing is redrawn here, so a call made after show() has no
     * visible effect.
     */
    @Override
    public void setBackground(int res) {
        try  {
            this.backgroundResource = res;
        } catch(Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Exception "+ e.toString(), "LoadingV2::setBackground");
        }
    }

    /**
     * Stores the bitmap for show(), where it takes precedence over the resource id.
     */
    @Override
    public void setBackground(BitmapDrawable bitmapDrawable) {
        try  {
            this.themeBackgroundBitmap = bitmapDrawable;
        } catch(Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Exception "+ e.toString(), "LoadingV2::setBackground");
        }
    }

    private void initNotice() {
        TextView txt_notice = (TextView) linearLayout.findViewById(R.id.txt_notice_content);
        setTextInPopup(txt_notice);

        Button btn_back = (Button) linearLayout.findViewById(R.id.btn_back);
        setButtonInPopup(btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });

        Button btn_proceed = (Button) linearLayout.findViewById(R.id.btn_proceed);
        setButtonInPopup(btn_proceed);
        // Proceed moves from the notice panel to the email form without closing the dialog frame.
        btn_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DIALOG_TYPE.WELCOME);
            }
        });
    }

    private void initWelcome() {
        TextView txt_welcome = (TextView)linearLayout.findViewById(R.id.txt_welcome_content);
        setTextInPopup(txt_welcome);

        // Email
        TextView txt_input_email = (TextView) linearLayout.findViewById(R.id.txt_email);
        txt_input_email.setTextColor(Color.BLACK);
        txt_input_email.setText("");
        txt_input_email.setTextSize(FontUtils.scaleFont(12));
        txt_input_email.setTypeface(FontUtils.getFont("fonts/futura-heavy.ttf"));
        // The fields are not focusable, so the system keyboard never opens on them; touches open
        // the custom InputBox instead, and its typed text is mirrored back into these fields.
        txt_input_email.setFocusable(false);
        txt_input_email.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                showEmailInputBox();
                // Returning true consumes the touch here, so nothing else handles it; the password
                // field's listener below returns false.
                return true;
            }
        });
        resize(txt_input_email, 324, 35);

        TextView txt_input_password = (TextView) linearLayout.findViewById(R.id.txt_password);
        txt_input_password.setTextColor(Color.BLACK);
        txt_input_password.setText("");
        txt_input_password.setTextSize(FontUtils.scaleFont(12));
        txt_input_password.setTypeface(FontUtils.getFont("fonts/futura-heavy.ttf"));
        txt_input_password.setFocusable(false);
        // The password input type makes the mirrored text display as masked characters.
        txt_input_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        txt_input_password.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                showPasswordInputBox();
                return false;
            }
        });
        resize(txt_input_password, 324, 35);

        Button btn_login = (Button) linearLayout.findViewById(R.id.btn_login);
        setButtonInPopup(btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form's login button runs validation and the guest-switch request rather than
                // a direct login.
                switchGuest();
            }
        });
        // Clears any earlier warning so a reopened form starts without a stale message.
        showTxtWarning("");
    }

    private void showEmailInputBox() {

        final TextView txt_email = (TextView) linearLayout.findViewById(R.id.txt_email);
        // The input box and its watcher are built once; later calls only pass fresh parameters to
        // show().
        if (emailInputBox == null) {
            if (linearLayout == null)
                return;

            emailInputBox = new InputBox(MainApplication.getContext(),true);
            emailInputBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // Every edit in the input box is copied into the email field, which switchGuest()
                // later reads, so that field is the single source of the submitted value.
                @Override
                public void afterTextChanged(Editable s) {
                    if (txt_email == null)
                        return;

                    txt_email.setText(s);


                }
            });
            // Added at index 0 with MATCH_PARENT size, making it the first child of the overlay's
            // root layout.
            linearLayout.addView(emailInputBox,0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Passes the field's current text so editing resumes where it left off, and caps input at
        // 40 characters.
        HashMap<String, Object> param = new HashMap<String, Object>() {{
            put("text", txt_email.getText().toString());
            put("placeholder", "ENTER YOUR EMAIL");
            put("isPassword", false);
            put("maxCharacterLength",40);
        }};

        emailInputBox.show(param);
    }

    private void showPasswordInputBox() {

        final TextView txt_password = (TextView) linearLayout.findViewById(R.id.txt_password);
        // Same lazy pattern as the email box, with a separate instance so each field keeps its own
        // watcher.
        if (passwordInputBox == null) {
            if (linearLayout == null)
                return;

            passwordInputBox = new InputBox(MainApplication.getContext(), true);
            passwordInputBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (txt_password == null)
                        return;

                    txt_password.setText(s);

                }
            });
            linearLayout.addView(passwordInputBox,0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        HashMap<String, Object> param = new HashMap<String, Object>() {{
            put("text", txt_password.getText().toString());
            put("placeholder", "ENTER PASSWORD");
            // Marks the input as a password for the InputBox; the text copied back into the field
            // is masked by that field's own input type.
            put("isPassword", true);
            put("maxCharacterLength",40);
        }};

        passwordInputBox.show(param);
    }

    private void initSorry() {
        TextView txt_sorry = (TextView)linearLayout.findViewById(R.id.txt_sorry_content);
        setTextInPopup(txt_sorry);

        Button btn_sorry = (Button)linearLayout.findViewById(R.id.btn_okay);
        setButtonInPopup(btn_sorry);
        // After a failed attempt, okay returns to the email form so the user can correct it and
        // try again.
        btn_sorry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DIALOG_TYPE.WELCOME);
            }
        });
    }

    /**
     * Shared styling for the body text of all three panels.
     */
    private void setTextInPopup(TextView txt) {
        txt.setTextSize(FontUtils.scaleFont(16));
        txt.setTypeface(FontUtils.getFont("fonts/futura-standard-condensed.ttf"));
    }

    /**
     * Gives every popup button the same 172 by 63 design size and shadow.
     */
    private void setButtonInPopup(Button btn) {
        resize(btn, 172, 63);
        btn.setShadowLayer(1.5f, 1.5f, 1.5f, Color.BLACK);
    }

    private void switchGuest() {
        TextView txt_input_email = (TextView)linearLayout.findViewById(R.id.txt_email);
        TextView txt_input_password = (TextView)linearLayout.findViewById(R.id.txt_password);

        String email = txt_input_email.getText().toString();
        String password = txt_input_password.getText().toString();

        // Checks run in order and stop at the first failure: blank email, then email format, then
        // empty password, each showing its own warning and sending nothing.
        if(StringUtils.isBlank(email)) {
            showTxtWarning("PLEASE ENTER A EMAIL");
            return;
        }

        if(!isEmailValid(email)) {
            showTxtWarning("INCORRECT EMAIL FORMAT");
            return;
        }

        if(StringUtils.isEmpty(password)) {
            showTxtWarning("PLEASE ENTER A PASSWORD");
            return;
        }

        // Shown as the request goes out; it is cleared when showDialog(WELCOME) runs, and success
        // leads to login() with no change to the text.
        showTxtWarning("CONNECTING...");

        // The plain password is not sent; a salted hash is produced first and only its encoded
        // form leaves this method.
        String enc = SecurityUtils.encryptMD5SaltedHash(password);
        // The hash string's bytes are Base64-encoded and each '=' padding character becomes '.',
        // and this value is what goes into the guest-switch URL along with the email.
        String e64 = new String(Base64.encode(enc.getBytes(), enc.getBytes().length)).replaceAll("=", ".");

        sendGuestSwitch(email, e64);
    }

    /**
     * Also resets color, size and font on every call, so the label looks the same whichever code
     * path set it first.
     */
    private void showTxtWarning(String msg) {
        TextView txt_warning = (TextView) linearLayout.findViewById(R.id.txt_warning);
        txt_warning.setTextColor(Color.RED);
        txt_warning.setText(msg);
        txt_warning.setTextSize(FontUtils.scaleFont(10));
        txt_warning.setTypeface(FontUtils.getFont("fonts/futura-heavy.ttf"));
    }

    /**
     * Runs on the UI thread because sendGuestSwitch() callbacks may call it from elsewhere.
     */
    private void showDialog(final DIALOG_TYPE type) {
        activity.runOnUiThread(new Runnable() {@Override
        public void run() {
            // The soft keyboard is hidden first so it does not cover the panel being shown.
            try {
                ((MainActivity) activity).hideSoftKey();

                FrameLayout layout = (FrameLayout) linearLayout.findViewById(R.id.dialog);
                layout.setVisibility(View.VISIBLE);

                LinearLayout linear_welcome = (LinearLayout) linearLayout.findViewById(R.id.welcome);
                LinearLayout linear_notice = (LinearLayout) linearLayout.findViewById(R.id.notice);
                LinearLayout linear_sorry = (LinearLayout) linearLayout.findViewById(R.id.sorry);
                TextView txt_title = (TextView) layout.findViewById(R.id.txt_title);
                ImageView img_icon = (ImageView) layout.findViewById(R.id.img_icon);

                // Exactly one of the three panels ends up visible; the other two are set invisible
                // in each branch.
                switch(type) {
                    case WELCOME:

                        img_icon.setVisibility(View.INVISIBLE);
                        txt_title.setText(R.string.login_welcome_dialog_title);

                        linear_notice.setVisibility(View.INVISIBLE);
                        linear_sorry.setVisibility(View.INVISIBLE);
                        linear_welcome.setVisibility(View.VISIBLE);

                        // Clears the warning line, including a leftover "CONNECTING...", whenever
                        // the form is shown again.
                        showTxtWarning("");
                        break;
                    case SORRY_NOT_EXIST:
                    case SORRY_NOT_MATCHED:
                        TextView txt_sorry_content = (TextView) layout.findViewById(R.id.txt_sorry_content);
                        // Both sorry types share one panel; only the body text differs, with the
                        // password-mismatch text used for SORRY_NOT_MATCHED.
                        if(type == DIALOG_TYPE.SORRY_NOT_MATCHED)
                            txt_sorry_content.setText(R.string.login_sorry_dialog_check_password);
                        else
                            txt_sorry_content.setText(R.string.login_sorry_dialog_not_exist);

                        img_icon.setVisibility(View.VISIBLE);
                        txt_title.setText(R.string.login_sorry_dialog_title);

                        linear_notice.setVisibility(View.INVISIBLE);
                        linear_welcome.setVisibility(View.INVISIBLE);
                        linear_sorry.setVisibility(View.VISIBLE);
                        break;
                    // Reached by NOTICE, the dialog's first panel when the existing-account button
                    // is pressed.
                    default:
                        img_icon.setVisibility(View.INVISIBLE);
                        txt_title.setText(R.string.login_notice_dialog_title);

                        linear_welcome.setVisibility(View.INVISIBLE);
                        linear_sorry.setVisibility(View.INVISIBLE);
                        linear_notice.setVisibility(View.VISIBLE);
                        break;
                }
            } catch(Exception e) {
                Log.d("[KTE]", "e::" + e.toString());
            }
        }});
    }

    /**
     * Hides all panels as well as the frame, so the next showDialog() starts from a state with
     * nothing visible.
     */
    private void hideDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ((MainActivity) activity).hideSoftKey();

                    FrameLayout layout = (FrameLayout) linearLayout.findViewById(R.id.dialog);
                    LinearLayout linear_welcome = (LinearLayout) layout.findViewById(R.id.welcome);
                    LinearLayout linear_notice = (LinearLayout) linearLayout.findViewById(R.id.notice);
                    LinearLayout linear_sorry = (LinearLayout) linearLayout.findViewById(R.id.sorry);

                    linear_welcome.setVisibility(View.INVISIBLE);
                    linear_notice.setVisibility(View.INVISIBLE);
                    linear_sorry.setVisibility(View.INVISIBLE);

                    layout.setVisibility(View.INVISIBLE);
                } catch(Exception e) {
                    LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Exception "+ e.toString(), "MLogin::show runnable");
                }
            }
        });
    }


    /**
     * Uses the platform's built-in email pattern and requires the whole string to match.
     */
    private boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Stores the URL before the empty check, so mloginUrl holds whatever LoginManager returned
     * even when no request is sent.
     */
    private void sendMLogin() {
        mloginUrl = LoginManager.getInstance().getMloginUrl();
        if (StringUtils.isEmpty(mloginUrl))
            return;
        HashMap param = new HashMap();

        // A GET with no parameters; both callbacks only write debug logs, so the reply never
        // changes the UI.
        HttpClientUtils.getInstance().addRequest(mloginUrl, param, "get",
                new AbstractHttpClientUtils.CallbackFunction() {
                    @Override
                    public void func(int result, String response) {
                        Log.d("[KTE]", "code: "+result);
                    }
                }, new AbstractHttpClientUtils.CallbackFunction() {
                    @Override
                    public void func(int code, String response) {
                        Log.d("[KTE]", "fail");
                    }
                });
    }

    /**
     * POSTs with an empty parameter map, so the email and encoded password reach the server only
     * through the URL from getGuestSwitchUrl().
     */
    private void sendGuestSwitch(String email, String pw) {
        String guestSwitchUrl = LoginManager.getInstance().getGuestSwitchUrl(email, pw);
        HashMap param = new HashMap();
        HttpClientUtils.getInstance().addRequest(guestSwitchUrl, param, "post",
                new AbstractHttpClientUtils.CallbackFunction() {
                    @Override
                    public void func(int result, String response) {
                        try {
                            // Only HTTP 200 counts as success and goes on to the same native login
                            // as the guest button.
                            if(result == 200) {
                                login("GUEST");
                            } else {
                                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                                // The body is read as a generic map, where Gson turns JSON numbers
                                // into Double values.
                                Map<String, Object> obj = gson.fromJson(response, new TypeToken<Map<String, Object>>() {}.getType());
                                List<Map<String, Object>> data = (ArrayList<Map<String, Object>>)obj.get("data");
                                // Because the number arrives as a Double, its string looks like
                                // "2.0"; parsing it as a float and truncating turns that into 2.
                                int code = Float.valueOf(data.get(0).get("code").toString()).intValue();
                                // Code 2 selects the password-mismatch text; any other code
                                // selects the account-not-found text.
                                if(code == 2) // password does not match
                                    showDialog(DIALOG_TYPE.SORRY_NOT_MATCHED);
                                else
                                    showDialog(DIALOG_TYPE.SORRY_NOT_EXIST);
                            }
                        } catch(Exception e) {
                            // A body without a "data" list, an empty list or a missing "code"
                            // lands here, and then no dialog is shown and the warning stays at
                            // "CONNECTING...".
                            LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Exception "+ e.toString(), "MLogin::fail guest switch");
                        }
                    }
                }, new AbstractHttpClientUtils.CallbackFunction() {
                    // Failure callback of the request helper; it only reports the code, and the UI
                    // is not updated.
                    @Override
                    public void func(int code, String response) {
                        LogWrapper.getInstance().sendAWSKinesisFireHoseForError("code: "+ code, "MLogin::fail guest switch_fallback");
                    }
                });
    }

    /**
     * Passes the login type plus the reqNo parsed from the stored login URL, or -1 when none can
     * be found.
     */
    private void login(String type) {
        DoubledownBridge.getInstance().triggerNativeLoginOnMSelect(type, getReqNoFromUrl(mloginUrl));
    }

    /**
     * Example: for "?a=1&reqNo=42&b=2" the substring from "reqNo=" is "reqNo=42&b=2", cutting at
     * '&' leaves "reqNo=42", and the text after '=' is "42", which returns 42.
     */
    private int getReqNoFromUrl(String url) {
        String target = "";
        if(!StringUtils.isEmpty(url)) {
            // Takes the first occurrence only, so a later duplicate reqNo parameter is ignored.
            if(url.indexOf("reqNo=") > -1) {
                target = url.substring(url.indexOf("reqNo="));
                int idx = target.indexOf("&");
                if(idx != -1)
                    target = target.substring(0, target.indexOf("&"));
                // With no '&' after it, the value runs to the end of the URL.
                target = target.substring(target.indexOf("=") + 1);
            }
        }

        // A null or empty URL, a missing key or a non-numeric value leaves target unparsable, so
        // the method returns -1 after printing the stack trace.
        int resultId = -1;
        try {
            resultId = Integer.parseInt(target);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return resultId;
    }
}
