/*
 * One vertical, transparent, full-width row whose content comes from the init methods: title and
 * value text, a pressable button, a switch, a checkbox or a radio group. Each init call appends
 * views, so calling two on the same item stacks them. Child widgets are created from
 * MainApplication.getContext() rather than from the context given to the constructor.
 */
package com.cydavan.modules.testv2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.CompoundButtonCompat;

import com.cydavan.MainApplication;
import netutil.CommonUtils;

class UIItem extends LinearLayout {
    public UIItem(Context context) {
        super(context);
        initCommon();
    }

    /**
     * A flat text button with press feedback. The touch listener returns false, so normal click
     * handling and the supplied listener still run.
     */
    public class UIButton extends AppCompatButton {
        public UIButton(Context context, String text, OnClickListener onClickListener) {
            super(context);

            setBackgroundColor(Color.TRANSPARENT);
            setText(text);
            setTextColor(Color.WHITE);
            setTextSize(16);
            setOnClickListener(onClickListener);
            setOnTouchListener((v, event) -> {
                // Down enlarges the text from 16 to 18 sp and turns it red; up restores 16 sp
                // white.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDown();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchUp();
                }
                return false;
            });
        }

        private void touchDown() {
            setTextSize(18);
            setTextColor(Color.RED);
        }

        private void touchUp() {
            setTextSize(16);
            setTextColor(Color.WHITE);
        }
    }

    /**
     * The title goes through UIUtils.getBoldText at 16 sp, with the value at 12 sp below it, both
     * white on a transparent background.
     */
    public void initWithTextView(String title, String value) {
        Context context = MainApplication.getContext();

        TextView titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setText(UIUtils.getBoldText(title));
        titleView.setTextSize(16);
        titleView.setBackgroundColor(Color.TRANSPARENT);
        titleView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        addView(titleView);

        TextView valueView = new TextView(context);
        valueView.setTextColor(Color.WHITE);
        valueView.setText(value);
        valueView.setTextSize(12);
        valueView.setBackgroundColor(Color.TRANSPARENT);
        valueView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        addView(valueView);
    }

    public void initWithButtonView(String text, OnClickListener onClickListener) {
        Context context = MainApplication.getContext();

        UIButton button = new UIButton(context, text, onClickListener);
        addView(button);
    }

    /**
     * The int is passed to setTextAlignment; callers here pass View.TEXT_ALIGNMENT_TEXT_START.
     */
    public void initWithButtonView(String text, int gravity, OnClickListener onClickListener) {
        Context context = MainApplication.getContext();

        UIButton button = new UIButton(context, text, onClickListener);
        button.setTextAlignment(gravity);
        addView(button);
    }

    public void initWithSwitchButtonView(String text, boolean defaultVal, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        Context context = MainApplication.getContext();

        Switch button = new Switch(context);
        // The checked state is set before the listener is attached, so the initial value does not
        // trigger a callback. The checkbox below follows the same order.
        button.setChecked(defaultVal);
        button.setTextColor(Color.WHITE);
        button.setText(UIUtils.getBoldText(text));
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        button.setOnCheckedChangeListener(onCheckedChangeListener);
        addView(button);
    }

    public void initWithCheckBoxButtonView(String text, boolean defaultVal, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        Context context = MainApplication.getContext();

        CheckBox button = new CheckBox(context);
        button.setChecked(defaultVal);
        // The right-to-left layout direction puts the box after the label text.
        button.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        button.setTextColor(Color.WHITE);
        button.setText(UIUtils.getBoldText(text));
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
        button.setOnCheckedChangeListener(onCheckedChangeListener);
        button.setButtonTintList(ColorStateList.valueOf(Color.WHITE));
        addView(button);
    }

    /**
     * values and menuIDs are parallel arrays: menuIDs needs at least values.length entries. Each
     * ID becomes the button's view ID, which the listener later receives as checkedId.
     */
    public void initWithRadioButton(String label, String[] values, int[] menuIDs, String defaultVal, RadioGroup.OnCheckedChangeListener onCheckedChangeListener) {
        Context context = MainApplication.getContext();
        TextView titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setText(UIUtils.getBoldText(label));
        titleView.setTextSize(16);
        titleView.setBackgroundColor(Color.TRANSPARENT);
        titleView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        addView(titleView);

        // Tint for the radio circle: black when unchecked, white when checked. The leading minus
        // on state_checked matches the unchecked state.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}},
                new int[]{Color.BLACK, Color.WHITE});

        RadioGroup radioGroup = new RadioGroup(context);
        radioGroup.setOrientation(HORIZONTAL);
        for (int i = 0; i < values.length; i++) {
            RadioButton button = new RadioButton(context);
            button.setText(values[i]);
            button.setTextColor(Color.WHITE);
            button.setTextSize(14);
            button.setId(menuIDs[i]);

            // Only a button whose text equals defaultVal starts checked. With no match, the group
            // starts with nothing selected.
            if(CommonUtils.equalsSafe(defaultVal, values[i])){
                button.setChecked(true);
            }

            CompoundButtonCompat.setButtonTintList(button, colorStateList);

            radioGroup.addView(button);
        }
        // Attached after the buttons are added, so the initial check made above does not call it.
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        addView(radioGroup);
    }

    private void initCommon(){
        setBackgroundColor(Color.TRANSPARENT);
        setOrientation(LinearLayout.VERTICAL);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // These params apply when a parent adds the item without LayoutParams of its own.
        setLayoutParams(layoutParams);
    }
}
