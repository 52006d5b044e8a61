// Stand-in for MaterialShowcaseView (uk.co.deanwild:materialshowcaseview), which no registry serves: a mask
// over the screen with a hole around the target view, a title and a tooltip, dismissed by a touch.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Appears and disappears at once, with no fade in or out, unlike MaterialShowcaseView, which
 * animates both. The hole and tooltip are placed once, in a post after show, so a target that
 * moves or is laid out later is not followed, unlike the library, which places them again on each
 * global layout.
 */
public class MaterialShowcaseView extends FrameLayout {

    interface OnDismissListener {
        void onDismissed(MaterialShowcaseView view);
    }

    private final TextView titleView;
    private final FrameLayout.LayoutParams titleParams =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
    private final Rect targetRect = new Rect();
    private final Paint maskPaint = new Paint();
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View target;
    private ShowcaseTooltip toolTip;
    private int tooltipMargin;
    private boolean rectangleShape;
    private float rx;
    private float ry;
    private int shapePadding;
    private boolean dismissOnTouch;
    private boolean targetTouchable;
    private boolean dismissOnTargetTouch;
    private int[] maskColours = {0xDD335577, 0xDD335577};
    private boolean renderOverNavigationBar;
    private OnDismissListener dismissListener;

    public MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        titleView = new TextView(context);
        titleView.setTextColor(0xFFFFFFFF);
        addView(titleView, titleParams);
    }

    void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    /** Covers the whole window, or only the content area unless asked to render over the navigation bar. */
    void show(Activity activity) {
        ViewGroup parent = renderOverNavigationBar
                ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        post(this::placeAroundTarget);
    }

    private void placeAroundTarget() {
        targetRect.setEmpty();
        if (target != null) {
            int[] targetLocation = new int[2];
            int[] ownLocation = new int[2];
            target.getLocationInWindow(targetLocation);
            getLocationInWindow(ownLocation);
            int left = targetLocation[0] - ownLocation[0];
            int top = targetLocation[1] - ownLocation[1];
            targetRect.set(left, top, left + target.getWidth(), top + target.getHeight());
            targetRect.inset(-shapePadding, -shapePadding);
        }
        if (toolTip != null && toolTip.view != null) {
            // Below a target in the upper half of the screen, above one in the lower half.
            boolean below = targetRect.centerY() < getHeight() / 2;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    below ? Gravity.TOP : Gravity.BOTTOM);
            params.leftMargin = targetRect.left + toolTip.margins.left;
            params.rightMargin = toolTip.margins.right;
            if (below) {
                params.topMargin = targetRect.bottom + tooltipMargin + toolTip.margins.top;
            } else {
                params.bottomMargin = getHeight() - targetRect.top + tooltipMargin + toolTip.margins.bottom;
            }
            if (toolTip.view.getParent() instanceof ViewGroup) {
                ((ViewGroup) toolTip.view.getParent()).removeView(toolTip.view);
            }
            addView(toolTip.view, params);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        if (maskColours.length > 1) {
            maskPaint.setShader(new LinearGradient(0, 0, 0, getHeight(), maskColours, null, Shader.TileMode.CLAMP));
        } else {
            maskPaint.setShader(null);
            maskPaint.setColor(maskColours.length == 1 ? maskColours[0] : 0xDD335577);
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
        if (!targetRect.isEmpty()) {
            if (rectangleShape) {
                canvas.drawRoundRect(new RectF(targetRect), rx, ry, holePaint);
            } else {
                float radius = Math.max(targetRect.width(), targetRect.height()) / 2f;
                canvas.drawCircle(targetRect.exactCenterX(), targetRect.exactCenterY(), radius, holePaint);
            }
        }
        canvas.restoreToCount(layer);
    }

    /** A touch on the target passes through to it when the target is touchable; other touches stay here. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (targetTouchable && targetRect.contains((int) event.getX(), (int) event.getY())) {
            if (dismissOnTargetTouch) {
                dismiss();
            }
            return false;
        }
        if (dismissOnTouch) {
            dismiss();
        }
        return true;
    }

    private void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (dismissListener != null) {
            dismissListener.onDismissed(this);
        }
    }

    public static class Builder {
        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder renderOverNavigationBar() {
            showcaseView.renderOverNavigationBar = true;
            return this;
        }

        public Builder setTitleText(CharSequence text) {
            showcaseView.titleView.setText(text);
            return this;
        }

        /** Where the title sits: a Gravity value and the margins from the screen's edges, in pixels. */
        public Builder setGravity(int gravity, int left, int top, int right, int bottom) {
            showcaseView.titleParams.gravity = gravity;
            showcaseView.titleParams.setMargins(left, top, right, bottom);
            showcaseView.titleView.setLayoutParams(showcaseView.titleParams);
            return this;
        }

        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setTooltipMargin(int margin) {
            showcaseView.tooltipMargin = margin;
            return this;
        }

        public Builder setToolTip(ShowcaseTooltip toolTip) {
            showcaseView.toolTip = toolTip;
            return this;
        }

        public Builder withRectangleShape() {
            showcaseView.rectangleShape = true;
            return this;
        }

        public Builder setRxRy(float rx, float ry) {
            showcaseView.rx = rx;
            showcaseView.ry = ry;
            return this;
        }

        public Builder setShapePadding(int padding) {
            showcaseView.shapePadding = padding;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            showcaseView.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setTargetTouchable(boolean targetTouchable) {
            showcaseView.targetTouchable = targetTouchable;
            return this;
        }

        public Builder setDismissOnTargetTouch(boolean dismissOnTargetTouch) {
            showcaseView.dismissOnTargetTouch = dismissOnTargetTouch;
            return this;
        }

        /** The mask's colours, from top to bottom. */
        public Builder setMaskColours(int[] colours) {
            showcaseView.maskColours = colours;
            return this;
        }

        public MaterialShowcaseView build() {
            return showcaseView;
        }
    }
}
