// Stand-in for CircleProgressView (com.white.progressview), which no registry serves: a ProgressBar drawn as a
// ring that fills clockwise from the top, with the percentage in the middle.
package com.white.progressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircleProgressView extends ProgressBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
    }

    /**
     * Colours, stroke width (a tenth of the smaller side) and text size are fixed here rather than
     * read from the layout's attributes as CircleProgressView does.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        ring.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0x33FFFFFF);
        canvas.drawOval(ring, paint);
        paint.setColor(0xFF65C15C);
        float percent = getMax() > 0 ? 100f * getProgress() / getMax() : 0;
        canvas.drawArc(ring, -90, 3.6f * percent, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(ring.height() / 4);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText((int) percent + "%", ring.centerX(), ring.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
