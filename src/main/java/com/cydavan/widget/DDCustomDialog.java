/*
 * Shows a one-button message dialog that the user can close only with its OK button. The setters
 * store the title and message, and onCreate copies them into the layout's text views when the
 * dialog is first shown, so both must be set before show is called.
 */
package com.cydavan.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cydavan.R;
import com.cydavan.modules.Softkey;

public class DDCustomDialog extends Dialog implements
        android.view.View.OnClickListener {
    public Activity activity;
    public Button ok;
    /**
     * Both stay null until their setters run, and values set after the dialog is created never
     * reach the views.
     */
    private String title = null, message = null;
    private TextView mTitleTextView;
    private TextView mContentTextView;

    public DDCustomDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_dialog_custom_view);
        mTitleTextView = (TextView) findViewById(R.id.text);
        mContentTextView = (TextView) findViewById(R.id.content);
        mTitleTextView.setText(title);
        mContentTextView.setText(message);
        ok = (Button) findViewById(R.id.dialogButtonOK);
        ok.setOnClickListener(this);
        // Together with the empty onBackPressed, this leaves the OK button as the only way to
        // dismiss the dialog.
        this.setCancelable(false);
        this.setOnCancelListener(null);
    }

    @Override
    public void onBackPressed() {
        // Do nothing
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void show() {
        // The window is shown unfocusable so it does not take focus while Softkey.hide is applied
        // to its decor view, and only then is it made focusable again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        Softkey.hide(getWindow().getDecorView());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void onClick(View v) {
        this.dismiss();
    }
}
