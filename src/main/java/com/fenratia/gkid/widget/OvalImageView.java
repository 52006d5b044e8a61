/*
 * Draws its image clipped to an oval that fills the view, then draws an optional outline ring on
 * top. setStroke stores the ring's width and color and triggers a redraw. onDraw rebuilds the clip
 * path from the current size on every pass, so a resize needs no extra call.
 */
package com.fenratia.gkid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 椭圆（宽高相等时为圆形）裁剪的图片，可加描边。有描边即视为选中（isSelected）。
 */
public class OvalImageView extends AppCompatImageView {

    private final Path clipPath = new Path();
    private final RectF ovalRect = new RectF();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Zero means no outline: onDraw skips the ring and setStroke clears the selected state.
     */
    private int strokeWidth = 0;

    public OvalImageView(Context context) {
        super(context);
        init();
    }

    public OvalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OvalImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * @param width 描边宽度（px），0 为无描边
     * @param color 描边颜色 ARGB
     */
    public void setStroke(int width, int color) {
        strokeWidth = width;
        strokePaint.setStrokeWidth(width);
        strokePaint.setColor(color);
        setSelected(width > 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ovalRect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addOval(ovalRect, Path.Direction.CW);
        // The save/restore pair limits the clip to the image, so the outline drawn afterwards is
        // not clipped.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (strokeWidth > 0) {
            // 描边画在椭圆内侧，不被裁掉
            float half = strokeWidth / 2f;
            // A stroke is centred on its path, so shrinking the oval by half the width keeps the
            // ring whole. Width 8 insets by 4 px, and the ring's outer edge then lands on the view
            // bounds. ovalRect is changed here, but the next onDraw sets it afresh.
            ovalRect.inset(half, half);
            canvas.drawOval(ovalRect, strokePaint);
        }
    }
}
