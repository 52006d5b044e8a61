package com.fenratia.gkid.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Unit conversion and screen-relative sizes.
 */
public class DisplayUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * A share of the screen width in pixels, e.g. 0.04 of 1080 gives 43.
     */
    public static int getWidthByScreen(Context context, float ratio) {
        return (int) (getScreenWidth(context) * ratio);
    }

    public static int getHeightByScreen(Context context, float ratio) {
        return (int) (getScreenHeight(context) * ratio);
    }

    /**
     * Gives the view a height of ratio times the screen width, e.g. 0.4 of 1080 gives 432.
     */
    public static void reMeasure(Context context, View view, float ratio) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = getWidthByScreen(context, ratio);
        view.setLayoutParams(params);
    }

    /**
     * The size the view wants at its laid-out width (with no limit before it is laid out) and with
     * no height limit, as {width, height}. Its texts keep the width they are laid out for.
     */
    public static int[] measureView(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(view.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY) : spec, spec);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    /**
     * width is in pixels, or a LayoutParams constant such as -1 (MATCH_PARENT).
     */
    public static void setViewWidth(View view, float width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = (int) width;
        view.setLayoutParams(params);
    }

    public static void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }
}
