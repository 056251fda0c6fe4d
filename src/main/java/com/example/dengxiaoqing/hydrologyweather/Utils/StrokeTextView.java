/*
 * TextView that draws an outline around its text. onDraw first draws the text with the paint in
 * stroke style, using the configured color and width. It then restores the fill style and color
 * and lets the parent draw the normal text over it. The outline color and width come from XML
 * attributes when the view is inflated, or from fixed defaults when it is built in code.
 */
package com.example.dengxiaoqing.hydrologyweather.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.example.dengxiaoqing.hydrologyweather.R;

/**
 * 带描边的TextView
 */
public class StrokeTextView extends AppCompatTextView {
    private int strokeColor = Color.WHITE;
    private int strokeWidth = 1;

    public StrokeTextView(Context context) {
        super(context);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(context, attrs);
    }

    private void init() {
        strokeColor = Color.WHITE;
        strokeWidth = 1;
    }

    private void initAttr(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        strokeColor = ta.getColor(R.styleable.StrokeTextView_stextview_strokeColor, Color.WHITE);
        // Without the XML attribute the width defaults to 3 px, while the code-only constructor
        // uses 1 px.
        strokeWidth = ta.getDimensionPixelSize(R.styleable.StrokeTextView_stextview_strokeWidth, 3);
        ta.recycle();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = this.getPaint();
        //save the original color
        int originalColor = paint.getColor();
        Paint.Style originalStyle = paint.getStyle();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);

        // Draws the whole text as one run, starting at the left padding on the first line's
        // baseline.
        canvas.drawText(this.getText().toString(), this.getPaddingLeft(), this.getBaseline(), paint);

        // Restores the style and color so the parent draws the filled text; the stroke width is
        // reset to 0, not to its saved value.
        paint.setStyle(originalStyle);
        paint.setColor(originalColor);
        paint.setStrokeWidth(0);
        // Drawn last, so the fill covers the inner half of the outline and only the outer edge
        // shows.
        super.onDraw(canvas);
    }
}
