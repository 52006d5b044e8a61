/*
 * Limits an edit field to text that is, or can still become, an 11-digit number starting with 1
 * followed by a digit from 2 to 9. It builds the text as it would look after the edit and matches
 * it against the pattern.
 */
package com.fenratia.gkid.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNoInputFilter implements InputFilter {
    public Pattern phonePattern = Pattern.compile("^1[23456789]\\d{9}$");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Splices the proposed replacement into the current text: the part before dstart, the new
        // characters, then the part after dend.
        String lastStr = dest.subSequence(0, dstart).toString();
        String appendStr = source.subSequence(start, end).toString();
        String nextStr = dest.subSequence(dend, dest.length()).toString();

        String finalStr = lastStr + appendStr + nextStr;
        Matcher matcher = phonePattern.matcher(finalStr);
        // hitEnd means the matcher ran out of input, so the text is still a valid prefix. "13" is
        // accepted, while "10" fails at its second character and is blocked. For a deletion the
        // source is already empty, so returning "" still lets it happen.
        if (!(matcher.matches() || matcher.hitEnd())) { // 正则不匹配并且没有到达输入的结尾，就返回空字符串，并没有新字符加入
            return "";
        } else {
            return null;
        }
    }
}
