/*
 * Draws a wrapped image twice: faded over the whole bounds, then at full alpha inside a closed
 * path whose top edge is a sine wave at the height the level sets. When speed, amplitude and
 * length are all positive, each draw advances the wave's phase and invalidates itself, so the wave
 * keeps moving for as long as the drawable is drawn. Setters and level changes only store values
 * and request a redraw.
 */
package com.fenratia.gkid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * 把一张图画成“水位”：整图先淡淡画一遍，再把水面以下的部分完整画出来。
 * 水位由 level（0~10000，Drawable 的标准范围）决定，水面是一条正弦波：
 * 振幅 waveAmplitude、波长 waveLength（像素），waveSpeed 大于 0 时每帧平移这么多像素。
 */
public class WaveDrawable extends Drawable {

    private static final int MAX_LEVEL = 10000;
    /**
     * 水面以上部分的透明度
     */
    private static final int BACKGROUND_ALPHA = 0x4c;

    /**
     * Mutated so that alpha and color filter changes made here stay off other drawables loaded
     * from the same resource.
     */
    private final Drawable image;
    private final Path wavePath = new Path();
    private int waveAmplitude;
    private int waveLength;
    private int waveSpeed;
    /**
     * Phase shift in pixels; draw keeps it within 0..waveLength-1.
     */
    private int waveOffset = 0;
    private int alpha = 255;

    public WaveDrawable(Context context, @DrawableRes int imageRes) {
        image = ContextCompat.getDrawable(context, imageRes).mutate();
    }

    public void setWaveAmplitude(int waveAmplitude) {
        this.waveAmplitude = waveAmplitude;
        invalidateSelf();
    }

    public void setWaveLength(int waveLength) {
        this.waveLength = waveLength;
        invalidateSelf();
    }

    public void setWaveSpeed(int waveSpeed) {
        this.waveSpeed = waveSpeed;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        image.setBounds(bounds);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        // Returning true reports that the drawable's look changed with the level.
        return true;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        // The faded pass scales the current alpha, so at alpha 255 it draws with 0x4c itself.
        image.setAlpha(alpha * BACKGROUND_ALPHA / 255);
        image.draw(canvas);

        int level = getLevel();
        // At level 0 only the faded image shows.
        if (level <= 0) {
            return;
        }
        // Levels above 10000 are clamped. With bounds 400 tall from 0 and level 5000, the water
        // line is 400 - 400 × 0.5 = 200.
        float waterTop = bounds.bottom - bounds.height() * (float) Math.min(level, MAX_LEVEL) / MAX_LEVEL;
        wavePath.reset();
        // The path goes from the bottom-left corner along the wave, one point per pixel column, to
        // the bottom-right corner and closes, enclosing the water for the clip.
        wavePath.moveTo(bounds.left, bounds.bottom);
        for (int x = bounds.left; x <= bounds.right; x++) {
            double y = waterTop;
            if (waveAmplitude > 0 && waveLength > 0) {
                // y grows downward, so a positive sine puts the wave below waterTop. The term is
                // skipped unless amplitude and length are both positive, which also avoids
                // dividing by zero.
                y += waveAmplitude * Math.sin(2 * Math.PI * (x - bounds.left + waveOffset) / waveLength);
            }
            wavePath.lineTo(x, (float) y);
        }
        wavePath.lineTo(bounds.right, bounds.bottom);
        wavePath.close();

        canvas.save();
        canvas.clipPath(wavePath);
        image.setAlpha(alpha);
        image.draw(canvas);
        canvas.restore();

        if (waveSpeed > 0 && waveAmplitude > 0 && waveLength > 0) {
            // The modulo stops the offset from growing: speed 5 with length 100 cycles 0, 5, …,
            // 95, 0. invalidateSelf here schedules the next frame.
            waveOffset = (waveOffset + waveSpeed) % waveLength;
            invalidateSelf();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return image.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return image.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        image.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the faded pass lets what lies behind show through.
        return PixelFormat.TRANSLUCENT;
    }
}
