/*
 * Parses a JSON message from a web page into a configuration request, such as share settings with
 * a target, title, description, link and image. parse returns an instance only when action equals
 * config, ignoring case.
 */
package com.fenratia.gkid.ui.base;

import com.fenratia.gkid.utils.LogUtil;
import com.google.gson.Gson;

public class H5ConfigInteraction {

    private static final String TAG = "H5ConfigInteraction";
    private String action;
    private String Android_config; // share
    /**
     * Field names must match the JSON keys exactly, capital A included, because a default Gson
     * maps keys to fields by their declared names.
     */
    private AndroidParam Android_param;

    public static H5ConfigInteraction parse(String response) {
        LogUtil.d(TAG, response);
        try {
            H5ConfigInteraction h5ConfigInteraction = new Gson().fromJson(response, H5ConfigInteraction.class);
            // Any failure is logged and yields null. This includes a null parse result, or a
            // missing action that makes this call throw.
            if (h5ConfigInteraction.action.equalsIgnoreCase("config")) {
                return h5ConfigInteraction;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        return null;
    }

    public String getAction() {
        return action;
    }

    public String getAndroid_config() {
        return Android_config;
    }

    public AndroidParam getAndroid_param() {
        return Android_param;
    }

    public static class AndroidParam {
        private int shareType; // 分享对象
        private String title; // 标题
        private String shareDescription; // 描述
        private String webpageUrl; // 网页链接
        private String imageUrlOrBase64; // 网络图片或base64文本

        public int getShareType() {
            return shareType;
        }

        public String getTitle() {
            return title;
        }

        public String getShareDescription() {
            return shareDescription;
        }

        public String getWebpageUrl() {
            return webpageUrl;
        }

        public String getImageUrlOrBase64() {
            return imageUrlOrBase64;
        }
    }
}
