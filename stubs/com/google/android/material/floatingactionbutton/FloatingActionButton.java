// Stand-in for Material Components' FloatingActionButton (com.google.android.material:material): a plain
// image button. The real class reads the library's own R, made from its resources at the app's build;
// those use API 31 attributes that Debian's aapt can't link, and the button demands a Material theme.
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
