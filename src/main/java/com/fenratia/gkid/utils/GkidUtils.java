/*
 * Display helpers that fill three star ImageViews from a score, and turn prices in cents, course
 * week counts and timestamps into the UI strings the app shows.
 */
package com.fenratia.gkid.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.audio.EvalResult;
import com.fenratia.gkid.network.user.Config;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GkidUtils {
    /**
     * Uses fixed thresholds of about 0.001, 0.34 and 0.67 for one, two and three lit stars. A
     * score of 0.5 lights two.
     */
    public static void showStars(double score, ImageView img1, ImageView img2, ImageView img3) {
        boolean f1 = score >= 0.001F;
        boolean f2 = score >= 0.34F;
        boolean f3 = score >= 0.67F;
        img1.setImageResource(f1 ? R.mipmap.img_star_my : R.mipmap.img_star_mg);
        img2.setImageResource(f2 ? R.mipmap.img_star_my : R.mipmap.img_star_mg);
        img3.setImageResource(f3 ? R.mipmap.img_star_my : R.mipmap.img_star_mg);
    }

    /**
     * Takes the thresholds from the default config and lowers them so that th1 ≤ th2 ≤ th3; th3
     * itself is never changed. Thresholds 0.3, 0.8, 0.6 become 0.3, 0.6, 0.6, so a score of 0.65
     * lights all three stars.
     */
    public static void showEvalStars(double score, ImageView img1, ImageView img2, ImageView img3) {
        double th1 = Config.defaultConfig.getEval_config().getThreshold_1();
        double th2 = Config.defaultConfig.getEval_config().getThreshold_2();
        double th3 = Config.defaultConfig.getEval_config().getThreshold_3();
        // th2 is clamped first, so th1 is compared against the already lowered th2.
        th2 = th2 > th3 ? th3 : th2;
        th1 = th1 > th2 ? th2 : th1;
        boolean f1 = score >= th1;
        boolean f2 = score >= th2;
        boolean f3 = score >= th3;
        img1.setImageResource(f1 ? R.mipmap.img_star_my : R.mipmap.img_star_mg);
        img2.setImageResource(f2 ? R.mipmap.img_star_my : R.mipmap.img_star_mg);
        img3.setImageResource(f3 ? R.mipmap.img_star_my : R.mipmap.img_star_mg);
    }
    /**
     * Applies the same clamping to the thresholds carried by the result's version. A null result
     * shows three grey stars through showStars with a score of 0.
     */
    public static void showEvalStars(EvalResult evalResult, ImageView img1, ImageView img2, ImageView img3) {
        if (evalResult == null){
            showStars(0.00, img1, img2, img3);
            return;
        }
        double score = evalResult.score;
        double th1 = evalResult.getVersion().getThreshold_1();
        double th2 = evalResult.getVersion().getThreshold_2();
        double th3 = evalResult.getVersion().getThreshold_3();
        th2 = th2 > th3 ? th3 : th2;
        th1 = th1 > th2 ? th2 : th1;
        boolean f1 = score >= th1;
        boolean f2 = score >= th2;
        boolean f3 = score >= th3;
        img1.setImageResource(f1 ? R.mipmap.img_star_my : R.mipmap.img_star_mg);
        img2.setImageResource(f2 ? R.mipmap.img_star_my : R.mipmap.img_star_mg);
        img3.setImageResource(f3 ? R.mipmap.img_star_my : R.mipmap.img_star_mg);
    }
    /**
     * Converts cents to yuan without a trailing ".0": 1990 gives "19.9", 2000 gives "20", and
     * negative values count as 0.
     */
    public static String getPrice(int cent) {
        if (cent < 0)
            cent = 0;
        float price = cent / 100f;
        // "%s" on a Float uses Float.toString, which prints whole amounts with ".0", so the suffix
        // is stripped below.
        String pirceStr = String.format("%s", price);
        if (pirceStr.endsWith(".0")) {
            pirceStr = pirceStr.substring(0, pirceStr.length() - 2);
        }
        return pirceStr;
    }

    /**
     * The monthly price as the plan list shows it: 19950 gives "¥199.5/月", zero or less gives "".
     */
    public static String getPricePerMonth(int cent) {
        return cent <= 0 ? "" : "¥" + getPrice(cent) + "/月";
    }

    /**
     * Always prints two decimals, with the separator fixed by Locale.CHINA: 1990 gives "19.90" and
     * negative values give "0.00".
     */
    public static String getPrice2(int cent) {
        if (cent < 0)
            cent = 0;
        float price = cent / 100f;
        String pirceStr = String.format(Locale.CHINA, "%.2f", price);
        return pirceStr;
    }

    /**
     * Builds a week-count label, prefixed with the course type for 4, 24 and 48 weeks: 24 gives
     * "半年课/24周", while 10 gives "10周".
     */
    public static String getPeriod(int num) {
        String unit = "%d周";
        switch (num) {
            case 4:
                unit = "月课/" + unit;
                break;
            case 24:
                unit = "半年课/" + unit;
                break;
            case 48:
                unit = "年课/" + unit;
                break;
            default:
                break;
        }
        return String.format(unit, num);
    }

    /**
     * Formats in the default locale and time zone, with a new SimpleDateFormat on each call.
     */
    public static String formatDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        Date date = new Date(time);
        return sdf.format(date);
    }

    public static String formatDateTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        Date date = new Date(time);
        return sdf.format(date);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone. Empty input returns null, and text
     * that does not parse also returns null after its stack trace is printed.
     */
    public static Date parseDatetime(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
