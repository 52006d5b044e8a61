package com.fenratia.gkid.utils;

import android.content.Context;

import com.fenratia.gkid.ui.base.WebActivity;

public class Constant {

    public static class Misc {
        /**
         * Opens url in the app's web page with the given title.
         */
        public static void openURL(Context context, String title, String url) {
            WebActivity.launch(context, url, title);
        }
    }
}
