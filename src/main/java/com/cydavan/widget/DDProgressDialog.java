/*
 * Shows an indeterminate progress dialog whose custom layout holds a message view, placed centred
 * horizontally and letting touches pass through its window. Messages reach the view only once
 * onCreate has run on first show, and earlier setMessage calls are dropped.
 */
package com.cydavan.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.cydavan.R;

public class DDProgressDialog extends ProgressDialog {
    public static final String TAG = "DDProgressDialog";
    public static final String SHOW_UDID = "showUDID";
    private TextView mProgressTextView;
    private TextView mUDIDTextView;
    private Context mContext;
    private boolean mIsShowUDID;

    public DDProgressDialog(Context context) {
        super(context);
        mContext = context;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(params);
        setTitle(null);
        // The back key still cannot cancel, because onBackPressed is overridden to ignore it.
        setCancelable(true);
        setOnCancelListener(null);
        setIndeterminate(true);
        mIsShowUDID = false;
        Log.d(TAG, "showUDID is " + mIsShowUDID);
    }

    @Override
    public void onBackPressed() {
        // Do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dd_progress_dialog);
        mProgressTextView = (TextView)findViewById(R.id.message);
        mUDIDTextView = (TextView)findViewById(R.id.udid);
    }

    /**
     * This replaces ProgressDialog's own message handling: it writes straight into the layout's
     * message view and does nothing while that view is still null before onCreate.
     */
    public void setMessage(CharSequence message) {
        if (mProgressTextView != null)
            mProgressTextView.setText(message);
    }

    public void displayUDID() {
        if (!mIsShowUDID) {
        }
    }

    private void setUDID(String UDID) {
        if (mUDIDTextView != null)
            mUDIDTextView.setText(UDID);
    }

    public void show() {
        // FLAG_NOT_TOUCHABLE is never cleared, so the dialog keeps passing touches to the window
        // below it; only the focus flag is removed after showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
