/*
 * Text view drawn turned 45 degrees clockwise about its center. The canvas is rotated before the
 * superclass draws, so measuring and layout still use the unrotated bounds.
 */
package com.fenratia.gkid.widget;

import android.content.Context;
import android.graphics.Canvas;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;

public class SlantedTextView extends AppCompatTextView {

    public SlantedTextView(Context context) {
        super(context);
    }

    public SlantedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(45, getMeasuredWidth() / 2f, getMeasuredHeight() / 2f);
        super.onDraw(canvas);
    }
}
