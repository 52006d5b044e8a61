/*
 * An EditText that takes no touches while disabled: onTouchEvent returns false before the
 * superclass sees the event, so no cursor, selection or keyboard is triggered.
 */
package com.fenratia.gkid.widget;

import android.content.Context;
import androidx.appcompat.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DisableEditText extends AppCompatEditText {
    public DisableEditText(Context context) {
        super(context);
    }

    public DisableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isEnabled() && super.onTouchEvent(event);
    }
}
