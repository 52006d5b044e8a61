/*
 * Custom view that draws three concentric progress rings for the listen, speak and recog ratios, a
 * centered minutes figure, labelled difficulty bars and a color legend. setParams stores the
 * values, and onDraw reads them on every frame and recomputes the center from the current size.
 * drawArc scales each ring's sweep by curProgress/targetProgress. start() steps that fraction from
 * 1 up to 20 on a Timer thread and requests a redraw after each step, so the rings grow into
 * place. setParams does not redraw by itself, so it needs to run before start() for the new values
 * to appear.
 */
package com.fenratia.gkid.ui.me.course;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.fenratia.gkid.utils.DisplayUtil;

import java.util.Timer;
import java.util.TimerTask;

public class CourseCustomizeRingGraph extends View {
    private static final String TAG = "CourseCustomizeRing";
    private Paint defaultPaint;
    private Paint genPaint;
    private Paint textPaint;
    private float boundsWidth;
    private float boundsHeigh;
    private Context ctx;
    private CenterPoint centerPoint = new CenterPoint();
    private int curProgress;
    /**
     * initialize() overwrites this with 20 in both constructors. Together with curProgress it
     * forms the animation fraction that drawArc applies to each sweep.
     */
    private int targetProgress = 88;
    /**
     * These ratios of a full circle stay 0 until setParams runs, so the progress arcs are drawn
     * with zero sweep.
     */
    float speakDifficulty = 0;
    float listenDifficulty = 0;
    float recogDifficulty = 0;
    float overallDifficulty = 0;
    /**
     * This is the summed session length in seconds, drawn as whole minutes by integer division, so
     * 150 shows as 2.
     */
    int durationSeconds = 0;

    public CourseCustomizeRingGraph(Context context) {
        super(context);
        ctx = context;
        initialize();
    }

    public CourseCustomizeRingGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        initialize();
    }

    private void initialize() {
        defaultPaint = new Paint();
        genPaint = new Paint();
        textPaint = new Paint();
        // The animation starts at 1/20 of each ring's ratio, and the rings are drawn at that
        // fraction until start() runs.
        curProgress = 1;
        targetProgress = 20;
    }

    public void setParams(float speakDifficulty,
                          float listenDifficulty,
                          float recogDifficulty,
                          float overallDifficulty,
                          int durationSeconds){
        this.listenDifficulty = listenDifficulty;
        this.overallDifficulty = overallDifficulty;
        this.recogDifficulty = recogDifficulty;
        this.speakDifficulty = speakDifficulty;
        this.durationSeconds = durationSeconds;
    }

    /**
     * Each step runs every 20 ms, and curProgress reaches 20 on the 19th run at about 360 ms.
     */
    public void start() {
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's background thread, which is why the redraw below uses
                // postInvalidate rather than invalidate.
                curProgress++;
                // The timer cancels exactly at targetProgress so the sweep stops at the full
                // ratio. The redraw below still runs for this final step.
                if (curProgress == targetProgress) {
                    timer.cancel();
                }
                postInvalidate();
            }
        };
        timer.schedule(task, 0, 20);

    }

    /**
     * Draws a full background track, then a progress arc on the same rectangle. bgRadius is the
     * outer edge in dp, and the sweep is scaled by the current animation fraction.
     */
    private void drawArc(
            Canvas canvas,
            int bgRadius,
            int bgColor,
            int progressColor,
            float progressRatio/* fraction of a full circle */) {
        final int ARC_WIDTH = DisplayUtil.dp2px(ctx, 12);

        // Every paint attribute used here is set again on each call, so the width and color
        // changes that onDraw later makes to genPaint do not carry into the next frame's rings.
        defaultPaint.setColor(bgColor);
        defaultPaint.setStyle(Paint.Style.STROKE);
        defaultPaint.setStrokeWidth(ARC_WIDTH);
        defaultPaint.setAntiAlias(true);
        defaultPaint.setStrokeCap(Paint.Cap.ROUND);

        genPaint.setColor(progressColor);
        genPaint.setStyle(Paint.Style.STROKE);
        genPaint.setStrokeWidth(ARC_WIDTH);
        genPaint.setAntiAlias(true);
        genPaint.setStrokeCap(Paint.Cap.ROUND);

        // The path is pulled in by half the stroke because strokes are centered on the path. With
        // a 12 dp width, the rings at 72, 60 and 48 dp span 60–72, 48–60 and 36–48 dp, so they
        // touch without gaps or overlap.
        float r = DisplayUtil.dp2px(ctx, bgRadius) - (ARC_WIDTH / 2);

        RectF rectF = new RectF(
                centerPoint.centerX - r, centerPoint.centerY - r,
                centerPoint.centerX + r, centerPoint.centerY + r);

        canvas.drawArc(rectF, 0, 360, false, defaultPaint);
        // The arc starts at -90 degrees (twelve o'clock) and sweeps clockwise. For example, ratio
        // 0.5 at curProgress 10 gives 360*0.5*10/20 = 90 degrees.
        canvas.drawArc(rectF, -90, 360 * progressRatio * curProgress / targetProgress, false, genPaint);
    }

    class CenterPoint {
        float centerX;
        float centerY;
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Size and center are read again on every draw, so a layout change moves the rings and the
        // right-aligned legend.
        boundsWidth = getWidth();
        boundsHeigh = getHeight();
        centerPoint.centerX = boundsWidth / 2;
        centerPoint.centerY = boundsHeigh / 2;

        Log.d(TAG, "center: " + centerPoint.centerX + ", " + centerPoint.centerY);

        drawArc(canvas, 72, 0xFFCCEEFF, 0xFF00ACFF, listenDifficulty);
        drawArc(canvas, 60, 0xFFDDF4FF, 0xFFFFA421, speakDifficulty);
        drawArc(canvas, 48, 0xFFECF9FF, 0xFFFFD800, recogDifficulty);

        textPaint.setColor(0xFF000000);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint.setTextSize(70f);
        // The minutes number sits 20 dp left of center, on the center baseline, with its unit
        // label 40 px below.
        canvas.drawText(String.valueOf(durationSeconds / 60), centerPoint.centerX - DisplayUtil.dp2px(ctx, 20), centerPoint.centerY, textPaint);
        textPaint.setTextSize(35f);
        canvas.drawText("分钟", centerPoint.centerX - DisplayUtil.dp2px(ctx, 20), centerPoint.centerY + 40, textPaint);

        textPaint.setColor(0xFF666666);
        textPaint.setTextSize(DisplayUtil.sp2px(ctx, 12));
        canvas.drawText("时长：", DisplayUtil.dp2px(ctx, 11), DisplayUtil.dp2px(ctx, 33), textPaint);
        canvas.drawText("难度：", DisplayUtil.dp2px(ctx, 11), DisplayUtil.dp2px(ctx, 62), textPaint);
        canvas.drawText("开口：", DisplayUtil.dp2px(ctx, 11), DisplayUtil.dp2px(ctx, 91), textPaint);
        canvas.drawText(durationSeconds / 60 + "分钟", DisplayUtil.dp2px(ctx, 60), DisplayUtil.dp2px(ctx, 33), textPaint);

        textPaint.setColor(0xFF999999);
        textPaint.setTextSize(DisplayUtil.sp2px(ctx, 12));
        canvas.drawText("听", boundsWidth - DisplayUtil.dp2px(ctx, 45), DisplayUtil.dp2px(ctx, 128), textPaint);
        canvas.drawText("说", boundsWidth - DisplayUtil.dp2px(ctx, 45), DisplayUtil.dp2px(ctx, 151), textPaint);
        canvas.drawText("认", boundsWidth - DisplayUtil.dp2px(ctx, 45), DisplayUtil.dp2px(ctx, 174), textPaint);

        genPaint.setStyle(Paint.Style.STROKE);
        genPaint.setStrokeWidth(DisplayUtil.dp2px(ctx, 8));
        genPaint.setAntiAlias(true);
        genPaint.setStrokeCap(Paint.Cap.ROUND);

        genPaint.setColor(0xFFEEEEEE);
        // The gray track is 41 dp long, starting at x=60 dp. The blue fill below ends at 60 +
        // difficulty*41 dp, so 0.5 reaches 80.5 dp and 1.0 fills the track.
        canvas.drawLine(DisplayUtil.dp2px(ctx, 60), DisplayUtil.dp2px(ctx,60), DisplayUtil.dp2px(ctx, 101), DisplayUtil.dp2px(ctx,60), genPaint);
        genPaint.setColor(0xFF80D6FF);
        canvas.drawLine(DisplayUtil.dp2px(ctx, 60), DisplayUtil.dp2px(ctx, 60), DisplayUtil.dp2px(ctx, 60 + overallDifficulty * 41), DisplayUtil.dp2px(ctx,60), genPaint);

        genPaint.setColor(0xFFEEEEEE);
        canvas.drawLine(DisplayUtil.dp2px(ctx, 60), DisplayUtil.dp2px(ctx,87), DisplayUtil.dp2px(ctx, 101), DisplayUtil.dp2px(ctx,87), genPaint);
        genPaint.setColor(0xFF80D6FF);
        // This is the same track-and-fill pair for the speak ratio, placed 27 dp lower on the
        // opening-speech row.
        canvas.drawLine(DisplayUtil.dp2px(ctx, 60), DisplayUtil.dp2px(ctx, 87), DisplayUtil.dp2px(ctx, 60 + speakDifficulty * 41), DisplayUtil.dp2px(ctx,87), genPaint);

        genPaint.setColor(0xFF00ACFF);
        // A 1 dp line with round caps and an 8 dp stroke renders as a small dot. The three dots
        // form the legend markers beside the three labels, in the ring colors.
        canvas.drawLine(boundsWidth - DisplayUtil.dp2px(ctx, 55), DisplayUtil.dp2px(ctx,124),
                boundsWidth - DisplayUtil.dp2px(ctx, 54), DisplayUtil.dp2px(ctx, 124), genPaint);
        genPaint.setColor(0xFFFFA421);
        canvas.drawLine(boundsWidth - DisplayUtil.dp2px(ctx, 55), DisplayUtil.dp2px(ctx,147),
                boundsWidth - DisplayUtil.dp2px(ctx, 54), DisplayUtil.dp2px(ctx, 147), genPaint);
        genPaint.setColor(0xFFFFCF00);
        canvas.drawLine(boundsWidth - DisplayUtil.dp2px(ctx, 55), DisplayUtil.dp2px(ctx,170),
                boundsWidth - DisplayUtil.dp2px(ctx, 54), DisplayUtil.dp2px(ctx, 170), genPaint);

        genPaint.setColor(0xFF00ACFF);
        // The stroke is widened to 22 dp with round caps, so this line draws as a pill 52 dp long
        // between the cap centers, near the top right.
        genPaint.setStrokeWidth(DisplayUtil.dp2px(ctx, 22));

        canvas.drawLine(boundsWidth - DisplayUtil.dp2px(ctx,76), DisplayUtil.dp2px(ctx, 24),
                boundsWidth - DisplayUtil.dp2px(ctx, 24), DisplayUtil.dp2px(ctx, 24), genPaint);
    }
}
