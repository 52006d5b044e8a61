/*
 * Turns plain text into HTML font-tagged text in which one word is coloured by a progress
 * fraction. setText splits the text into words and sums the length of every piece.
 * getHighColorText maps pos out of max to a word index, colours the text before, at and after that
 * word, and keeps the index so colorChanged can tell whether a new position would pick a different
 * word.
 */
package com.fenratia.gkid.utils;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TextColorHelper {
    private static final String TAG = "TextColorHelper";
    String text;
    List<String> words;
    int normalColor;
    int highlightColor;
    int totalLength = 0;
    int highlightIndex = -1;

    public Spanned setText(String text, int normalColor, int highlightColor) {
        this.text = text.trim();
        if (this.text != null) {
            // Splits on spaces, double quotes, commas, periods, question and exclamation marks,
            // and newlines; the empty pieces between adjacent separators are left out of words and
            // add zero to totalLength.
            String[] tmp = this.text.split("[ \",.?!\n]");
            totalLength = 0;
            this.words = new ArrayList<>(tmp.length);
            for (String t : tmp) {
                if (!TextUtils.isEmpty(t)) {
                    words.add(t);
                }
                totalLength += t.length();
            }
        }
        this.highlightColor = highlightColor;
        this.normalColor = normalColor;
        // A position of -1 gives the whole text in normalColor and resets highlightIndex to -1.
        return getHighColorText(1000, -1);
    }

    // Maps the progress pos/max onto the word whose characters cover that share of the text.
    private int getHighColorIndex(int max, int pos) {
        if (pos == -1 || words == null || words.size() == 0) {
            return -1;
        }
        // Example: for words "ab" and "cde", totalLength is 5; pos 500 of max 1000 gives 2.5,
        // minus 2 leaves 0.5, minus 3 goes below zero, so the index is 1. A pos at or past max
        // falls through to the last word.
        float command = ((float) pos / max) * totalLength;
        for (int i = 0; i < words.size(); i++) {
            command -= words.get(i).length();
            if (command < 0) {
                return i;
            }
        }
        return words.size() - 1;
    }

    public boolean colorChanged(int max, int pos) {
        return getHighColorIndex(max, pos) != highlightIndex;
    }

    public Spanned getHighColorText(int max, int pos) {
        int highColorIndex = getHighColorIndex(max, pos);
        highlightIndex = highColorIndex;
        StringBuilder sb = new StringBuilder();
        if (highColorIndex == -1) {
            setTextColor(sb, text, normalColor);
            return Html.fromHtml(sb.toString());
        }
        String highLightWord = words.get(highColorIndex);
        int startPos = 0;
        int endPos = 0;
        // Each search starts where the previous word ended, so a repeated word is highlighted at
        // its own occurrence and not at the first one in the text.
        for (int i = 0; i <= highColorIndex; i++) {
            startPos = text.indexOf(words.get(i), endPos);
            endPos = startPos + words.get(i).length();
        }
        if (startPos > 0) {
            setTextColor(sb, text.substring(0, startPos), normalColor);
        }
        setTextColor(sb, text.substring(startPos, endPos), highlightColor);
        if (endPos < text.length()) {
            setTextColor(sb, text.substring(endPos), normalColor);
        }
        return Html.fromHtml(sb.toString());
    }

    protected void setTextColor(StringBuilder sb, String text, int color) {
        text = text.replace("\n", "<br/>");
        // Only the low 24 bits of color are kept, so alpha is dropped: 0xFF336699 is written as
        // #336699. Newlines become <br/> so that Html.fromHtml keeps the line breaks.
        sb.append(String.format("<font color='#%06X'>%s</font>", (0xFFFFFF & color), text));
    }

}
