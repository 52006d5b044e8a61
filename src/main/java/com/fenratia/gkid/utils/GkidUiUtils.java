/*
 * Static UI helpers: one hides the day column of a DatePicker, and the others fill three star
 * images from a score. showStars uses fixed cut-offs, while showEvalStars takes its thresholds
 * from the evaluation result's version and also returns how many stars it lit.
 */
package com.fenratia.gkid.utils;

import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.fenratia.gkid.audio.EvalResult;
import com.fenratia.gkiduibase.R;

public class GkidUiUtils {
    /**
     * Looks up the platform's "day" view id. The id may be 0, or the view may be missing for the
     * picker's layout, so each step is checked and the method does nothing in those cases.
     */
    public static void hideDay(DatePicker datePicker) {      // 隐藏选择器天数
        try {
            int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
            if (daySpinnerId != 0) {
                View daySpinner = datePicker.findViewById(daySpinnerId);
                if (daySpinner != null) {
                    daySpinner.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showStars(double score, ImageView star1, ImageView star2, ImageView star3) {
        // With fixed cut-offs, a score of 0.5 lights stars 1 and 2, and a score of 0 lights none.
        star1.setImageResource(score >= 0.001f ? R.mipmap.img_star_my : R.mipmap.img_star_mg);
        star2.setImageResource(score >= 0.34f ? R.mipmap.img_star_my : R.mipmap.img_star_mg);
        star3.setImageResource(score >= 0.67f ? R.mipmap.img_star_my : R.mipmap.img_star_mg);
    }

    public static int showEvalStars(EvalResult result, ImageView star1, ImageView star2, ImageView star3) {
        if (result == null) {
            showStars(0, star1, star2, star3);
            return 0;
        }

        double score = result.score;
        double threshold_1 = result.getVersion().getThreshold_1();
        double threshold_2 = result.getVersion().getThreshold_2();
        double threshold_3 = result.getVersion().getThreshold_3();
        // These two steps clamp the thresholds so that t1 ≤ t2 ≤ t3. For example, 0.8, 0.9, 0.7
        // becomes 0.7, 0.7, 0.7, so a score of 0.75 earns 3 stars.
        threshold_2 = threshold_2 > threshold_3 ? threshold_3 : threshold_2;
        threshold_1 = threshold_1 > threshold_2 ? threshold_2 : threshold_1;

        star1.setImageResource(score >= threshold_1 ? R.mipmap.img_star_my : R.mipmap.img_star_mg);
        star2.setImageResource(score >= threshold_2 ? R.mipmap.img_star_my : R.mipmap.img_star_mg);
        star3.setImageResource(score >= threshold_3 ? R.mipmap.img_star_my : R.mipmap.img_star_mg);
        // The count matches the lit images because the thresholds are ordered, and it is 0 when
        // the score is below threshold_1.
        return score >= threshold_3 ? 3 : score >= threshold_2 ? 2 : score >= threshold_1 ? 1 : 0;
    }
}
