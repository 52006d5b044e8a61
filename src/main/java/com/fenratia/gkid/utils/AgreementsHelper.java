/*
 * Builds the consent sentence as styled text in which each bracketed agreement title becomes a
 * link. getAgreeTip pairs titles with URLs by index, finds each title in the sentence, and covers
 * that range with two spans: a click span that opens the web screen and a white background span.
 */
package com.fenratia.gkid.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.fenratia.gkid.ui.base.WebActivity;

/**
 * 隐私协议与用户条款辅助器
 */
public class AgreementsHelper{

    public static final String TAG = "AgreementsHelper";

    public static final String agreementStr = "您可通过阅读完整版《考拉用户协议》、《考拉未成年人个人信息保护政策及监护人须知》、《考拉个人信息保护政策》了解详细条款内容》";

    private static final String[] agreementArr = {"《考拉用户协议》", "《考拉未成年人个人信息保护政策及监护人须知》", "《考拉个人信息保护政策》"};
    /**
     * Must match agreementArr in length and order, because the loop reads both arrays with the
     * same index.
     */
    private static final String[] agreementLink = {"https://sale.example/agree/version?v=20241209175500", "https://sale.example/agree/version?v=20241019164823", "https://sale.example/agree/version?v=20241209190811"};

    public static SpannableString getAgreeTip() {
        SpannableString spanString = new SpannableString(agreementStr);
        for (int i = 0; i < agreementArr.length; i++) {
            String title = agreementArr[i];
            String url = agreementLink[i];
            // Only the first occurrence of each title is linked. For example, a title starting at
            // index k with length n is spanned from k to k + n, with the end excluded.
            int start = agreementStr.indexOf(title);
            spanString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    WebActivity.launch(widget.getContext(), url, title);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // Runs after super, so it replaces the default link colour and underline; the
                    // titles draw near-black with no underline.
                    ds.setColor(0xFF111111);
                    ds.setUnderlineText(false);
                }
            }, start, start + title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new BackgroundColorSpan(Color.WHITE),
                    start, start + title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spanString;
    }

}
