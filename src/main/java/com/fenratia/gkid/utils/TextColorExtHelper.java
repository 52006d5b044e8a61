/*
 * Builds coloured HTML from an evaluation result. It walks the scored words, finds each one in the
 * inherited text, and wraps each word and each gap between words through the parent's
 * setTextColor. It then parses the HTML into a Spanned.
 */
package com.fenratia.gkid.utils;

import android.text.Html;
import android.text.Spanned;

import com.fenratia.gkid.audio.EvalResult;

public class TextColorExtHelper extends TextColorHelper {

    public int highColor;
    public int normalColor2;
    public int lowColor;

    /**
     * index marks where the previous match ended, so words are searched forward in order and the
     * text between matches takes normalColor2.
     */
    public Spanned getHighColorText(EvalResult result) {
        StringBuilder sb = new StringBuilder();

        int index = 0;
        for (int i = 0; i < result.getWords().size(); i++) {
            EvalResult.WordsBean wordsBean = result.getWords().get(i);
            if (wordsBean.getW() == null) {
                continue;
            }
            int start = text.indexOf(wordsBean.getW(), index);
            int len;
            // When the scored word is not found as written, the inherited words entry at the same
            // position is used if it matches the scored word ignoring case or apostrophes, and its
            // length sets the span. Example: "don't" matches the scored "dont".
            if (start < 0) {
                if (words.size() <= i ||
                        words.get(i) == null) {
                    continue;
                }
                if (words.get(i).equalsIgnoreCase(wordsBean.getW()) ||
                        words.get(i).replace("'", "").equalsIgnoreCase(wordsBean.getW())) {
                    start = text.indexOf(words.get(i), index);
                }
                if (start < 0) {
                    continue;
                }
                len = words.get(i).length();
            } else {
                len = wordsBean.getW().length();
            }
            int end = start + len;
            if (start > index) {
                setTextColor(sb, text.substring(index, start), normalColor2);
            }
            // Scores above threshold_3 take highColor; scores below threshold_2 take lowColor only
            // once the result is finished, so partial results never show the low colour.
            if (wordsBean.getS() > result.getVersion().getThreshold_3()) {
                setTextColor(sb, text.substring(start, end), highColor);
            } else if (wordsBean.getS() < result.getVersion().getThreshold_2() &&
                    result.isFinished()) {
                setTextColor(sb, text.substring(start, end), lowColor);
            } else {
                setTextColor(sb, text.substring(start, end), normalColor2);
            }
            index = end;
        }
        // Text after the last match keeps normalColor2.
        if (index < text.length()) {
            setTextColor(sb, text.substring(index), normalColor2);
        }

        return Html.fromHtml(sb.toString());
    }

    public void setResultText(int highColor, int normalColor2, int lowColor) {
        this.highColor = highColor;
        this.normalColor2 = normalColor2;
        this.lowColor = lowColor;
    }
}
