/*
 * Builds a vertical section: a title TextView above an inner vertical LinearLayout, with the
 * section itself set to full width and a 20-pixel bottom gap.
 */
package app.devpanel;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class SectionLayout extends LinearLayout {
  public SectionLayout(Context context, String title) {
    super(context);
    setOrientation(VERTICAL);

    TextView tv = new TextView(context);
    tv.setText(title);
    addView(tv);

    LinearLayout inner = new LinearLayout(context);
    inner.setOrientation(VERTICAL);
    LayoutParams layoutParams = new LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, 
        ViewGroup.LayoutParams.WRAP_CONTENT
    );
    // setMargins takes pixels, so these gaps are 5 above and below and 15 on the right whatever
    // the screen density.
    layoutParams.setMargins(0, 5, 15, 5);
    addView(inner, layoutParams);

    LayoutParams params = new LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, 
        ViewGroup.LayoutParams.WRAP_CONTENT
    );
    params.setMargins(0, 0, 0, 20);
    setLayoutParams(params);
  }

}
