/*
 * Draws outlined text by drawing the text twice: first as a stroke in strokeColor at strokeWidth,
 * then filled in the view's own text colors on top.
 */
package com.cydavan.modules.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cydavan.StyleableIds;

@SuppressLint("AppCompatCustomView")
public class StrokeTextView extends TextView {
  public final int strokeColor;
  public float strokeWidth = 0.0F;

  public StrokeTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Index 1 of StyleableIds.attrIds gives the stroke width (default 0) and index 0 the color
    // (default -1, opaque white as an ARGB int).
    TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.attrIds);
    this.strokeWidth = typedArray.getFloat(1, 0.0F);
    this.strokeColor = typedArray.getColor(0, -1);
    typedArray.recycle();
  }

  @Override
  public final void onDraw(Canvas canvas) {
    ColorStateList originalColor = getTextColors();
    Paint textPaint = getPaint();
    textPaint.setStyle(Paint.Style.STROKE);
    textPaint.setStrokeWidth(strokeWidth);
    setTextColor(strokeColor);
    super.onDraw(canvas);
    // The stroke is centred on the glyph edge, so the fill pass covers its inner half and leaves
    // an outer rim visible.
    textPaint.setStyle(Paint.Style.FILL);
    setTextColor(originalColor);
    super.onDraw(canvas);
  }
}
